/*
 * Opens one editor bean in a window, shared by all the tests, and checks how its views lay out and
 * paint the HTML each test loads. Every test first calls show, which sets the body, waits until
 * the pane's text holds a marker word from the end of that body, and sizes the root view to the
 * pane. After that a test reads character positions through modelToView, walks the view tree, or
 * paints the pane into an image and samples pixels. The gridlines test turns the toggle back on at
 * its end, so the tests that follow still draw the guides.
 */
package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.GlyphView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The editor's views as the bean draws a document: which view each element gets, and where the
 * table cells and a floated image land.
 */
class DocumentViewsTest {

    /**
     * One bean for the whole class. Each test replaces its body, so no test reads text left over
     * from another.
     */
    private static ELJBean bean;
    private static BeanWindow window;

    @BeforeAll
    static void showEditor() throws Exception {
        // The bean's no-argument constructor acts as the Callable, and show returns only once
        // isInitFinished reports true.
        window = BeanWindow.show(ELJBean::new);
        bean = window.bean;
    }

    @AfterAll
    static void closeEditor() throws Exception {
        window.close();
    }

    /** Loads the body and waits until the pane holds its text and has laid it out. */
    private static JTextComponent show(final String body, final String marker) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                bean.setBody(body);
            }
        });
        final JTextComponent[] pane = new JTextComponent[1];
        // Polls up to 100 times, 100 ms apart. If the marker never appears, the loop simply ends
        // and the method carries on without failing.
        for (int i = 0; i < 100; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    pane[0] = bean.getTextPane();
                }
            });
            // The marker is text from the end of the new body, so finding it shows the new body
            // has replaced the old one in the pane.
            if (pane[0] != null && text(pane[0]).contains(marker)) {
                break;
            }
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Gives the root view the pane's size so it lays the document out at that width
                // before any positions are read.
                pane[0].getUI().getRootView(pane[0]).setSize(pane[0].getWidth(), pane[0].getHeight());
            }
        });
        return pane[0];
    }

    private static String text(JTextComponent pane) throws Exception {
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    private static Rectangle at(JTextComponent pane, String word) throws Exception {
        // Returns the rectangle of the word's first character, at its first occurrence in the
        // text.
        return pane.modelToView(text(pane).indexOf(word));
    }

    /** The leaf view that draws the word. */
    private static View leaf(JTextComponent pane, String word) throws Exception {
        View view = pane.getUI().getRootView(pane);
        int pos = text(pane).indexOf(word);
        // At each level takes the child holding the word's first offset, with forward bias, until
        // it reaches a view with no children.
        while (view.getViewCount() > 0) {
            view = view.getView(view.getViewIndex(pos, Position.Bias.Forward));
        }
        return view;
    }

    /** Whether the view draws its text raised, as the in-line views read it. */
    private static boolean raised(View view) {
        // String.valueOf turns a missing attribute into "null", so a view with no vertical-align
        // counts as not raised.
        return String.valueOf(view.getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN)).contains("sup");
    }

    /**
     * Depth-first and parent first; a class is added again for every view of that class.
     */
    private static void collect(View view, List<Class<?>> into) {
        into.add(view.getClass());
        for (int i = 0; i < view.getViewCount(); i++) {
            collect(view.getView(i), into);
        }
    }

    @Test
    void eachElementGetsTheViewThatDrawsIt() throws Exception {
        JTextComponent pane = show("<p>para</p><table><tr><td>cell</td></tr></table><ul><li>item</li></ul>"
                + "<p><img src=\"missing.png\" width=\"20\" height=\"20\">pic</p><hr><div style=\"float: left\">floated</div>", "floated");
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // On the event thread: a layout there rebuilds the rows that the walk reads.
        SwingUtilities.invokeAndWait(() -> collect(pane.getUI().getRootView(pane), classes));
        // Each class only has to appear somewhere in the tree; the failure message lists every
        // class that was found.
        for (Class<?> type : new Class<?>[] {ViewportBoxView.class, FloatingParagraphView.class, TableView.class, RowView.class,
                CellView.class, ListItemView.class, ImageElementView.class, HorizontalRuleView.class, FloatedSectionView.class}) {
            assertTrue(classes.contains(type), type.getSimpleName() + " in " + classes);
        }
    }

    @Test
    void strongAndEmAreDrawnBoldAndItalicAndTheSuperscriptCommandRaisesTheText() throws Exception {
        final JTextComponent pane = show("<p><strong>strong</strong> <em>em</em> up</p>", "up");
        // Selects just the two letters "up", so the SUP_ACTION command applies to that run only.
        final int up = text(pane).indexOf("up");
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                pane.select(up, up + 2);
                bean.raiseEvent(new TextEvent(bean, TextEvent.SUP_ACTION, null, 0));
            }
        });
        // the views are read on the event thread, which lays them out
        for (int i = 0; i < 50 && !BeanWindow.onEdt(() -> raised(leaf(pane, "up"))); i++) {
            Thread.sleep(100);
        }
        // The leaf found for each word is cast to GlyphView so its font can be read.
        assertTrue(BeanWindow.onEdt(() -> ((GlyphView) leaf(pane, "strong")).getFont().isBold()));
        assertTrue(BeanWindow.onEdt(() -> ((GlyphView) leaf(pane, "em")).getFont().isItalic()));
        assertTrue(BeanWindow.onEdt(() -> raised(leaf(pane, "up"))));
    }

    @Test
    void tableCellsAreLaidOutInRowsAndColumns() throws Exception {
        JTextComponent pane = show("<table><tr><td>north west</td><td>north east</td></tr>"
                + "<tr><td>south west</td><td>south east</td></tr></table>", "south east");
        // Each rectangle is the first character of a cell.
        Rectangle nw = at(pane, "north west"), ne = at(pane, "north east");
        Rectangle sw = at(pane, "south west"), se = at(pane, "south east");
        // Cells in the same row share a y, and cells in the same column share an x.
        assertEquals(nw.y, ne.y);
        assertEquals(sw.y, se.y);
        assertTrue(sw.y > nw.y);
        assertEquals(nw.x, sw.x);
        assertEquals(ne.x, se.x);
        assertTrue(ne.x > nw.x);
        // A cell beside a taller one is drawn in the middle of the row.
        pane = show("<table><tr><td>mid</td><td>one<br>two<br>three</td></tr></table>", "three");
        // Of the three lines in the tall cell, "two" is the middle one, so a centred one-line cell
        // lines up with it.
        assertEquals(at(pane, "two").y, at(pane, "mid").y);
    }

    @Test
    void textBesideARightFloatedBlockStopsAtIt() throws Exception {
        StringBuilder words = new StringBuilder();
        // Eighty words are enough to wrap the paragraph onto more than one line.
        for (int i = 0; i < 80; i++) {
            words.append("word").append(i).append(' ');
        }
        JTextComponent pane = show("<div style=\"float: right; width: 200px\">box</div><p>" + words + "</p>", "word79");
        String text = text(pane);
        // The x where the floated block's text starts; each character on the first line must lie
        // left of it.
        int box = at(pane, "box").x;
        int first = text.indexOf("word0");
        int y = pane.modelToView(first).y;
        // Every character of the first line lies left of the floated block.
        for (int pos = first; pane.modelToView(pos).y == y; pos++) {
            assertTrue(pane.modelToView(pos).x < box, "offset " + pos + " at " + pane.modelToView(pos) + ", block at " + box);
        }
        // The last word lies below the first line, so the text wrapped rather than running on
        // under the block.
        assertTrue(pane.modelToView(text.indexOf("word79")).y > y);
    }

    @Test
    void linesBesideALeftFloatedImageStartRightOfIt() throws Exception {
        StringBuilder words = new StringBuilder();
        // Two hundred words run the text past the picture's height of 100, so some lines fall
        // below it.
        for (int i = 0; i < 200; i++) {
            words.append("word").append(i).append(' ');
        }
        JTextComponent pane = show("<p><img src=\"missing.png\" width=\"80\" height=\"100\" align=\"left\">" + words + "</p>", "word199");
        String text = text(pane);
        // The offset just before "word0" is where the image sits, so this gives the picture's
        // position.
        Rectangle image = pane.modelToView(text.indexOf("word0") - 1);
        int besideBelowFirst = 0;
        int y = image.y;
        // A new line is noticed whenever a character's y grows past the last line's y.
        for (int pos = text.indexOf("word0"); pos < text.length(); pos++) {
            Rectangle r = pane.modelToView(pos);
            if (r.y > y) {
                y = r.y;
                // A line below the first starts right of the picture while beside it, and at the
                // picture's own left edge below it.
                if (y < image.y + 100) {
                    assertTrue(r.x >= image.x + 80, "line at " + r + ", picture at " + image);
                    // A click at the line's start lands there, not in the picture's own row.
                    assertEquals(pos, pane.viewToModel(new Point(r.x + 1, r.y + r.height / 2)));
                    besideBelowFirst++;
                } else {
                    assertEquals(image.x, r.x);
                }
            }
        }
        // At least one line after the first had to wrap beside the picture, and the walk had to
        // reach below it.
        assertTrue(besideBelowFirst > 0);
        assertTrue(y >= image.y + 100);
    }

    @Test
    void anImageTakesRoomForItsBorderAndPadding() throws Exception {
        JTextComponent pane = show("<p>a<img src=\"missing.png\" width=\"40\" height=\"40\" style=\"border: 3px solid black; padding: 5px\">b</p>", "b");
        // Worked: 40 width + 2 × 3 border + 2 × 5 padding = 56 pixels from the image's position to
        // "b".
        assertEquals(40 + 2 * 3 + 2 * 5, at(pane, "b").x - pane.modelToView(text(pane).indexOf("b") - 1).x);
    }

    @Test
    void aBlocksTextStartsInsideItsMarginBorderAndPadding() throws Exception {
        JTextComponent pane = show("<p>para</p><div style=\"border: 2px solid green; padding: 6px; margin: 4px\">boxed</div>", "boxed");
        // Measured from a plain paragraph's text: margin 4 + border 2 + padding 6 = 12.
        assertEquals(4 + 2 + 6, at(pane, "boxed").x - at(pane, "para").x);
    }

    @Test
    void theGridlinesToggleHidesTheGuidesOfABorderlessTable() throws Exception {
        final JTextComponent pane = show("<table><tr><td>cell</td></tr></table>", "cell");
        Rectangle cell = at(pane, "cell");
        // With no border, any non-white pixel left of the cell text on its line comes from the
        // editor's guide lines.
        assertTrue(guidePixels(pane, cell) > 0);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // The string "false" as the extra value turns the guides off.
                bean.raiseEvent(new TextEvent(bean, TextEvent.GRIDLINES_ACTION, "false", 0));
            }
        });
        assertEquals(0, guidePixels(pane, cell));
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                // Turns the guides back on so the shared bean draws them for the tests that
                // follow.
                bean.raiseEvent(new TextEvent(bean, TextEvent.GRIDLINES_ACTION, "true", 0));
            }
        });
    }

    /** The pixels that are not white left of the text, beside its line, as the pane paints it. */
    private static int guidePixels(final JTextComponent pane, Rectangle text) throws Exception {
        // Sized to the whole pane so that any coordinate from modelToView falls inside the image.
        final BufferedImage shot = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                pane.paint(shot.getGraphics());
            }
        });
        int found = 0;
        for (int y = text.y; y < text.y + text.height; y++) {
            for (int x = 0; x < text.x; x++) {
                // The mask drops the top byte, so only pure white 0xffffff counts as empty.
                found += (shot.getRGB(x, y) & 0xffffff) == 0xffffff ? 0 : 1;
            }
        }
        return found;
    }

    @Test
    void borderAndBgcolorAttributesAreDrawn() throws Exception {
        final JTextComponent pane = show("<p>a<img src=\"missing.png\" width=\"40\" height=\"40\" border=\"2\">b</p>"
                + "<table bgcolor=\"#ff0000\"><tr><td>red</td><td bgcolor=\"#0000ff\">blue</td></tr></table>", "blue");
        final BufferedImage shot = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                pane.paint(shot.getGraphics());
            }
        });
        // The image's rectangle is taken at the offset just before "b", where the image sits.
        Rectangle image = pane.modelToView(text(pane).indexOf("b") - 1), red = at(pane, "red"), blue = at(pane, "blue");
        // The image's border attribute draws a line (black, as no color is given) on its left edge.
        assertEquals(0x000000, shot.getRGB(image.x, at(pane, "b").y + at(pane, "b").height / 2) & 0xffffff, "image at " + image);
        // One pixel below the top of "red" lies inside the cell, showing the table's bgcolor. The
        // blue cell's own bgcolor is sampled the same way.
        assertEquals(0xff0000, shot.getRGB(red.x, red.y + 1) & 0xffffff);
        assertEquals(0x0000ff, shot.getRGB(blue.x, blue.y + 1) & 0xffffff);
    }
}
