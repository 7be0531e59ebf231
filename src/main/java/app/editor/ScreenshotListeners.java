/*
 * Creates a listener that answers "setBackgroundMode" events with a screenshot. It paints the
 * component into an image of its current size, PNG-encodes and Base64-encodes the image, and
 * broadcasts a CALL_JAVASCRIPT event. That event's function call carries the payload fields, the
 * encoded image and the image size. Both thunks are read on each matching event, not when the
 * listener is created.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public final class ScreenshotListeners {
    public static EventListener createBackgroundModeListener(final Thunk<? extends Component> componentThunk, final Thunk<EditorEventBroadcaster> broadcasterThunk) {
        return new EventListener() {
            public final void raiseEvent(final TextEvent textEvent) {
                // Events with no extra string, or one with any other prefix, are left unhandled
                // for other listeners.
                boolean sendResponse = textEvent.getExtraString() != null && textEvent.getExtraString().startsWith("setBackgroundMode");
                if (sendResponse) {
                    Component component = componentThunk.get();
                    EditorEventBroadcaster broadcaster = broadcasterThunk.get();
                    EventPayload eventPayload = EventPayload.parse(textEvent.getExtraString());
                    // The BufferedImage constructor throws IllegalArgumentException for zero width
                    // or height, so the component must already be laid out with a non-zero size.
                    BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
                    component.paint(image.getGraphics());
                    char[] base64 = java.util.Base64.getEncoder().encodeToString(ImageUtils.encodeImage((RenderedImage) image, "png")).toCharArray();
                    String payload = new String(base64);


                    broadcaster.broadcastEvent(EventFactory.create(TextEvent.CALL_JAVASCRIPT, FunctionCalls.createFunctionCall(eventPayload.first, eventPayload.second, payload, Integer.valueOf(image.getWidth()), Integer.valueOf(image.getHeight()), eventPayload.third)));
                    textEvent.setHandled(true);
                }
            }
        };
    }
}
