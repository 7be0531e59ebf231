/*
 * Builds embed options from the host's pane and config, maps them to string form, and subscribes
 * the host's fallback to the result.
 */
package app.editor;

final class EmbedRenderTask extends ThunkAction {
	private EmbedRenderAction action;

	EmbedRenderTask(EmbedRenderAction action) {
		this.action = action;
	}

	@Override
	public final void run() {
		final Fallback<Object, String> fallback = action.editor.getFallback();

		MultimediaEmbedder.createEmbedOptions(action.editor.getPane(), action.controller.getConfig())
				.map(EitherOfFour.asString)
				.subscribe(fallback);
	}
}
