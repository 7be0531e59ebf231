/*
 * Turns a DOM node's name and data attributes into a Pair, giving empty unless both attributes
 * exist and have values, so getHttpDataPairs can drop incomplete nodes.
 */
package com.lorvoria.editlive.java2.config;

import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.Pair;

import org.w3c.dom.Node;

final class HttpDataPairMapper implements Mapper<Node, Maybe<Pair<String, String>>> {
    @Override
    public Maybe<Pair<String, String>> apply(final Node node) {
        final Maybe<String> name = attributeValue(node, "name");
        final Maybe<String> data = attributeValue(node, "data");
        return name.zipPair(data);
    }

    private static Maybe<String> attributeValue(Node node, String name) {
        // A missing attribute and an attribute with a null value both give empty.
        final Node item = node.getAttributes().getNamedItem(name);
        return item == null
                ? Maybe.<String>empty()
                : Maybe.ofNullable(item.getNodeValue());
    }
}
