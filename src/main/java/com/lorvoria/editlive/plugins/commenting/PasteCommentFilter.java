/*
 * Keeps comment styling current: reloadComments finds every comment element through the shared
 * CommentRangeManager and restyles it. It runs directly when the pane fires a "document" property
 * change, matched case-insensitively. After filterIn sees pasted contents it runs later through
 * Dispatch.runLater, and the contents pass through unchanged.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.PasteFilter;

import app.editor.ThunkAction;
import app.editor.Dispatch;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public final class PasteCommentFilter implements PasteFilter, PropertyChangeListener {

	final CommentRangeManager commentManager;

	public PasteCommentFilter(final CommentRangeManager commentManager) {

		this.commentManager = commentManager;
	}

	public void propertyChange(final PropertyChangeEvent evt) {

		final String property = evt.getPropertyName();
		if ("document".equalsIgnoreCase(property)) {
			reloadComments();
		}
	}

	public String filterIn(final String contents) {

		scheduleReload();
		return contents;
	}

	public void scheduleReload() {

		Dispatch.runLater(new ThunkAction() {

			@Override
			public void run() {

				reloadComments();
			}
		});
	}

	void reloadComments() {

		// Finding and restyling go into one task passed to Dispatch.awaitValue, so the element
		// list is never kept between calls.
		Dispatch.awaitValue(new ThunkAction() {

			@Override
			public void run() {

				final List commentElements = commentManager.findCommentElements();

				// restyle every comment element in the document
				commentManager.restyleElements(commentElements);
			}
		});
	}
}
