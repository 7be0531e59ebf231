/*
 * A text view that draws an image before and after its element's content and reserves room for
 * both, so painting, caret movement and hit testing use a content area narrowed by the two
 * decoration widths. The IconTextBox renderer builds the images when attributes are read, reports
 * their sizes, and receives clicks that land on either decoration. paint stores the last painted
 * allocation in bounds. mouseClicked, isNearTrailing, viewToModel and the backward-biased
 * modelToView all measure against those bounds, so their results follow the most recent paint.
 * setParent finds the enclosing Editor and passes its event broadcaster to the renderer.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.view.AView;
import com.lorvoria.editlive.view.ViewMouseListener;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Position.Bias;
import javax.swing.text.View;

public class DecoratedView extends AView implements ViewMouseListener {
	/** Hit testing etc should have the leading and trailing widths removed to check 'inside' area */
	private boolean trimEnabled;
	/**
	 * getPreferredSpan adds the decoration sizes only while this is zero.
	 */
	private int depth;
	private final IconTextBox renderer;
	/**
	 * Allocation from the most recent paint; it is an empty rectangle at x 0 until the first
	 * paint.
	 */
	private final Rectangle bounds = new Rectangle();

	public DecoratedView(Element e, Object custom) {
		super(e);
		// The custom object is unpacked by IconTextBox as an Object array of at least six entries;
		// anything else fails with a cast or index exception here.
		renderer = new IconTextBox(this, custom);
		renderer.enableAttributeCheck();
		trimEnabled = true;
	}

	@Override
    public void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
		// Runs after the superclass has reread the attributes, once the container may be known;
		// images that were already built are kept rather than rebuilt.
		renderer.updateImages(getContainer());
    }

	/**
	 * Adds the leading and trailing decoration widths on the X axis and
	 * takes the decoration heights into account on the Y axis.
	 */
	public float getPreferredSpan(int axis) {
		float superReturnValue = super.getPreferredSpan(axis);				
		float spanOfLeaf = 0;

		if (depth==0) {
			if (axis == View.X_AXIS) {
		    	// Example: content span 40 with a 16 wide leading image and a 20 wide trailing
		    	// image gives 76.
		    	spanOfLeaf = superReturnValue + renderer.getLeadingWidth() + renderer.getTrailingWidth();
		    } else {
		    	// Vertically the tallest of the two decorations and the content wins, e.g. heights
		    	// 18 and 12 against content 15 give 18.
		    	spanOfLeaf = Math.max(Math.max(renderer.getLeadingHeight(), renderer.getTrailingHeight()), superReturnValue); 
		    }
		} else {
			spanOfLeaf = superReturnValue;
		}
		
		depth++;
		depth--;
		
		return spanOfLeaf;
	}
	
	public void paint(Graphics g, Shape originalBounds) {
		Rectangle r = ViewUtils.toRectangle(originalBounds);
		renderer.paintLeading(getContainer(), g, r.x, r.y);

		// The trailing image is right-aligned in the allocation, e.g. x 10, width 100 and trailing
		// width 20 put it at 90.
		int rightX = r.x + r.width - renderer.getTrailingWidth();
		renderer.paintTrailing(getContainer(), g, rightX, r.y);
		bounds.setBounds(r);

		// Content is painted only in the area between the two decorations.
		super.paint(g, trimmed(originalBounds));
	}

	public void setParent(View view) {
		super.setParent(view);

		// The container can be null before the view is attached, in which case no broadcaster is
		// set.
		JTextPane co = (JTextPane) getContainer();
		if (co != null) {
			Container editor = co.getParent();
			// Walks up the component hierarchy until it reaches an Editor or runs out of parents.
			while ((editor != null) && !(editor instanceof Editor)) {
				editor = editor.getParent();
			}
			if (editor != null) {
				renderer.setEventBroadcaster((((Editor) editor).getContext()).eventBroadcaster);
			}
		}
	}

	public void mouseClicked(MouseEvent me) {
		boolean nearLeading, nearTrailing;

		// A click counts only if it falls left of the leading image's right edge or right of the
		// trailing image's left edge, measured from the last painted bounds.
		nearLeading = (me.getX() < bounds.x + renderer.getLeadingWidth());
		nearTrailing = isNearTrailing(me.getX());

		if (nearLeading || nearTrailing) {
			renderer.handleClick(me);
		}
	}

	/**
     * Returns <code>true</code> if the x coord is near the trailing icon.
     *
     * @param x the x coordinate.
     * @return true if the x coord is near the trailing icon.
     */
    private boolean isNearTrailing(float x) {
    	if (x > bounds.x + bounds.width - renderer.getTrailingWidth()) {
    		return true;
    	}
    	return false;
    }

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}
	
	/**
	 * With trimming on, moves the shape's left edge right by the leading width and narrows it by
	 * both widths. Example: x 10, width 100, leading 16, trailing 20 gives x 26, width 64. With
	 * trimming off, the shape is returned unchanged.
	 */
	private Shape trimmed(Shape originalBounds) {
		if (trimEnabled) {
			Rectangle r = ViewUtils.toRectangle(originalBounds);
			int leading = renderer.getLeadingWidth();
			int trailing = renderer.getTrailingWidth();

			r.translate(leading, 0);
			r.setSize((r.width - (leading + trailing)), r.height);
			
			return r;
		}
		return originalBounds;
	}
	
	public int getNextVisualPositionFrom(int pos, Bias b, Shape a, int direction, Bias[] biasRet)
 
      throws BadLocationException {
		int npos;
		
		// Moving west from the end (or from -1) with forward bias stops at the end offset with
		// backward bias, so the caret rests beside the trailing decoration before it enters the
		// text.
		if ((renderer.getTrailingImage() != null) && ((pos == getEndOffset()) || (pos == -1)) && (b == Bias.Forward) && (direction == WEST)) {
			biasRet[0] = Bias.Backward;
			return getEndOffset();
		}
		
		// Moving west from the start, or entering from outside (-1) eastward, places the caret at
		// the start offset with backward bias when there is a leading image.
		if (((renderer.getLeadingImage() != null) && (pos == getStartOffset()) && (b == Bias.Forward) && (direction == WEST))
              || ((renderer.getLeadingImage() != null) && (pos == -1) && (b == Bias.Forward) && (direction == EAST))) {
			biasRet[0] = Bias.Backward;
			return getStartOffset();
		}

		// The superclass computes the move inside the trimmed content area.
		npos = super.getNextVisualPositionFrom(pos, b, trimmed(a), direction, biasRet);

		// If the superclass leaves the view from the last character, the caret is kept at the end
		// offset with backward bias instead.
		if (((renderer.getTrailingImage() != null) && (npos == -1) && (pos == (getEndOffset() - 1)))) {
			biasRet[0] = Bias.Backward;
			npos = getEndOffset();
		}
		return npos;
	}
	

	public Shape modelToView(int p0, Bias b0, int p1, Bias b1, Shape a)
		throws BadLocationException
	{
		// Trimming is turned off for the duration of the superclass call, so any trimmed() call
		// reached during it returns the shape as given.
		trimEnabled = false;
		Shape result = super.modelToView(p0, b0, p1, b1, a);
		trimEnabled = true;
		return result;
	}

	public Shape modelToView(int pos, Shape a, Bias b) throws BadLocationException {
		Shape result = super.modelToView(pos, trimmed(a), b);

		// A backward-biased end position gets a zero-width caret at the start of the trailing decoration
        if ((pos == getEndOffset()) && (b == Bias.Backward)) {
        	Rectangle r = ViewUtils.toRectangle(result);
        	r.x = bounds.x + bounds.width - renderer.getTrailingWidth();
    		r.y = bounds.y;
    		r.width = 0;
    		r.height = bounds.height;
        }
        return result;
    }

	public int viewToModel(float x, float y, Shape a, Bias[] bias) {
		// Points over the trailing decoration map to the end offset with backward bias, matching
		// the caret placement used by getNextVisualPositionFrom.
		if (isNearTrailing(x)) {
			bias[0] = Position.Bias.Backward;
			return getEndOffset();
		}
		return super.viewToModel(x, y, trimmed(a), bias);
    }

	/**
	 * Two views are equal when their renderers are equal, i.e. they show the same icons and texts.
	 */
	public boolean equals(Object o) {
		return ((o instanceof DecoratedView) ? (renderer.equals(((DecoratedView) o).renderer))
			: false);
	}
}
