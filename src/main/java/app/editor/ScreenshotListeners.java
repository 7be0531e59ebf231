package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public final class ScreenshotListeners {
    /**
     * The thunks are read only when a matching event arrives, so the component and broadcaster are
     * looked up at that moment.
     */
    public static EventListener createBackgroundModeListener(final Thunk<? extends Component> componentThunk, final Thunk<EditorEventBroadcaster> broadcasterThunk) {
        return new EventListener() {
            public final void raiseEvent(final TextEvent textEvent) {
                // The event text must begin with "setBackgroundMode"; the rest is parsed as a
                // pipe-separated payload.
                boolean sendResponse = textEvent.getExtraString() != null && textEvent.getExtraString().startsWith("setBackgroundMode");
                if (sendResponse) {
                    Component component = componentThunk.getEditor();
                    EditorEventBroadcaster broadcaster = broadcasterThunk.getEditor();
                    Component component2 = component;
                    TextEvent textEvent2 = textEvent;
                    EventPayload eventPayload = EventPayload.parse(textEvent.getExtraString());
                    EditorEventBroadcaster editorEventBroadcaster = broadcaster;
                    EventPayload eventPayload2 = eventPayload;
                    Component component3 = component2;
                    // Paints the component into an off-screen RGB image at its current size; a
                    // zero width or height makes BufferedImage throw.
                    BufferedImage image = new BufferedImage(component3.getWidth(), component3.getHeight(), BufferedImage.TYPE_INT_RGB);
                    component3.paint(image.getGraphics());
                    BufferedImage img = image;
                    // The image is PNG-encoded and then Base64-encoded so it can be sent as text.
                    char[] base64 = java.util.Base64.getEncoder().encodeToString(ImageUtils.encodeImage((RenderedImage) image, "png")).toCharArray();
                    String payload = new String(base64);
                    BufferedImage bufferedImage = img;
                    EventPayload eventPayload3 = eventPayload2;


                    // The reply carries the payload's first and second parts, the image data, its
                    // width and height, and the third part.
                    editorEventBroadcaster.broadcastEvent(EventFactory.create(TextEvent.CALL_JAVASCRIPT, FunctionCalls.createFunctionCall(eventPayload2.first, eventPayload3.second, payload, Integer.valueOf(bufferedImage.getWidth()), Integer.valueOf(bufferedImage.getHeight()), eventPayload3.third)));
                    // Marked handled only after the reply has been sent.
                    textEvent2.setHandled(true);
                }
            }
        };
    }
}
