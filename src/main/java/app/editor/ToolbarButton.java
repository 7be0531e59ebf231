/*
 * Switches a button between three looks, selected, hovered and plain, with selected taking
 * priority. The hovered flag is updated on every enter and exit, even while the button is
 * selected, so deselecting can fall back to the hover look. Sizing is fixed to the text plus
 * 3-pixel side insets.
 */
package app.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 *  A toolbar button that highlights itself while hovered or selected.
 */

public final class ToolbarButton extends StyledButton implements MouseListener
{
	private static Color selectedColor = new Color( 0xff, 0xb4, 0x5b);
	private static Color hoverColor = new Color( 0xff, 0xea, 0xb6);
	private static Border selectedBorder;
	private static Border hoverBorder;

	private Color defaultBackground;
	private Border defaultBorder;

	private boolean hovered;

	static
	{
		// Hover and selection share one dark line border one pixel wide.
		selectedBorder = BorderFactory.createLineBorder( new Color( 0x00, 0x00, 0x6d));
		hoverBorder = selectedBorder;
	}

    public ToolbarButton()
    {
        super();
    	defaultBackground = getBackground();
    	// A line border in the button's own background colour has the same one-pixel width as the
    	// highlight borders, so highlighting does not shift the layout.
    	defaultBorder = BorderFactory.createLineBorder( defaultBackground);

        setBorder( defaultBorder);
		addMouseListener( this);

		// paint the plain background colour instead of the look and feel's content area
    		if ( LookAndFeels.isWindowsLookAndFeel())
    		{
    			setContentAreaFilled( false);
    			setOpaque( true);
        }
    }

    public ToolbarButton( String text)
    {
        this();
        setText( text);
    }

    /**
	 * Do not implement
	 */
    @Override
    public final void mouseClicked( MouseEvent me)
    {
    }

    /**
	 * Do not implement
	 */
    @Override
    public final void mousePressed( MouseEvent me)
    {
    }

    /**
	 * Do not implement
	 */
    @Override
    public final void mouseReleased( MouseEvent me)
    {
    }

    /**
	 *  Highlight the Button.
	 */
    @Override
    public final void mouseEntered( MouseEvent me)
    {
        hovered = true;

        // A selected button keeps its selected look while hovered and only records the hover.
        if ( !isSelected())
        {
            setBackground( hoverColor);
            setBorder( hoverBorder);
        }

        repaint();
    }

    /**
	 * unhighlight the button
	 */
    @Override
    public final void mouseExited( MouseEvent me)
    {
        hovered = false;

        if ( !isSelected())
        {
            setBackground( defaultBackground);
            setBorder( defaultBorder);
        }

        repaint();
    }

    /**
	 *  Set this button to its selected state
	 */
	@Override
	public final void setSelected( boolean selected)
	{
		super.setSelected( selected);

        if ( selected)
        {
            setBackground( selectedColor);
            setBorder( selectedBorder);
        }
        else if ( hovered)
        {
            setBackground( hoverColor);
            setBorder( hoverBorder);
        }
        else
        {
            setBackground( defaultBackground);
            setBorder( defaultBorder);
        }
    }

    /**
	 *  Use small fixed insets.
	 */
	@Override
	public final Insets getInsets()
	{
		return new Insets( 0, 3, 0, 3);
	}

	/**
	 *  return a new dimension
	 *
	 * @return   The PreferredSize value
	 */
	@Override
	public final Dimension getPreferredSize()
	{
		Dimension size = new Dimension();

		FontMetrics metrics = getFontMetrics( getFont());
		// Width is the text width plus the 6 pixels of side insets.
		size.width = SwingUtilities.computeStringWidth( metrics, getText());
		size.width += getInsets().left + getInsets().right;
		// Height is the font's maximum ascent plus maximum descent, with no vertical insets.
		size.height = metrics.getMaxAscent() + metrics.getMaxDescent();

		return size;
	}

	@Override
	public final Dimension getMinimumSize()
	{
		// Minimum and maximum are pinned to the preferred size, so layouts that honour them keep
		// the button at its text size.
		return getPreferredSize();
	}

	@Override
	public final Dimension getMaximumSize()
	{
		return getPreferredSize();
	}
}
