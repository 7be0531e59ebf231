/*
 * Paints a view's CSS background: a fill color and an optional image that is positioned by
 * background-position and tiled by background-repeat. updateFromAttributes must run before paint.
 * It reads the view's attributes into the fields and starts an asynchronous image load, whose
 * callback stores the image and repaints the container. paint builds a content rectangle from the
 * view bounds, margin and padding, then fills it. When an image and a container exist, paint hands
 * drawing to paintImage, which clips to that rectangle and tiles columns through tileVertically.
 * The three repeat constants are read once, by reflection, when the class loads.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.reflect.Field;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Responsible for drawing a view's background color and/or image.
 */
public class BackgroundPainter {

	private static final Log log = LogFactory.getLog( BackgroundPainter.class );

	// the margin and padding around the painted area
	private Allocation margin;
	private Allocation padding;

	// the view requesting the paints
	private final View view;

	/**
	 * These are compared by identity (==) with the background-repeat attribute value. Each stays
	 * null if the reflective lookup fails. With the lookup working, a missing repeat attribute
	 * matches none of them, so the image tiles in both directions.
	 */
	private static final Object noRepeatValue;
	private static final Object repeatXValue;
	private static final Object repeatYValue;

	/**
	 * When this is null, paintImage places the image at the content rectangle's top-left corner.
	 */
	private BackgroundPosition backgroundPosition;

	private Color backgroundColor;
	private Object repeatStyle;
	private URL imageUrl;
	private Image image;
	/**
	 * imageRequested is true while a load is pending. imageLoadFailed becomes true when a callback
	 * delivers no image. Either flag stops updateFromAttributes from starting another load, and
	 * only a later successful callback clears imageLoadFailed.
	 */
	private boolean imageRequested;
	private boolean imageLoadFailed;

	static {
		// Reflection is used to obtain CSS value constants that are not publicly accessible.
		Object noRepeatVal = null;
		Object repeatXVal = null;
		Object repeatYVal = null;
		try {
			Class[] classes;
			int length = ( classes = CSS.class.getDeclaredClasses()).length;
			for( int i = 0; i < length; i++ ) {
				Class cl = classes[i];
				if( "javax.swing.text.html.CSS$Value".equals( cl.getName() ) ) {
					Field field = cl.getDeclaredField( "BACKGROUND_NO_REPEAT" );
					field.setAccessible( true );
					noRepeatVal = field.get( null );

					field = cl.getDeclaredField( "BACKGROUND_REPEAT_X" );
					field.setAccessible( true );
					repeatXVal = field.get( null );

					field = cl.getDeclaredField( "BACKGROUND_REPEAT_Y" );
					field.setAccessible( true );
					repeatYVal = field.get( null );

					break;
				}
			}
		} catch( Exception e ) {
			log.error( "Failed to get background CSS attribute values.", e );
		}
		// The locals let each static final field be assigned exactly once, after the try, whether
		// or not the lookup succeeded.
		noRepeatValue = noRepeatVal;
		repeatXValue = repeatXVal;
		repeatYValue = repeatYVal;
	}

	/**
	 * Create a BackgroundPainter for the given view with empty margin and padding.
	 */
	public BackgroundPainter( View view ) {
		this.view = view;
		// Both start as Allocation.EMPTY, so paint can run before updateFromAttributes without
		// these being null.
		margin = this.padding = Allocation.EMPTY;
	}

	/**
	 * Reads the background, padding and position properties from the view's attributes.
	 */
	public final void updateFromAttributes() {
		AttributeSet attrs = view.getAttributes();
		try {
			// A table cell with no color of its own takes its parent view's background color. A
			// parsing exception is only logged, and the color field keeps whatever value it held
			// at that point.
			backgroundColor = CssColorParser.toColor(attrs.getAttribute(CSS.Attribute.BACKGROUND_COLOR));
			final View parent = view.getParent();
			if (backgroundColor == null && ElementUtils.isCellElement( view.getElement() ) && parent != null && parent.getAttributes() != null) {
				final Color tableBg = CssColorParser.toColor(parent.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR));
				backgroundColor = tableBg;
			}
		} catch( Exception e ) {
			log.debug( "An exception occurred while parsing the background color attribute.", e );
		}

