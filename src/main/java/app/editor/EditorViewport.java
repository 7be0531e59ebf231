package app.editor;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JViewport;

import com.lorvoria.editlive.common.EditorController;

/**
 * The viewport of the design view: when the editor's zoom level changes, the document it shows is
 * laid out and painted again at the new size.
 */
public final class EditorViewport extends JViewport {

    private EditorViewport() {
    }

    public static EditorViewport create(EditorController controller) {
        final EditorViewport viewport = new EditorViewport();
        // The controller keeps this listener, and through it the viewport. The level itself is not
        // read.
        controller.zoomListeners.add(new ValueConsumer<Integer>() {
            @Override
            public void accept(Integer level) {
                Component view = viewport.getView();
                // Only a JComponent view can be revalidated, that is, laid out again.
                if (view instanceof JComponent) {
                    ((JComponent) view).revalidate();
                }
                // Repaints even when the view is null or not a JComponent.
                viewport.repaint();
            }
        });
        return viewport;
    }
}
