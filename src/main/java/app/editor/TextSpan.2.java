package app.editor;

public final class TextSpan
{
	private final int start;
	private final int length;
	private final String text;

	private TextSpan(int start, int length, String text)
	{
		this.start = start;
		this.length = length;
		this.text = text;
	}

	public static TextSpan of(int start, String text)
	{
		// length always equals text.length(); a null text throws NullPointerException.
		return new TextSpan(start, text.length(), text);
	}

	public final int getStart()
	{
		return start;
	}

	public final int getLength()
	{
		return length;
	}

	public final String getText()
	{
		return text;
	}
}