		repeatStyle = attrs.getAttribute( CSS.Attribute.BACKGROUND_REPEAT );
		Object backgroundObj = attrs.getAttribute( CSS.Attribute.BACKGROUND_IMAGE );
		String backgroundUrl = backgroundObj == null ? null : backgroundObj.toString();

		// No image attribute, or a value listed by CssUrlUtil.nonUrlKeywords, clears both the
		// image and its URL, so paint stops drawing the previous image.
		if ( backgroundUrl == null || CssUrlUtil.nonUrlKeywords().contains( backgroundUrl ) ) {
			image = null;
			imageUrl = null;
		} else {
			try {
				// A relative URL resolves against the style sheet's base, which needs the document
				// to be an HTMLDocument. Any failure here, including a failed cast, is logged and
				// leaves imageUrl as it was.
				URL base = ( (HTMLDocument)view.getDocument() ).getStyleSheet().getBase();
				imageUrl = CssUrlUtil.resolveUrl( base, backgroundUrl );
			} catch( Exception e ) {
				log.debug( "Failed to create background image url.", e );
			}
		}
		// The flag is set before the request, so a call made while the load is still pending does
		// not start a second one.
		if ( imageUrl != null && !imageRequested && !imageLoadFailed ) {
			imageRequested = true;
			HttpImageManager imgMan = new CachedHttpManager();
			ImageCallback imgCallback = new ImageCallback() {
				// The image is stored even when success is false; only a null image counts as a
				// failure. The repaint makes the newly arrived image visible.
				public final void imageLoaded( Image srcImage, boolean success ) {
					imageRequested = false;
					image = srcImage;
					imageLoadFailed = image == null;
					if ( !imageLoadFailed && view.getContainer() != null ) {
						view.getContainer().repaint();
					}
				}
			};
			imgMan.getImageAsync( imageUrl, imgCallback );
		}

		// Padding is re-read only for HTML.Tag.CONTENT elements. Other views keep their current
		// padding, which starts empty.
		if (ElementUtils.getTag(view.getElement()) == HTML.Tag.CONTENT) {
			padding = BoxSpacing.getPaddingInsets(attrs, view.getElement());
		}

