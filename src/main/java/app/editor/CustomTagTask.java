/*
 * Collects the embed elements reachable from the caret's first element and feeds each one through
 * MultimediaEmbedder. The string form of each result goes to the host's element consumer, bound to
 * that same element.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.host.EditorHost;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.Element;

final class CustomTagTask extends ThunkAction {
	private CustomTagAction action;

	CustomTagTask(final CustomTagAction action) {
		this.action = action;
	}

	@Override
	public final void run() {
		final EditLivePane pane = action.editor.getPane();
		final EditorCaret caret = pane.getLorvoriaCaret();

		// A LinkedHashSet drops elements that several tree nodes map to, while keeping first-seen
		// order.
		final Set<Element> embeds = new LinkedHashSet<Element>();
		for (final ElementTreeIterator elements = new ElementTreeIterator(caret.getFirstElement()); elements.hasNext();) {
			for (final Element embed : EmbedElements.embedParentMapper.apply(elements.next())) {
				embeds.add(embed);
			}
		}
		for (Element element : embeds) {
			final Map customTags = action.controller.getTagController().getCustomTags();

			final ConfigSettings config = action.controller.getConfig();
			final BiMapper tagParser = TagParserFactory.createParser(
					config,
					action.controller.getEffectiveCharset(),
					customTags
			);

			final EditorHost host = action.editor;

			// Partials.bindConsumerThunk pairs the consumer with this element, so each
			// subscription delivers to its own element.
			MultimediaEmbedder.createFromElement(pane, config.getMediaServices(), element, tagParser)
					.map(EitherOfFour.asString)
					.subscribe(Partials.bindConsumerThunk(host.getElementConsumer(), element));
		}
	}
}
