/*
 * Shows a popup of square cells in which hovering or dragging picks a table size, with a caption
 * band along the bottom that describes the current pick. The popup owns a TableSizeGrid, which
 * keeps the row and column counts, does the hit-testing and paints the cells. The mouse handlers
 * pass pointer positions into the grid, refresh the caption from it and repaint. Listeners are
 * attached only while the popup is showing, and hiding it resets the grid and shrinks the popup
 * back to its default size.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

/**
 * <p>Class GridPopupMenu manages the display of a user selection grid
 * for specifying rows/columns in a table.
 * <p>Once the user selection has been determined, the selected columns
 * and rows are passed to the BiValueConsumer given to the
 * constructor.</p>
 */

public final class GridPopupMenu extends JPopupMenu
{
	private static final String defaultText = ResourceStrings.getString( 29);
	private final TableSizeGrid grid;
	private final MouseListener clickListener;
	private String text = defaultText;
	/**
	 * Dragging updates the pick even below the cells, which lets the grid grow downward; a plain
	 * move into the caption band clears the pick instead.
	 */
	private final MouseMotionAdapter motionListener = new MouseMotionAdapter()
	{
		@Override
		public final void mouseDragged( MouseEvent e)
		{
			grid.updateSize( GridPopupMenu.this, e.getPoint(), getWidth(), getHeight());
			updateText();
			repaint();
		}

		@Override
		public final void mouseMoved( MouseEvent me)
		{
			if ( TableSizeGrid.isBelowBottom( me.getPoint(), getHeight()))
			{
				clearSelection();
			}
			else
			{
				grid.updateSize( GridPopupMenu.this, me.getPoint(), getWidth(), getHeight());
				updateText();
			}
			repaint();
		}
	};

	public GridPopupMenu( final BiValueConsumer<Integer,Integer> handler)
	{
		super();
		ComponentFactory.applyOrientation( this);
		// The grid mirrors its columns when the orientation applied just above is right-to-left,
		// so the orientation must be set before this line.
		this.grid = new TableSizeGrid( getComponentOrientation().isLeftToRight());
		setLayout( new BorderLayout());
		// With the default 4 rows and 5 columns this is 117 by 120 pixels: a 24-pixel cell pitch
		// less 3, plus a 27-pixel caption band.
		setPreferredSize( this.grid.computePreferredSize());
		this.clickListener = new MouseAdapter()
		{
			@Override
			public final void mouseClicked( MouseEvent e)
			{
				// Both click and release report the pick; the isVisible check skips the report if
				// the popup has already been hidden.
				if ( isVisible())
				{
					GridPopupMenu.this.grid.reportSize( handler);
					MenuSelectionManager.defaultManager().clearSelectedPath();
				}
			}

			@Override
			public final void mouseReleased( MouseEvent e)
			{
				if ( isVisible())
				{
					GridPopupMenu.this.grid.reportSize( handler); // report selection
					MenuSelectionManager.defaultManager().clearSelectedPath();
				}
			}

			@Override
			public final void mouseExited( MouseEvent me)
			{
				clearSelection();
			}

			@Override
			public final void mousePressed( MouseEvent me)
			{
				// A press in the caption band closes the popup without choosing a size, and the
				// event is consumed.
				if ( TableSizeGrid.isBelowBottom( me.getPoint(), getHeight()))
				{
					setVisible( false);
					me.consume();
				}
			}
		};
	}

	@Override
	protected final void firePopupMenuWillBecomeInvisible()
	{
		super.firePopupMenuWillBecomeInvisible();
		// Removing the listeners here pairs with adding them when the popup becomes visible, so
		// repeated showings do not stack duplicate listeners.
		removeMouseListener( this.clickListener);
		removeMouseMotionListener( this.motionListener);
	}

	@Override
	protected final void firePopupMenuWillBecomeVisible()
	{
		addMouseListener( this.clickListener);
		addMouseMotionListener( this.motionListener);
		super.firePopupMenuWillBecomeVisible();
	}

	@Override
	public final void setVisible( boolean show)
	{
		if ( !show)
		{
			// Resetting before hiding means the next showing starts with no pick, the default
			// caption and the default 4 by 5 size.
			clearSelection();
			setPreferredSize( this.grid.computePreferredSize());
		}
		super.setVisible( show);
	}

	@Override
	public final Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	@Override
	public final Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	@Override
	public final void paintComponent( Graphics g)
	{
		super.paintComponent( g);

		FontMetrics fm = g.getFontMetrics();

		Rectangle2D rect = fm.getStringBounds( this.text, g);

		int textWidth = (int)rect.getWidth();
		int textHeight = (int)rect.getHeight();
		int textX = (getWidth() - textWidth) / 2;
		// The text is centred horizontally and its baseline is placed inside the 27-pixel band:
		// with a height of 120 and a text height of 15 it lands at y 108.
		int textY = getHeight() - (27 - textHeight);
		g.setColor( getForeground());
		Fonts.applyRenderingHints( g);
		g.drawString( this.text, textX, textY);
		this.grid.paintGrid( g, getWidth(), getHeight());
	}

	private void clearSelection()
	{
		this.grid.reset();
		updateText();
	}

	private void updateText()
	{
		this.text = this.grid.describeSize();
	}
}