		margin = BoxSpacing.getMarginInsets(attrs);
		backgroundPosition = BackgroundPosition.parse(attrs.getAttribute(CSS.Attribute.BACKGROUND_POSITION));
	}

	/**
	 * Paints the background color and image.
	 */
    public void paint( Graphics g, Shape originalBoxBounds ) {
    	Rectangle origBounds = ViewUtils.toRectangle( originalBoxBounds );

		int marginTop = this.margin.top;
		// The bounds are shrunk by the margin, then grown by the padding. Example: bounds
		// (10,20,100,50) with margin 5 and padding 2 on every side give x 10+5-2=13, y 20+5-2=23,
		// width 100-10+4=94 and height 50-10+4=44.
		Rectangle contentBounds = new Rectangle(
						origBounds.x + this.margin.left - this.padding.left,
						origBounds.y + marginTop - this.padding.top,
						origBounds.width - (this.margin.left + this.margin.right) + this.padding.left + this.padding.right,
						origBounds.height - (marginTop + this.margin.bottom) + this.padding.top + this.padding.bottom);

    	// paint the background
		if (backgroundColor != null) {
			GraphicsUtil.fillRectangleBounds(g, contentBounds, backgroundColor);
		}

		// don't draw an image if there isn't anything to draw it on to
	    Container container = view.getContainer();
		// The container is the image observer for the size queries and for drawing.
		if ( image != null && container != null ) {
			paintImage( g, contentBounds, container );
		}
    }

	private void paintImage( Graphics g, Rectangle contentBounds, Container container ) {
		// The caller's clip is saved here and restored at the end, because clipRect narrows it to
		// the content rectangle for all image drawing. Image.getWidth and getHeight return -1
		// while the size is still unknown.
		Rectangle clip = g.getClipBounds();
		int width = image.getWidth( container );
		int height = image.getHeight( container );
		float startX;
		float startY;

		g.clipRect( contentBounds.x, contentBounds.y, contentBounds.width, contentBounds.height );

		// Work out positioning
		if( backgroundPosition == null ) {
			startX = contentBounds.x;
			startY = contentBounds.y;
		} else {
			// With right or bottom alignment the value is a fraction. For a box at x 0 and 200 px
			// wide, a 50 px image and x 0.5, startX is 0+200*0.5-50*0.5=75. Otherwise the value is
			// a pixel offset from the box edge, or an em count scaled by the view's pixel font
			// size and not offset by the box. This branch requires the view's attributes to be a
			// ViewAttributeSet.
			float percentageX = backgroundPosition.getX();
			float percentageY = backgroundPosition.getY();
			int fontSize = ( (ViewAttributeSet)this.view.getAttributes() ).getPixelFontSize();

			if( backgroundPosition.isRightAligned() ) {
				startX = contentBounds.x + contentBounds.width * percentageX - width * percentageX;
			} else {
				if( backgroundPosition.isEmUnitX() ) {
					// Convert em units to px
					startX = percentageX * fontSize;
				} else {
					startX = percentageX + contentBounds.x;
				}
			}

			if( backgroundPosition.isBottomAligned() ) {
				startY = contentBounds.y + contentBounds.height * percentageY - height * percentageY;
			} else {
				if( backgroundPosition.isEmUnitY() ) {
					// Convert em units to px
					startY = percentageY * fontSize;
				} else {
					startY = percentageY + contentBounds.y;
				}
			}
		}

		// The image is drawn once, unless a clip is known and the image rectangle lies wholly to
		// the left of, above, to the right of, or below it.
		if( repeatStyle == noRepeatValue ) {
			// if the no-repeat value is used
			if( clip == null || !( ( (startX + width) <= clip.x ) || ( (startY + height) <= clip.y ) || (startX >= (clip.x + clip.width) ) || ( startY >= ( clip.y + clip.height ) ) ) ) {
				g.drawImage( image, (int) startX, (int) startY, width, height, null, this.view.getContainer() );
			}
		} else {

			// a zero-sized image would make the tiling loops below run forever
			if (width > 0 && height > 0) {
				// if the repeat style is repeat-x (repeatXValue) or repeat-y (repeatYValue)
				// setting the limit allows the background image to be drawn in one direction
				// so at least one row or column of the image is drawn across or down the whole area
				float repeatXLimit;
				float repeatYLimit;
				// For repeat-x, the vertical limit sits just past startY, so each column gets only
				// its starting row. repeat-y does the same horizontally. Any other value tiles
				// both ways out to the far edges.
				if( repeatStyle == repeatXValue ) {
					repeatXLimit = contentBounds.x + contentBounds.width;
					repeatYLimit = startY + 1;
				} else if( repeatStyle == repeatYValue ) {
					repeatXLimit = startX + 1;
					repeatYLimit = contentBounds.y + contentBounds.height;
				} else {
					repeatXLimit = contentBounds.x + contentBounds.width;
					repeatYLimit = contentBounds.y + contentBounds.height;
				}

				// Columns are drawn rightward from startX, then leftward while a tile still
				// reaches the box's left edge. repeat-y skips the leftward pass. Example: startX
				// 75, width 50 and a box from 0 to 200 give 75, 125 and 175 rightward, then 25 and
				// -25 leftward. The leftward pass stops at -75, below 0-50+1=-49.
				for( float xPos = startX; xPos <= repeatXLimit; xPos += width ) {
					tileVertically( g, contentBounds, width, height, xPos, startY, repeatYLimit );
				}

				if( repeatStyle != repeatYValue ) {
					for( float xPos = startX - width; xPos >= (contentBounds.x - width + 1); xPos -= width ) {
						tileVertically( g, contentBounds, width, height, xPos, startY, repeatYLimit );
					}
				}
			}
		}

		// Restores the saved clip; when getClipBounds returned null, this clears the clip.
		g.setClip( clip );
	}

	/**
	 * Draws one column at xPos, first downward from startY to repeatYLimit. Unless the style is
	 * repeat-x, it then draws upward from one height above startY while a tile still reaches the
	 * box's top edge.
	 */
	private void tileVertically( Graphics g, Rectangle contentBounds, int width, int height, float xPos, float startY, float repeatYLimit ) {
		for( float yPos = startY; yPos <= repeatYLimit; yPos += height ) {
			g.drawImage( image, (int) xPos, (int) yPos, width, height, null, view.getContainer() );
		}

		if( repeatStyle != repeatXValue ) {
			for( float yPos = startY - height; yPos >= (contentBounds.y - height + 1); yPos -= height ) {
				g.drawImage( image, (int) xPos, (int) yPos, width, height, null, view.getContainer() );
			}
		}
	}
}
