package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.ELJBean;

import java.text.DateFormat;
import java.util.Date;

/**
 * Container for all the data relating a comment.
 */
public final class CommentData implements Comparable {

	/** The author's name. */
	private final String _author;

        /** Time that the comment was created */
        private Date _timestamp;

	/** The comment text. */
	private final String _comment;

	/**
	 * Create and initialise a new comment data object.
	 */
	public CommentData(final String author, final Date timestamp, final String comment) {

		this._author = author;
		this._timestamp = timestamp;
		this._comment = comment;

		// Make sure we have a sane timestamp for this comment. Use the current time as
		// a fallback.
		if (_timestamp == null) {

			// A null timestamp is replaced by the creation time, so _timestamp is never null
			// afterwards and hashCode and compareTo cannot hit a null.
			_timestamp = new Date();
		}
	}

	/**
	 * Get the author of this comment.
	 */
	public String getAuthor() {

		return _author;
	}

	/**
	 * Get the date of this comment, in a human readable format suitable for display
	 * in a tooltip etc.
	 */
	public String getDisplayDate() {


			// Only English gets the "time on date" form built below; every other language uses
			// DateUtils' readable date.
			if(!"en".equals(ELJBean.getGlobalLocale().getLanguage())) return DateUtils.getReadableDate(_timestamp);

			DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT, ELJBean.getGlobalLocale());
			String format = time.format(_timestamp);
			String concat = "on";

			// With a short time and a long date, giving for example "3:05 PM on March 4, 2021" in
			// US English.
			return (format + " " + concat + " " + DateFormat.getDateInstance(DateFormat.LONG, ELJBean.getGlobalLocale()).format(_timestamp).toString());
	}

	/**
	 * Get the date of this comment, in the format used to serialise comment data
	 * into xml.
	 */
	public String getXmlDate() {

		return DateUtils.getXMLDate(_timestamp);
	}

	/**
	 *  Get the actual contents of this comment
	 */
	public String getComment() {

		return _comment;
	}

	/**
	 * Generates a hash for to be used when doing hashCode lookups.
	 */
	@Override
	public int hashCode() {

		// Hashes on the timestamp alone; equals also compares author and text, so objects that are
		// equal always share a hash code.
		return _timestamp.hashCode();
	}

	/**
	 * Tests for equality in this object.
	 */
	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {

			return true;

		} else if (obj == null) {

			return false;

		} else if (getClass() != obj.getClass()) {

			return false;

		} else {

			final CommentData other = (CommentData) obj;

			if (_author == null) {

				if (other._author != null) {

					return false;
				}

			} else if (!this._author.equals(other._author)) {

				return false;
			}

			if (_comment == null) {

				if (other._comment != null) {

					return false;
				}

			} else if (!this._comment.equals(other._comment)) {

				return false;
			}

			// Never true after construction, because the constructor always fills in a timestamp.
			if (_timestamp == null) {

				if (other._timestamp != null) {

					return false;
				}

			} else if (!this._timestamp.equals(other._timestamp)) {

				return false;
			}
		}

		return true;
	}

	public String toString() {

		return new StringBuilder("CommentData [_author=").append(_author).
								   append(", _comment=").append(_comment).
								   append(", _timestamp=").append(_timestamp).
								   append("]").
								   toString();
	}

	public int compareTo(final Object o) {

		// The cast happens before the null check, so a null argument gets to the null check, but
		// any other type throws ClassCastException.
		final CommentData other = (CommentData) o;

		if (other == null) {

			return 1;

		} else {

			// Ordered by creation time only, so two different comments with the same timestamp
			// compare as 0.
			return _timestamp.compareTo(other._timestamp);
		}
	}
}
