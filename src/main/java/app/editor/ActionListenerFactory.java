/*
 * Creates an event listener that answers the two media dialog commands by passing one of two
 * action objects to the host's schedule method. Both actions are built once per call and reused
 * for every event this listener receives.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.host.EditorHost;

public final class ActionListenerFactory {
	public static EventListener createListener(final EditorHost host, final EditorController controller) {
		final CustomTagAction customTagAction = new CustomTagAction(controller, host);
		final EmbedRenderAction embedRenderAction = new EmbedRenderAction(controller, host);

		return new EventListener() {
			@Override
			public final void raiseEvent(TextEvent ev) {
				switch (ev.getActionCommand()) {
				case TextEvent.INSERT_MEDIA_DIALOG:
					host.schedule(embedRenderAction);
					// Only the two matched commands mark the event handled; any other command
					// leaves it untouched.
					ev.setHandled(true);
					break;

				case TextEvent.EDIT_MEDIA_DIALOG:
					host.schedule(customTagAction);
					ev.setHandled(true);
					break;
				}
			}
		};
	}
}
