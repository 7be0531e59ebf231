/*
 * Keeps the picked rows and columns for a table-size picker, plus larger preferred counts that set
 * how many cells are shown. It turns pointer positions into counts, paints the cells and reports
 * the result. Cells are 20 pixels wide on a 24-pixel pitch, with a 27-pixel band below them kept
 * for the caption. Counts are capped at 20 columns and 40 rows.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public final class TableSizeGrid
{
	private final boolean leftToRight;
	private final Sizes sizes = new Sizes();

	public TableSizeGrid( boolean leftToRight)
	{
		this.leftToRight = leftToRight;
	}

	public final void paintGrid( Graphics g, int width, int height)
	{
		for ( int x = 0; x < width; x += 24)
		{
			for ( int y = 0; y < height - 27; y += 24)
			{
				// In right-to-left mode the cells are laid out from the right edge: with a width
				// of 117 the first cell starts at x 96.
				int alignedX = this.leftToRight ? x : (width - x - 24 + 4 - 1);
				IntRect r = IntRect.of( alignedX, y, 20, 20);
				// Cells inside the current pick are filled before every cell is outlined.
				if ( x / 24 < this.sizes.cols && y / 24 < this.sizes.rows)
				{
					GraphicsUtil.fillBounds( g, r, TableColors.selectionColor);
				}
				GraphicsUtil.drawOutlineRect( g, r, TableColors.gridColor);
			}
		}
	}

	private boolean isBeyondEdge( Point p, int menuWidth)
	{
		return this.leftToRight
			? p.x >= menuWidth
			: p.getX() < 0;
	}

	public static boolean isBelowBottom( Point p, int menuHeight)
	{
		return p.y >= menuHeight - 27;
	}

	private int columnAt( Point p, int menuWidth)
	{
		// Gives the 1-based column under the pointer, measured from the left or the right edge; x
		// 50 in a menu 117 wide gives 3 either way.
		return this.leftToRight
			? p.x / 24 + 1
			: (menuWidth - p.x) / 24 + 1;
	}

	public final void updateSize( GridPopupMenu gpm, Point p, int menuWidth, int menuHeight)
	{
		// Pointing past the trailing edge or into the caption band grows the preferred counts and
		// resizes the popup. With a menu height of 120, y 100 sets preferredRows to 5 and the
		// height to 144.
		if ( isBeyondEdge( p, menuWidth) || isBelowBottom( p, menuHeight))
		{
			// grow the preferred grid size
			if ( isBeyondEdge( p, menuWidth))
			{
				this.sizes.preferredCols = Math.min( columnAt( p, menuWidth), 20);
			}
			if ( isBelowBottom( p, menuHeight))
			{
				this.sizes.preferredRows = Math.min( p.y / 24 + 1, 40);
			}

			// update menu sizes
			Dimension pref = computePreferredSize();
			gpm.setPreferredSize( pref);
			if ( !this.leftToRight)
			{
				// update position when stretching menu size
				Point loc = gpm.getLocationOnScreen();
				Dimension size = gpm.getSize();
				int x = loc.x - (pref.width - size.width);
				gpm.setLocation( new Point( x, loc.y));
			}
			gpm.revalidate();
			gpm.pack();
		}

		this.sizes.cols = Math.min( columnAt( p, menuWidth), 20);
		this.sizes.rows = Math.min( p.y / 24 + 1, 40);
	}

	public final Dimension computePreferredSize()
	{
		int height = Math.max( this.sizes.preferredRows, this.sizes.rows);
		int width = Math.max( this.sizes.preferredCols, this.sizes.cols);
		// Sizes from the larger of the preferred and picked counts, so the grid always shows the
		// whole pick.
		return new Dimension( width * 24 - 3, height * 24 - 3 + 27);
	}

	public final String describeSize()
	{
		return this.sizes.rows > 0 && this.sizes.cols > 0
			? this.sizes.rows + " x " + this.sizes.cols + ' ' + ResourceStrings.getString(1102)
			: ResourceStrings.getString(29);
	}

	public final void reportSize( BiValueConsumer<Integer,Integer> handler)
	{
		int cols = this.sizes.cols;
		int rows = this.sizes.rows;
		if ( cols > 0 && rows > 0)
		{
			// The handler receives columns first, then rows, and is not called when nothing is
			// picked.
			handler.accept( cols, rows); // report selection
		}
	}

	public final void reset()
	{
		this.sizes.rows = 0;
		this.sizes.cols = 0;
		// Restores the same defaults that Sizes starts with.
		this.sizes.preferredRows = 4;
		this.sizes.preferredCols = 5;
	}

	static final class Sizes
	{
		public int preferredRows = 4;
		public int preferredCols = 5;
		public int rows = 0;
		public int cols = 0;
	}
}
