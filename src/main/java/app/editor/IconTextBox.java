/*
 * Builds, caches and paints the leading and trailing decoration images for a view, taken from a
 * six-entry custom array: leading icon, leading text, trailing icon, trailing text, click listener
 * and tag. updateImages decides which ends get an image: with the attribute check on, an end is
 * skipped when the neighbouring character carries the same value for the tag. It also exchanges
 * tag attributes with the editor through its event broadcaster. setEventBroadcaster must be called
 * before getTagAttributes or setTagAttributes. getTagAttributes registers itself, broadcasts a
 * request, and returns whatever raiseEvent has stored by then.
 */
package app.editor;

import com.lorvoria.editlive.common.CustomView;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ViewClickListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public final class IconTextBox implements CustomView, EventListener
{
	/**
	 * Gap in pixels between icon and text when an image has both.
	 */
	private static final int HORIZONTAL_PADDING = 4;
	private static final String STRING_PAIR = "@@";
	/**
	 * Event type and commands used for the attribute exchange in getTagAttributes,
	 * setTagAttributes and raiseEvent.
	 */
	private static final int EDITOR_CONTROL = TextEvent.CUSTOM_ACTION;
	private static final int SET_ATTRS_COMMAND = TextEvent.CustomAction.SET_PROPERTIES;
	private static final int GET_ATTRS_COMMAND = TextEvent.CustomAction.CUSTOM_PROPERTIES_DIALOG;
	private static final int VIEW_RESULTS = TextEvent.SHOW_CUSTOM_PROPERTIES;

	/**
	 * Sizes stay zero until the matching image is built, and are set to zero when there is nothing
	 * to draw.
	 */
	private int trailingHeight;
	private int trailingWidth;
	private BufferedImage trailingImage;
	private int leadingHeight;
	private int leadingWidth;
	private BufferedImage leadingImage;
	/**
	 * Resolved lazily on the first image with text and reused for all later measurements.
	 */
	private Font font;
	private FontMetrics fontMetrics;

	private final Icon leadingIcon;
	private final String leadingText;
	private final Icon trailingIcon;
	private final String trailingText;
	private final ViewClickListener clickListener;
	private final HTML.Tag tag;
	private EditorEventBroadcaster eventBroadcaster;
	private final View view;
	/**
	 * Last map delivered by raiseEvent; null until a reply arrives.
	 */
	private Map<String, ?> tagAttributes;
	private boolean attributeCheckEnabled;
	
	public IconTextBox(View view, Object custom) {
		this.view = view;

		Object[] o = (Object[]) custom;
		this.leadingIcon = (Icon) o[0];
		this.leadingText = (String) o[1];
		this.trailingIcon = (Icon) o[2];
		this.trailingText = (String) o[3];
		this.clickListener = (ViewClickListener) o[4];
		this.tag = (HTML.Tag) o[5];
	}

	public void enableAttributeCheck() {
		attributeCheckEnabled = true;
	}
	
	/**
	 * Lays the icon and text side by side. Example: a 16 wide icon and 30 wide text give 16 + 4 +
	 * 30 = 50, while either one alone gives its own width. The height is the larger of the icon
	 * height and the font height. Returns null when the width or height is zero, e.g. with neither
	 * icon nor text.
	 */
	private BufferedImage createImage(Component c, GraphicsConfiguration gc, Icon icon, String text) {
		int iconHeight = 0;
		int iconWidth = 0;
		if (icon != null) {
			iconWidth = icon.getIconWidth();
			iconHeight = icon.getIconHeight();
		}
		int height = iconHeight;
		int stringWidth = 0, width = 0;
		if (text != null) {
			if (font == null) {
				// Without a component, the UIManager "Label.font" is used.
				font = (c != null) ? c.getFont() : UIManager.getFont("Label.font");
			}
			if (fontMetrics == null) {
				fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
			}
			stringWidth = SwingUtilities.computeStringWidth(fontMetrics, text);
			height = Math.max(height, fontMetrics.getHeight());
		}

		width = ((iconWidth > 0) && (stringWidth > 0)) ? iconWidth + HORIZONTAL_PADDING + stringWidth : iconWidth + stringWidth;
		BufferedImage image = null;

		if ((width > 0) && (height > 0)) {
			image = gc.createCompatibleImage(width, height, Transparency.BITMASK);
			Graphics2D g2D = (Graphics2D) image.getGraphics();
			RenderHints.applyDesktopHints(g2D);

			Font f = (c != null) ? c.getFont() : font;
			g2D.setFont(f);

			// Clears the whole image to transparent so only the icon and text pixels show.
			GraphicsUtil.fillRectangleColor(g2D, 0, 0, width, height, GraphicsUtil.TRANSPARENT);
    		int x = 0;
			if (icon != null) {
				icon.paintIcon(c, g2D, x, 0);
				x += iconWidth + HORIZONTAL_PADDING;
			}
			if (text != null) {
				g2D.setColor(Color.black);
				// The text baseline sits one pixel below the font's maximum ascent.
				g2D.drawString(text, x, 1 + fontMetrics.getMaxAscent());
			}
			g2D.dispose();
		}
		return image;
	}

	public void updateImages(Component c) {
		boolean leading = true, trailing = true;

		// Example: two adjacent elements carrying the same tag value give the first no trailing
		// image and the second no leading image, so a run shows one pair of decorations.
		if (attributeCheckEnabled) {
			DefaultStyledDocument doc = (DefaultStyledDocument) view.getDocument();
			AttributeSet previousCSet = doc.getCharacterElement(view.getStartOffset() - 1).getAttributes();
			AttributeSet nextCSet = doc.getCharacterElement(view.getEndOffset()).getAttributes();
			Object tagValue = view.getElement().getAttributes().getAttribute(tag);
	
			leading = ((previousCSet.getAttribute(tag) == null) || !previousCSet.getAttribute(tag).equals(tagValue));
			trailing = ((nextCSet.getAttribute(tag) == null) || !nextCSet.getAttribute(tag).equals(tagValue));
		}
		
		GraphicsConfiguration gc = null;
		// A graphics configuration is looked up only when an image must be built, falling back to
		// the default screen device.
		if ((trailing && (trailingImage == null)) || (leading && (leadingImage == null))) {
			if (c != null) {
				gc = c.getGraphicsConfiguration();
			}
			if (gc == null) {
				gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
			}
		}

		// Images are cached: once built, neither side is rebuilt here even if the component or
		// font changes.
		if (trailing && (trailingImage == null)) {
			trailingImage = createImage(c, gc, trailingIcon, trailingText);
			if (trailingImage == null) {
				this. trailingHeight = this.trailingWidth = 0;
			} else {
				this. trailingWidth = trailingImage.getWidth();
				this. trailingHeight = trailingImage.getHeight();
			}
		}
		
		if (leading && (leadingImage == null)) {
			leadingImage = createImage(c, gc, leadingIcon, leadingText);
			if (leadingImage == null) {
				this. leadingHeight = this. leadingWidth = 0;
				return;
			} else {
				this. leadingWidth = leadingImage.getWidth();
				this. leadingHeight = leadingImage.getHeight();
			}
		}
	}
	
	public void paintLeading(Component c, Graphics g, int x, int y) {
		if (leadingImage != null) {
			g.drawImage(leadingImage, x, y, c);
		}
	}
	
	public void paintTrailing(Component c, Graphics g, int x, int y) {
		if (trailingImage != null) {
			g.drawImage(trailingImage, x, y, c);
		}
	}

	public void handleClick(MouseEvent e) {
		if (clickListener != null) {
			clickListener.mouseClicked(this, e);
		}
	}

	public int getTrailingHeight() {
		return trailingHeight;
	}

	public int getTrailingWidth() {
		return trailingWidth;
	}

	public int getLeadingHeight() {
		return leadingHeight;
	}

	public int getLeadingWidth() {
		return leadingWidth;
	}

	public Image getLeadingImage() {
		return leadingImage;
	}
	
	public Image getTrailingImage() {
		return trailingImage;
	}

	/** Queries the editor for the tag attributes of this view  */
	public final Map<String, ?> getTagAttributes() {
		// Registers first so that raiseEvent can catch the editor's reply.
		eventBroadcaster.addListener(this);
		
		// Stays true when the element's name attribute is not an HTML tag, so no extra names are
		// appended.
		boolean wasNameAttrBlock = true;
		Object o = getElement().getAttributes().getAttribute(AttributeSet.NameAttribute);
		if (o instanceof HTML.Tag) {
			wasNameAttrBlock = ((HTML.Tag) o).isBlock();
		}
		
		// Only non-block elements also append the names of their inline ExtraHtmlTag attributes,
		// each prefixed with "@@".
		String args = ":" + getElement().getName();
		// Example: an inline element named "span" with one inline ExtraHtmlTag attribute yields
		// ":span@@" followed by that tag's toString().
		if (!wasNameAttrBlock) {
			for (Enumeration<?> e = getElement().getAttributes().getAttributeNames(); e.hasMoreElements();) {
				o = e.nextElement();
				if (o instanceof ExtraHtmlTag) {
					ExtraHtmlTag ct = (ExtraHtmlTag) o;
					if (!ct.isBlock()) {
						args += STRING_PAIR + ct.toString();
					}
				}
			}
		}
		
		// The stored map is returned only if the reply arrives while broadcastEvent runs;
		// otherwise the previous value, or null, is returned.
		eventBroadcaster.broadcastEvent(new TextEvent(this, EDITOR_CONTROL, args, GET_ATTRS_COMMAND));
		return tagAttributes;
	}

	/** Sets the tag attributes for this IconTextBox to the Map <tt>attrs</tt> */
	public final void setTagAttributes(Map<String, ?> attrs) {
		// Sends the map with the set command; no reply is awaited.
		eventBroadcaster.broadcastEvent(new TextEvent(this, EDITOR_CONTROL, (Map<String, ?>) attrs, SET_ATTRS_COMMAND));
	}
	
	/** Records the tag attributes of the <tt>IconTextBox</tt> */
	public final void raiseEvent(TextEvent te) {
		// Only the show-properties reply is handled; storing it also unregisters this box, so each
		// getTagAttributes registration takes one reply.
		if (te.getActionCommand() == VIEW_RESULTS) {
			this.tagAttributes = (Map<String, ?>) te.getExtraObject();
			eventBroadcaster.removeListener(this);
		}
	}

	public final Element getElement() {
		return view.getElement();
	}

	/**
	 * sets the event broadcaster of the editor this box belongs to
	 * 
	 * @param eventBroadcaster the editor's event broadcaster
	 */
	public void setEventBroadcaster(EditorEventBroadcaster eventBroadcaster) {
		this.eventBroadcaster = eventBroadcaster;
	}

	public final boolean equals(Object other) {
		IconTextBox box;
		
		// Icons are compared by identity and texts by value; the click listener and tag are not
		// compared.
		return (other instanceof IconTextBox)
			? (((box = (IconTextBox) other).leadingIcon == leadingIcon)
				&& (box.trailingIcon == trailingIcon)
				&& equalsNullSafe(box.leadingText, leadingText)
				&& equalsNullSafe(box.trailingText, trailingText)) ? true : false 
			: false;
	}

	private static boolean equalsNullSafe(String me, String meOther) {
		// Two nulls are equal; a null and a non-null string are not.
		return (me == null) ? ((meOther == null) ? true : false) : me.equals(meOther);
	}
}
