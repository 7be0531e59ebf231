/*
 * Marks a text view whose element breaks accessibility rules. A subclass hands in a checker and
 * its option holder through configure. setPropertiesFromAttributes then runs the checker on the
 * view's element and keeps an icon and a set of messages, which paint, getToolTipText and
 * getCursorFor use. The icon sits in the bottom-right corner of the view's allocation. Nothing is
 * shown while the option is disabled or when no error or warning was found.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;

public abstract class AccessibilityView implements ViewAnnotation {

    private static final Log log = LogFactory.getLog(AccessibilityView.class);

    private Icon icon;
    private ConfigHolder option;
    private AccessibilityChecker checker;
    private Set<String> messages;
    private View view;
    private ImageIcon errorIcon;
    private ImageIcon warningIcon;

    /**
     * This must run before setPropertiesFromAttributes, which does nothing while checker is null.
     * The config item, when present, is passed on so the checker can read its settings.
     */
    protected final void configure(final AccessibilityChecker checker, final ConfigHolder option) {
        this.checker = checker;
        this.option = option;
        ConfigItem ci = option.getConfigItem();
        if (ci != null) checker.configure(ci);
    }

    public final void paint(Graphics g, Shape a) {
        if (!isActive()) return;
        // The clip is narrowed to the allocation so the icon cannot spill past the view, and
        // restored afterwards so later painting is not clipped.
        Shape oldClip = g.getClip(); // save
        g.setClip(a);
        Rectangle alloc = (a == null) ? null : ((a instanceof Rectangle) ? (Rectangle) a : a.getBounds());
        Container container = view.getContainer();
        // The icon goes in the bottom-right corner. For example, with alloc at x 10, y 20, width
        // 100, height 30 and a 16 by 16 icon, it is drawn at x 94, y 34.
        icon.paintIcon(container, g, iconX(alloc), iconY(alloc));
        g.setClip(oldClip); // restore
    }

    /**
     * Both an icon from the last check and an enabled option are needed, so turning the option off
     * hides markers without running the check again.
     */
    private boolean isActive() {
        return icon != null && option.isEnabled();
    }

    private int iconY(Rectangle alloc) {
        return alloc.y + alloc.height - icon.getIconHeight();
    }

    private int iconX(Rectangle alloc) {
        return alloc.x + alloc.width - icon.getIconWidth();
    }

    public void setPropertiesFromAttributes(View v) {
        if (checker == null) return; // not initialised
        // Only the first view passed in is kept, and its container is the one used when painting.
        if (view == null) view = v;
        if (option.isEnabled()) {  // check accessibility if the option is enabled
            Element elem = v.getElement();
            try {
                // The icon is cleared before each check so an element whose issues were fixed
                // loses its marker. If the check throws, the icon stays null and both the tooltip
                // and the cursor are inactive.
                icon = null;
                Collection<AccessibilityIssue> list = checker.check(elem, option.getDocumentManager(), Encodings.DEFAULT_CHARSET, false);
                // A sorted set drops duplicate messages. Error lines sort ahead of warning lines
                // because "#FF0000" and "#FFA700" first differ at '0' against 'A', and '0' comes
                // first.
                messages = new TreeSet<String>();
                for (AccessibilityIssue issue : list) {
                    // only mark errors and warnings
                    if (issue.getSeverity() == ErrorLevel.ERROR || issue.getSeverity() == ErrorLevel.WARNING) {
                        String colour = issue.getSeverity() == ErrorLevel.ERROR ? "#FF0000" : "#FFA700";
                        messages.add("(<span style='color: " + colour + "'>" + issue.getDescription() + "</span>) " + issue.getMessage());
                        // An error icon is final for this check, but a warning icon may still be
                        // replaced by a later error. The equals test works because getWarningIcon
                        // returns the same cached instance each time.
                        if (icon == null || icon.equals(getWarningIcon())) {  // an error icon is not replaced
                            if (issue.getSeverity() == ErrorLevel.ERROR) {
                                // The error icon is loaded once per view and reused by later
                                // checks.
                                if (errorIcon == null)
                                    errorIcon = new ImageIcon(AccessibilityView.class.getResource("accessibilityError.png"));
                                icon = errorIcon;
                            } else if (issue.getSeverity() == ErrorLevel.WARNING) {
                                icon = getWarningIcon();
                            }
                        }
                    }
                }
            } catch (BadLocationException e) {
                log.error("Could not check element for errors.", e);
            }
        }
    }

    /**
     * Loads the warning icon on first use and caches it, so every caller gets the same instance.
     */
    private ImageIcon getWarningIcon() {
        if (warningIcon == null)
            warningIcon = new ImageIcon(AccessibilityView.class.getResource("accessibilityWarning.png"));
        return warningIcon;
    }

    public String getToolTipText(Point pt, Rectangle alloc) {
        String result = null;
        if (isOverIcon(pt, alloc)) {
            StringBuilder sb = new StringBuilder();
            // show at most three messages
            int count = 0;
            // At most three lines are joined with line breaks. Because of the sort order, errors
            // are listed before warnings.
            Iterator<String> iter = messages.iterator();
            while (iter.hasNext() && count < 3) {
                String value = iter.next();
                if (value != null) {
                    sb.append(value).append("<br>");
                    count++;
                }
            }
            // The text is wrapped in html so the coloured spans render. An empty builder gives
            // null, meaning no tooltip.
            result = sb.length() > 0 ? "<html>" + sb + "</html>" : null;
        }
        return result;
    }

    public java.awt.Cursor getCursorFor(final MouseEvent mouseEvent, final int modelPosition, final Point pt, final Rectangle alloc) {
        Cursor result = null;
        if (isOverIcon(pt, alloc)) {
            // Over the icon the default arrow cursor is returned. Elsewhere null leaves the cursor
            // choice to the caller.
            result = Cursor.getDefaultCursor();
        }
        return result;
    }

    private boolean isOverIcon(Point pt, Rectangle alloc) {
        if (isActive()) {
            // The hit test runs only while active, and the rectangle starts at the icon's top-left
            // corner.
            Rectangle iconAlloc = new Rectangle(iconX(alloc), iconY(alloc), alloc.width, alloc.height);
            return iconAlloc.contains(pt);
        }
        return false;
    }

}
