package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dessci.mathflow.sdk.editor.StyleEditorDialog;

/**
 * The jobs on the document's images, equations, objects and rules as a user does them with the
 * mouse: a click on an image selects it (its inline toolbar shows), a double-click opens its
 * properties or its editor; a rule's style is drawn.
 */
class ElementJobsTest {

    private BeanWindow window;

    @AfterEach
    void close() throws Exception {
        if (window != null) window.close();
    }

    /** Click the image and use its inline toolbar. */
    @Test
    void clickSelectsTheImageAndItsInlineToolbarRotatesIt() throws Exception {
        // The image's inline toolbar is example.xml's.
        final String example = new String(Files.readAllBytes(Paths.get("example.xml")), StandardCharsets.UTF_8);
        window = BeanWindow.open("<plugins><plugin name=\"imageEditor\" class=\"com.lorvoria.editlive.plugins.imageEditor.ImageEditor\"/></plugins>"
                + example.substring(example.indexOf("<inlineToolbars>"), example.indexOf("</inlineToolbars>")) + "</inlineToolbars>");
        final File picture = File.createTempFile("picture", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        window.setBody("<p>x<img src=\"" + picture.toURI() + "\">y</p>");
        final JTextComponent pane = (JTextComponent) window.bean.getTextPane();
        clickImage(pane, 1);
        BeanWindow.waitFor(() -> BeanWindow.onEdt(() -> pane.getSelectionEnd() - pane.getSelectionStart() == 1
                && BeanWindow.find(pane, InlineToolbarPanel.class).isVisible()));
        // Hidden right after it is shown, before the show has run, the toolbar stays hidden.
        final InlineToolbarPanel bar = BeanWindow.onEdt(() -> BeanWindow.find(pane, InlineToolbarPanel.class));
        BeanWindow.onEdt(() -> { bar.hideToolbar(); return null; });
        BeanWindow.onEdt(() -> { bar.showToolbar(); bar.hideToolbar(); return null; });
        assertFalse(BeanWindow.onEdt(() -> bar.isVisible()));
        BeanWindow.onEdt(() -> { bar.showToolbar(); return null; });
        // The image's inline toolbar shows on the pane, drawn as a capsule, and rotates the image.
        final AbstractButton rotate = BeanWindow.onEdt(() -> {
            pane.paint(new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            return BeanWindow.buttons(BeanWindow.find(pane, InlineToolbarPanel.class)).get(0);
        });
        BeanWindow.onEdt(() -> {
            rotate.doClick();
            return null;
        });
        BeanWindow.waitFor(() -> !window.body().contains(picture.getName()));
    }

    /** A double-click on an equation opens the equation editor on its MathML. */
    @Test
    void doubleClickEditsTheEquation() throws Exception {
        window = BeanWindow.open("<mediaSettings><mathml createEquationImage=\"true\"/></mediaSettings>");
        final File picture = File.createTempFile("equation", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        window.setBody("<p>x<img src=\"" + picture.toURI() + "\" mathml=\"%3Cmath%3E%3Cmi%3Ee%3C%2Fmi%3E%3C%2Fmath%3E\">y</p>");
        // Edit equation is offered on an equation only, not in the text.
        assertFalse(BeanWindow.onEdt(() -> window.bean.getAction("editequation").isEnabled()));
        clickImage((JTextComponent) window.bean.getTextPane(), 2);
        final StyleEditorDialog editor = BeanWindow.window(StyleEditorDialog.class);
        BeanWindow.onEdt(() -> {
            assertEquals("<math><mi>e</mi></math>", editor.getFormattedMathML(0, 0, 0, null, 0));
            editor.setMathML("<math><mi>f</mi></math>");
            BeanWindow.click(editor, "OK");
            return null;
        });
        BeanWindow.waitFor(() -> window.body().contains("mathml=\"%3Cmath%3E%3Cmi%3Ef%3C/mi%3E%3C/math%3E\""));
    }

    /**
     * The space after an object or applet at a paragraph's start stays, as does the applet's end tag;
     * object properties are not offered for a selection that only starts at the object.
     */
    @Test
    void theSpaceAfterAnObjectStays() throws Exception {
        window = BeanWindow.open("");
        window.setBody("<p><object data=\"a.swf\"></object> b</p>");
        assertEquals("<p><object data=\"a.swf\"></object> b</p>", window.body());
        window.setBody("<p><applet code=\"X.class\"></applet> b</p>");
        assertEquals("<p><applet code=\"X.class\"></applet> b</p>", window.body());
        window.setBody("<p>a<object data=\"a.swf\"></object>b</p>");
        final JTextComponent pane = (JTextComponent) window.bean.getTextPane();
        final Action properties = BeanWindow.onEdt(() -> window.bean.getAction("propobject"));
        BeanWindow.onEdt(() -> {
            pane.select(2, 3);
            return null;
        });
        BeanWindow.waitFor(() -> BeanWindow.onEdt(properties::isEnabled));
        BeanWindow.onEdt(() -> {
            pane.setCaretPosition(4);
            pane.moveCaretPosition(2);
            return null;
        });
        BeanWindow.waitFor(() -> BeanWindow.onEdt(() -> !properties.isEnabled()));
    }

    /** The height, colour and alignment the rule's properties dialog writes are drawn. */
    @Test
    void ruleIsDrawnWithItsStyle() throws Exception {
        window = BeanWindow.open("");
        window.setBody("<p>a</p><hr width=\"50%\" style=\"height: 6px; color: #ff0000; text-align: right\"><p>b</p>");
        final BufferedImage image = BeanWindow.onEdt(() -> {
            final JComponent pane = (JComponent) window.bean.getTextPane();
            final BufferedImage shot = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
            pane.paint(shot.getGraphics());
            return shot;
        });
        int redRows = 0;
        int column = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xffffff) == 0xff0000) {
                    redRows++;
                    column = x;
                    break;
                }
            }
        }
        assertEquals(6, redRows);
        assertTrue(column > image.getWidth() / 3, "the rule starts at " + column);
    }

    /** Presses, releases and clicks inside the document's image or object (after "x"), count times. */
    private static void clickImage(final JTextComponent pane, final int count) throws Exception {
        final Rectangle image = BeanWindow.onEdt(new Callable<Rectangle>() {
            public Rectangle call() throws Exception {
                final String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                return ((EditLivePane) pane).getElementShape(((EditLivePane) pane).getLorvoriaDocument()
                        .getCharacterElement(text.indexOf('x') + 1)).getBounds();
            }
        });
        // Later, as a double-click opens a modal dialog.
        SwingUtilities.invokeLater(() -> {
            for (int n = 1; n <= count; n++) {
                for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
                            ? InputEvent.BUTTON1_DOWN_MASK : 0, image.x + image.width / 3, image.y + image.height / 3, n, false, MouseEvent.BUTTON1));
                }
            }
        });
    }
}
