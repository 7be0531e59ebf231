package app.editor;

import javax.swing.JButton;

public final class ButtonWidth {
	
	public static int totalButtonWidth(final JButton[] buttons) {
		int total = 0;
		for (JButton button : buttons) {
			total += button.getPreferredSize().width;
		}
		// Add 12 pixels of spacing for each button, plus one more gap.
		final int defaultMargin = 2 * 6;
		final int count = buttons.length + 1;
		total += defaultMargin * count;
		return total;
	}

}
