package app.editor;

import com.lorvoria.editlive.http.manager.image.ImageCallback;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * The view of an image: it loads the picture its element names, draws it at the size the
 * attributes give (else at its own size) inside the border, padding and margin its style gives,
 * floats to the side its align or CSS float names, keeps
 * the allocation it was last painted at for the float layout, and draws resize handles and a crop
 * selection over the picture when asked.
 */
public class ImageElementView extends ThinBoundsView implements FloatableView, Annotatable {

    /**
     * Drops the allocation a float was last painted at, so that the float layout places it again.
     */
    public static final Mapper<ImageElementView, Unit> resetCurrentAllocationF = new Mapper<ImageElementView, Unit>() {
        @Override
        public Unit apply(ImageElementView view) {
            view.currentAllocation = null;
            return Unit.INSTANCE;
        }
    };

    protected Image image;
    protected boolean imgLoaded;
    protected boolean failed;
    protected int width;
    protected int height;

    private final ResizeHandles handles;
    private final Thunk<Boolean> contentPresent;
    private Rectangle currentAllocation;
    private boolean floated;
    private boolean onLeft;
    private Rectangle cropSelection;
    private boolean cropPreview;
    private AnnotationManager annotations;
    private boolean loading;
    private final BorderPainter border = new BorderPainter(getElement(), this);
    private AttributeSet attributes;

