/*
 * Shows an inline toolbar by adding a fixed component to a container and hides it by removing it.
 * Each step runs on the event queue and is followed by revalidate and repaint so the layout
 * updates. No positioning is done, so updateBounds and repositionAtCurrentPoint are empty, and
 * visibility means the toolbar has a parent.
 */
package app.editor;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;

import javax.swing.JComponent;
import javax.swing.text.Element;

public final class SwingInlineToolbar implements InlineToolbar {

    private final JComponent container;
    private final JComponent toolbar;

    public static SwingInlineToolbar create(final JComponent container, final JComponent toolbar) {
        return new SwingInlineToolbar(container, toolbar);
    }

    private SwingInlineToolbar(final JComponent container, final JComponent toolbar) {
        this.container = container;
        this.toolbar = toolbar;
    }

    @Override
    public void updateBounds(final Element element) {
    }

    @Override
    public void repositionAtCurrentPoint() {
    }

    @Override
    public void hideToolbar() {
        Dispatch.runLater(new ThunkAction() {
            @Override
            public void run() {
                container.remove(toolbar);
                container.revalidate();
                container.repaint();
            }
        });
    }

    @Override
    public void showToolbar() {
        Dispatch.runLater(new ThunkAction() {
            @Override
            public void run() {
                // AWT's add first removes the component from any previous parent, so repeated
                // shows do not add it twice.
                container.add(toolbar);
                container.revalidate();
                container.repaint();
            }
        });
    }

    @Override
    public boolean isVisible() {
        // Reflects only adds and removes that have already run, so this can still be false right
        // after showToolbar returns.
        return toolbar.getParent() != null;
    }
}
