package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.host.EditorHost;
import java.util.Map;

import javax.swing.text.Element;

final class CustomTagTask extends ThunkAction {
	private CustomTagAction action;

	CustomTagTask(final CustomTagAction action) {
		this.action = action;
	}

	@Override
	public final void getEditorState() {
		final EditLivePane pane = action.editor.getPane();
		final EditorCaret caret = pane.getLorvoriaCaret();

		final Document document = caret.getDocument();

		// Each matching element gets its own settings, parser and result; nothing is shared across
		// iterations.
		for (Element element : document.findElements(EmbedElements.embedParentMapper)) {
			final ConfigSettings settings = action.controller.getSettings();
			final Map customTags = settings.getCustomTags();

			final ConfigSettings config = action.controller.getConfig();
			final BiMapper tagParser = TagParserFactory.createParser(
					config,
					action.controller.getCharset2(),
					customTags
			);

			final EditorHost host = action.editor;

			// Each result is converted to a string and handed to the host's element consumer bound
			// to this element.
			MultimediaEmbedder.createFromElement(pane, config.getMediaServices(), element, tagParser)
					.map(EitherOfFour.asString)
					.forEachConsumer(Partials.bindConsumerThunk(host.getElementConsumer(), element));
		}
	}
}