    private final ImageObserver observer = new ImageObserver() {
        @Override
        public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
            // Updates for an image other than the current one are dropped, and returning false
            // stops them. A load that setPropertiesFromAttributes or a newer load replaced can no
            // longer change the size or flags.
            if (img != image) {
                return false;
            }
            // On an error or abort the picture counts as loaded and failed, so the broken icon is
            // sized and painted, and no further updates are taken.
            if ((flags & (ERROR | ABORT)) != 0) {
                failed = true;
                imgLoaded = true;
                safePreferenceChanged();
                return false;
            }
            // A new width or height needs a new layout; any other update, such as more pixels
            // arriving, only needs a repaint.
            boolean sized = false;
            if ((flags & WIDTH) != 0) {
                width = w;
                sized = true;
            }
            if ((flags & HEIGHT) != 0) {
                height = h;
                sized = true;
            }
            if ((flags & (ALLBITS | FRAMEBITS)) != 0) {
                imgLoaded = true;
            }
            if (sized) {
                safePreferenceChanged();
            } else {
                repaintLater();
            }
            // True keeps updates coming until ALLBITS arrives, so a multi-frame picture that
            // reports only FRAMEBITS keeps repainting.
            return (flags & ALLBITS) == 0;
        }
    };

    public ImageElementView(Element element) {
        this(element, false);
    }

    public ImageElementView(Element element, boolean resizable) {
        this(element, resizable, null, null);
    }

    /**
     * @param resizable      whether handles to resize the image are drawn over it
     * @param eventHost      the host the resize handles report to
     * @param contentPresent whether the editor shows its content yet; until it does, a loaded
     *                       image does not ask for a new layout
     */
    public ImageElementView(Element element, boolean resizable, EditorEventBroadcaster eventHost, Thunk<Boolean> contentPresent) {
        super(element);
        // Without resizable the handles stay null, and paint and setParent skip them.
        this.handles = resizable ? new ResizeHandles(this, eventHost) : null;
        this.contentPresent = contentPresent;
        setPropertiesFromAttributes();
    }

    /**
     * The broken image shown for a picture that cannot be loaded.
     */
    public static Icon getBrokenImage() {
        return UIManager.getIcon("html.missingImage");
    }

    /**
     * The image shown while the picture loads.
     */
    public Icon getLoadingImageIcon() {
        return UIManager.getIcon("html.pendingImage");
    }

    /**
     * Reads the float side from the CSS float, or else from the align attribute.
     */
    public void setPropertiesFromAttributes() {
        AttributeSet attributes = getElement().getAttributes();
        Object side = attributes.getAttribute(CSS.Attribute.FLOAT);
        // A CSS float of none falls back to align, so float none with align left still floats
        // left.
        if (side == null || "none".equalsIgnoreCase(side.toString())) {
            side = attributes.getAttribute(HTML.Attribute.ALIGN);
        }
        // Anything but left or right, such as top or middle, leaves the image inline. For example,
        // " Right " is trimmed and lowercased to right.
        String value = side == null ? "" : side.toString().trim().toLowerCase();
        onLeft = "left".equals(value);
        floated = onLeft || "right".equals(value);
        // Clearing the picture, the flags and loading makes the next paint or layout load the
        // picture again for the changed src. Clearing attributes makes getAttributes ask the style
        // sheet again.
        image = null;
        imgLoaded = false;
        failed = false;
        loading = false;
        this.attributes = null;
        border.loadBorderAttributes();
        if (annotations != null) {
            annotations.refresh(this);
        }
    }

    /** The annotations registered for the image's tag (the tag controller's registerViewAnnotation). */
    @Override
    public void setViewAnnotationManager(AnnotationManager annotationManager) {
        annotations = annotationManager;
        annotations.refresh(this);
    }

    @Override
    public Cursor getCursorFor(MouseEvent evt, int offset, Point p, Rectangle alloc) {
        return annotations == null ? null : annotations.getCursor(evt, offset, alloc, p);
    }

    @Override
    public String getToolTipText(float x, float y, Shape allocation) {
        return annotations == null ? null : annotations.getToolTipText(x, y, allocation.getBounds());
    }

    /**
     * The style sheet's attributes of the image: its rules and style, with its border, hspace and
     * vspace attributes as CSS.
     */
    @Override
    public AttributeSet getAttributes() {
        if (attributes == null) {
            // Cached until setPropertiesFromAttributes clears it. The document must be an
            // HTMLDocument, or the cast throws.
            attributes = ((HTMLDocument) getDocument()).getStyleSheet().getViewAttributes(this);
        }
        return attributes;
    }

    /**
     * The URL of the picture: the src attribute read against the document's base.
     */
    public URL getImageURL() {
        Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        return calculateImageURL(src == null ? null : src.toString());
    }

    /**
     * The URL the source names, read against the document's base; null for no source or one that
     * is not a URL.
     */
    public URL calculateImageURL(String source) {
        if (source == null) {
            return null;
        }
        Document document = getDocument();
        URL base = document instanceof HTMLDocument ? ((HTMLDocument) document).getBase() : null;
        try {
            // With no base the source must be absolute. For example, "pic.png" alone throws
            // MalformedURLException (no protocol), and null comes back.
            return base == null ? new URL(source) : new URL(base, source);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Starts loading the picture through the HTTP manager, as the backgrounds and list markers load
     * theirs (with the session's cookies and the URL callback); its size is taken once it is in.
     */
    public void loadImage() {
        final URL url = getImageURL();
        // With no URL, no request is made; the view counts as loaded and failed at once and shows
        // the broken icon.
        if (url == null) {
            image = null;
            failed = true;
            imgLoaded = true;
            return;
        }
        failed = false;
        imgLoaded = false;
        // safePreferenceChanged moves the layout request onto the event thread, whichever thread
        // this callback runs on.
        new CachedHttpManager().getImageAsync(url, new ImageCallback() {
            @Override
            public void imageLoaded(Image loaded, boolean error) {
                // A picture the element no longer names is dropped.
                if (!url.toExternalForm().equals(String.valueOf(getImageURL()))) {
                    return;
                }
                image = loaded;
                failed = loaded == null;
                imgLoaded = true;
                if (loaded != null) {
                    // Image.getWidth and getHeight give -1 while the size is unknown. The observer
                    // stores the size once WIDTH or HEIGHT arrives.
                    width = loaded.getWidth(observer);
                    height = loaded.getHeight(observer);
                }
                safePreferenceChanged();
            }
        });
    }

    /**
     * Loads the picture once the view is shown in a component (some pictures are drawn with the
     * component's fonts), and asks for a new layout if it is ready at once.
     */
    private void ensureLoading() {
        // Only setPropertiesFromAttributes clears loading, so each set of attributes requests its
        // picture once. Before the view is in a component nothing is loaded.
        if (!loading && getContainer() != null) {
            loading = true;
            loadImage();
            if (image != null && imgLoaded) {
                safePreferenceChanged();
            }
        }
    }

    /**
     * Asks the parent for a new layout on the event thread, once the editor shows its content.
     */
    protected final void safePreferenceChanged() {
        // With no thunk, requests always go through. While the content is not shown yet they are
        // dropped, not queued.
        if (contentPresent != null && !Boolean.TRUE.equals(contentPresent.get())) {
            return;
        }
        // Off the event thread the call is posted again and repeats every check there, including
        // the content gate.
        if (SwingUtilities.isEventDispatchThread()) {
            // A view with no parent has no one to tell about its new size, but the container is
            // still repainted.
            if (getParent() != null) {
                preferenceChanged(null, true, true);
            }
            repaintLater();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    safePreferenceChanged();
                }
            });
        }
    }

    private void repaintLater() {
        Container c = getContainer();
        if (c != null) {
            c.repaint();
        }
    }

    /**
     * The size an attribute gives along the axis, in pixels, or -1 when none is given in pixels.
     */
    private int getAttributeSize(int axis) {
        AttributeSet attributes = getElement().getAttributes();
        Object css = attributes.getAttribute(axis == View.X_AXIS ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT);
        CssLengthValue length = CssLengthValue.parse(css);
        // A percent CSS size is skipped and the HTML attribute is tried instead. For example,
        // width 50% with width="200" gives 200.
        if (length != null && !length.isPercent()) {
            return (int) length.getValue();
        }
        Object html = attributes.getAttribute(axis == View.X_AXIS ? HTML.Attribute.WIDTH : HTML.Attribute.HEIGHT);
        if (html != null) {
            try {
                // Only a plain integer counts. For example, "100%" or "200px" throws here and
                // gives -1, so the picture's own size is used.
                return Integer.parseInt(html.toString().trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * The picture's span plus the border, padding and margin around it.
     */
    @Override
    public float getPreferredSpan(int axis) {
        // The total spacing is the border, padding and margin that paint takes off before drawing
        // the picture.
        Allocation spacing = border.getTotalSpacing();
        return getImageSpan(axis) + (axis == View.X_AXIS ? spacing.left + spacing.right : spacing.top + spacing.bottom);
    }

    private float getImageSpan(int axis) {
        ensureLoading();
        int given = getAttributeSize(axis);
        if (given >= 0) {
            return given;
        }
        // The stored size comes first. Until it arrives the image is asked, which may still give
        // -1 and fall through to the icon.
        int width = this.width > 0 || image == null ? this.width : image.getWidth(observer);
        int height = this.height > 0 || image == null ? this.height : image.getHeight(observer);
        if (image != null && !failed && width > 0 && height > 0) {
            int otherGiven = getAttributeSize(axis == View.X_AXIS ? View.Y_AXIS : View.X_AXIS);
            // One size given keeps the picture's proportions for the other.
            if (otherGiven >= 0) {
                // For example, a given width of 200 on a 400 by 300 picture gives a height of 200
                // * 300 / 400 = 150.
                return axis == View.X_AXIS ? otherGiven * width / (float) height : otherGiven * height / (float) width;
            }
            return axis == View.X_AXIS ? width : height;
        }
        // While loading or after a failure the icon's size is used, and 0 when the look and feel
        // has no such icon. A size given in the attributes still wins, since it returned earlier.
        Icon icon = failed ? getBrokenImage() : getLoadingImageIcon();
        if (icon == null) {
            return 0;
        }
        return axis == View.X_AXIS ? icon.getIconWidth() : icon.getIconHeight();
    }

    /**
     * Images sit on the baseline.
     */
    @Override
    public float getAlignment(int axis) {
        // An alignment of 1.0 on the y axis puts the bottom of the image on the baseline.
        return axis == View.Y_AXIS ? 1.0f : super.getAlignment(axis);
    }

    /**
     * Draws the picture scaled into the allocation.
     */
    protected void paintImage(Graphics g, Rectangle allocation, Image img, ImageObserver imageObserver) {
        // The picture is stretched to the allocation, so a width and height given together can
        // change its proportions.
        g.drawImage(img, allocation.x, allocation.y, allocation.width, allocation.height, imageObserver);
    }

    @Override
    public void paint(Graphics g, Shape a) {
        ensureLoading();
        Rectangle r = a.getBounds();
        // Kept for the float layout until resetCurrentAllocationF clears it.
        currentAllocation = new Rectangle(r);
        Allocation margin = border.getMargin();
        // The border is drawn inside the margin only; the picture goes inside the full spacing.
        border.paint(g, new Rectangle(r.x + margin.left, r.y + margin.top, r.width - margin.left - margin.right, r.height - margin.top - margin.bottom));
        Allocation spacing = border.getTotalSpacing();
        r = new Rectangle(r.x + spacing.left, r.y + spacing.top, r.width - spacing.left - spacing.right, r.height - spacing.top - spacing.bottom);
        if (image != null && !failed) {
            paintImage(g, r, image, observer);
        } else {
            Icon icon = failed ? getBrokenImage() : getLoadingImageIcon();
            if (icon != null) {
                // The icon is drawn at its own size at the top-left corner, not scaled.
                icon.paintIcon(getContainer(), g, r.x, r.y);
            }
        }
        if (cropSelection != null) {
            paintCropSelection(g, r);
        }
        if (handles != null) {
            // The handles follow the picture's area on every paint, but are drawn only while the
            // selection covers the image.
            handles.updateHandles(r);
            if (isSelected()) {
                handles.paintHandles(g);
            }
        }
        if (annotations != null) {
            // Annotations get the full allocation, margin included.
            annotations.paint(g, a);
        }
    }

    private void paintCropSelection(Graphics g, Rectangle r) {
        // The selection is relative to the picture's area. For example, an area at (10,20) and a
        // crop at (5,5) draw the outline at (15,25).
        Rectangle crop = new Rectangle(r.x + cropSelection.x, r.y + cropSelection.y, cropSelection.width, cropSelection.height);
        // A copy of the graphics keeps the colour and stroke changes from reaching later painting,
        // and it is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        if (!cropPreview) {
            // the part that the crop cuts away is shaded
            g2.setColor(new Color(0, 0, 0, 96));
            // Four bands around the crop: above, below, then left and right over the crop's rows
            // only, so no area is shaded twice.
            g2.fillRect(r.x, r.y, r.width, crop.y - r.y);
            g2.fillRect(r.x, crop.y + crop.height, r.width, r.y + r.height - crop.y - crop.height);
            g2.fillRect(r.x, crop.y, crop.x - r.x, crop.height);
            g2.fillRect(crop.x + crop.width, crop.y, r.x + r.width - crop.x - crop.width, crop.height);
        }
        Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {3, 3}, 0);
        g2.setStroke(dashed);
        g2.setColor(Color.black);
        // One less than the size keeps the one-pixel outline inside the crop.
        g2.drawRect(crop.x, crop.y, crop.width - 1, crop.height - 1);
        g2.dispose();
    }

    /**
     * True while the selection of the text component covers this image.
     */
    private boolean isSelected() {
        Component c = getContainer();
        if (!(c instanceof JTextComponent)) {
            return false;
        }
        JTextComponent text = (JTextComponent) c;
        int start = text.getSelectionStart();
        int end = text.getSelectionEnd();
        // An empty selection never counts, and the image must lie wholly inside the selection.
        return start != end && start <= getStartOffset() && getEndOffset() <= end;
    }

    /**
     * Shows the crop rectangle, relative to the image's own corner, over the picture; null removes
     * it. A preview draws only the outline.
     */
    public void setCropSelection(Rectangle selection, boolean preview) {
        // The rectangle is copied, so later changes to the caller's rectangle do not move the
        // selection. No repaint is asked for here.
        this.cropSelection = selection == null ? null : new Rectangle(selection);
        this.cropPreview = preview;
    }

    /**
     * The allocation the image was last painted at, or null before it is painted or after the
     * float layout reset it.
     */
    public Rectangle getCurrentAllocation() {
        return currentAllocation;
    }

    @Override
    public void setParent(View parent) {
        if (handles != null) {
            // The handles are detached when the view leaves the tree.
            handles.setView(parent == null ? null : this);
        }
        // A float that no row holds (taken back into its paragraph's pool for a new layout, or
        // removed) narrows no line until a row places it again.
        RowMetrics context = ViewUtils.getEnclosingContext(this);
        // This runs before super.setParent, while the view still has its old parent.
        if (context != null && !(parent instanceof ParagraphRowView)) {
            context.remove(this);
        }
        super.setParent(parent);
    }

    @Override
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, f);
        // The reset clears loading, so the picture loads again on the next paint or layout.
        setPropertiesFromAttributes();
        preferenceChanged(null, true, true);
    }

    /**
     * An image may go to the next line as a whole, but is never split.
     */
    @Override
    public int getBreakWeight(int axis, float pos, float len) {
        // For example, a 120-pixel image with 80 pixels left on the line gives GoodBreakWeight.
        if (axis == View.X_AXIS && len < getPreferredSpan(axis)) {
            return View.GoodBreakWeight;
        }
        return super.getBreakWeight(axis, pos, len);
    }

    @Override
    public boolean isFloated() {
        return floated;
    }

    @Override
    public boolean isOnLeft() {
        return onLeft;
    }

    @Override
    public View getView() {
        return this;
    }
}
