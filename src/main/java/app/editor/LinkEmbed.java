package app.editor;

public final class LinkEmbed {
	private LinkEmbed() {
	}

	public static LinkEmbed create() {
		return new LinkEmbed();
	}

	@Override
	public final String toString() {
		return "Link {}";
	}

	@Override
	public final boolean equals(Object obj) {
		// Every LinkEmbed is equal to any other LinkEmbed, since it carries no fields.
		return obj instanceof LinkEmbed;
	}

	@Override
	public final int hashCode() {
		return 0;
	}
}
