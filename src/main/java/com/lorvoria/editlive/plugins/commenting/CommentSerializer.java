/*
 * Converts between lists of comments and the JSON text stored in an element's HTML data attribute.
 * parseComments turns a JSON array into CommentData objects by URL-decoding the author and text
 * and parsing the time. toAttributeSet goes the other way through buildComments, URL-encoding the
 * same fields under the same "author", "text" and "time" keys, so the output of one can be read
 * back by the other.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.date.DateUtils;

import app.editor.JsonParsing;
import app.editor.UrlEncoder;
import app.editor.Encodings;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Comment serializer.
 */
public final class CommentSerializer {

	/**
	 * Matches a backslash followed by a slash, the form json-simple gives "/" in toJSONString;
	 * toAttributeSet turns "a\/b" back into "a/b" before storing it.
	 */
	private static final Pattern escapedSlashPattern = Pattern.compile("\\\\/");

	public static final Charset charset = Encodings.DEFAULT_CHARSET;

        public static List<CommentData> parseComments(final String data) {

                final List<CommentData> comments = new ArrayList<CommentData>();

                // Parse the comments from the data attribute and decode each field.
		final JSONArray annotations = JsonParsing.parseArrayOrEmpty(data, "Unable to parse comments attribute into JSON. No comments will be displayed.");

		// Each array element is cast to JSONObject and each field to String, so an element or
		// field of any other type throws ClassCastException instead of being skipped.
		for (final JSONObject annotation: (Iterable<JSONObject>) annotations) {

			final String author = UrlEncoder.decode((String) annotation.get("author"), charset, false);
			final String comment = UrlEncoder.decode((String) annotation.get("text"), charset, false);
			// If the parsed time comes back null, the CommentData constructor falls back to the
			// current time.
			final Date timestamp = DateUtils.parseXMLDate((String) annotation.get("time"));

			comments.add(new CommentData(author, timestamp, comment));
		}

                return comments;
        }

        /**
	 * Build the serialised form of the specified set of comment data.
	 *
	 * @param comments Set of comment data to be serialised.
	 */
	private static JSONArray buildComments(final List<CommentData> comments) {

		final JSONArray annotations = new JSONArray();

		for (final CommentData comment : comments) {

			final JSONObject annotation = new JSONObject();

			annotation.put("author", UrlEncoder.encodeString(comment.getAuthor(), charset));
			annotation.put("time", comment.getXmlDate());
			annotation.put("text", UrlEncoder.encodeString(comment.getComment(), charset));

			annotations.add(annotation);
		}

                return annotations;
	}

        public static AttributeSet toAttributeSet(List<CommentData> commentData) {

                final MutableAttributeSet toAttributes = new SimpleAttributeSet();

		// The JSON is rebuilt from the list on every call, and the data attribute is the only
		// attribute put on the returned set.
		final JSONArray annotations = buildComments(commentData);
		final String dataAttribute = annotations.toJSONString();

		// Store the serialised comments in the data attribute, with escaped slashes restored.
		toAttributes.addAttribute(HTML.Attribute.DATA, escapedSlashPattern.matcher(dataAttribute).replaceAll("/"));

                return toAttributes;
        }
}
