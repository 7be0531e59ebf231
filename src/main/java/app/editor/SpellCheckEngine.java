package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationEvent;
import com.lorvoria.editlive.java2.editor.operation.OperationListener;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.spelling.DictionaryChangedListener;
import com.lorvoria.editlive.spelling.SpellChecker;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;

/**
 * Background spell checker for one text component at a time. It listens to document, caret, focus
 * and operation events, queues the changed ranges for a background task and keeps one highlight
 * per misspelt word. Scheduling does nothing useful until install has set a component.
 */
public class SpellCheckEngine implements OperationListener,
		FocusListener, CaretListener, DocumentListener {

	static final Log log = LogFactory.getLog(SpellCheckEngine.class);

	// whether background checking runs on edits and rechecks
	private boolean checkingEnabled;

	/**
	 * Ranges waiting for recheckTask. A TreeSet without a comparator, so TextRange must be
	 * Comparable. scheduleCheck edits it under its own monitor and merges overlapping ranges
	 * before adding.
	 */
	private final Set<TextRange> pendingRanges = new TreeSet<TextRange>();

	/**
	 * One shared task, posted after every scheduled check; it drains pendingRanges.
	 */
	private final ThunkAction recheckTask;

	protected JTextComponent component;
	
	/**
	 * Caret offset before the latest move. Caret and focus handling check the two characters
	 * around it, so the word the caret just left gets checked.
	 */
	private int lastCaretPosition;

	/**
	 * Current misspellings, read and changed under this engine's monitor.
	 */
	protected final List<MisspeltWord> highlights = new ArrayList<MisspeltWord>();

	protected final Highlighter.HighlightPainter painter = new SpellingHighlightPainter();

	private SpellChecker spellChecker;

	private final IgnoredWordList wordAdder;

	protected final com.lorvoria.editlive.common.EditorController host;
	
	private final OperationManager operationManager;
	
	private final Mapper<String, Tokenizer> wordFilter;
	
	private final EditorEventBroadcaster eventBroadcaster;

	/**
	 * Creates a new <code>SpellCheckEngine</code> instance.
	 * 
	 * @param spellChecker
	 *            a <code>SpellChecker</code> value
	 * @param exclusionList
	 *            an <code>IgnoredWordList</code> value
	 * @param host
	 *            the host that receives words from the spelling menu
	 */
	private SpellCheckEngine(final SpellChecker spellChecker, final IgnoredWordList exclusionList,
			final com.lorvoria.editlive.common.EditorController host, final OperationManager operationManager, 
			final boolean enableCaretLock, final EditorEventBroadcaster eventBroadcaster,
			final Mapper<String, Tokenizer> wordFilter) {
		this.wordAdder = exclusionList;
		this.host = host;
		this.eventBroadcaster = eventBroadcaster;
		this.operationManager = operationManager;
		this.wordFilter = wordFilter;;
		// Registered here and removed only by detach.
		operationManager.addOperationChangeListener(this);
		this.spellChecker = spellChecker;
		this.spellChecker.addDictionaryChangedListener(dictionaryListener);
		checkingEnabled = enableCaretLock;
		// Built once and given the same pendingRanges set that scheduleCheck fills.
		this.recheckTask = SpellCheckTask.createTask(this, pendingRanges, wordFilter);
	}
	
	public static SpellCheckEngine create(
			final SpellChecker spellChecker, final IgnoredWordList exclusionList,
			final com.lorvoria.editlive.common.EditorController host, final OperationManager operationManager, 
			final boolean enableCaretLock, final EditorEventBroadcaster eventBroadcaster,
			final Mapper<String, Tokenizer> wordFilter) 
	{
		return new SpellCheckEngine(spellChecker, exclusionList, host, operationManager, enableCaretLock, eventBroadcaster, wordFilter);
	}

	/**
	 * Adds myself as all the required listeners to the passed component.
	 * 
	 * <p>
	 * This method is intended to be called by any UI code using this spell checker to register all the necessary listeners.
	 * </p>
	 * 
	 * @param component
	 *            the component to attach myself to.
	 */
	public final void install(final JTextComponent component) {
		// Only one component is tracked; installing on a second one replaces the reference but
		// leaves the listeners on the first.
		this.component = component;
		component.getDocument().addDocumentListener(this);
		component.addCaretListener(this);
		component.addFocusListener(this);
	}

	/**
	 * removes myself as all the required listeners from the passed component.
	 * 
	 * <p>
	 * This method is intended to be called when any UI code that uses me no longer requires the spell checking functionality.
	 * </p>
	 * 
	 * @param component
	 *            the component to detach myself from.
	 */
	public final void uninstall(final JTextComponent component) {
		component.getDocument().removeDocumentListener(this);
		component.removeCaretListener(this);
		component.removeFocusListener(this);

		// With no component, operation events are ignored and recheckDocument returns at once.
		this.component = null;
	}

	/**
	 * clears all the spelling mistakes. The document or the style information relevant to the document is unchanged by this function.
	 */
	public final synchronized void clearHighlights() {
		// removeHighlightOnEventThread may remove the painted highlight later, but the list itself is emptied
		// straight away.
		for (Iterator iter = highlights.iterator(); iter.hasNext();) {
			final MisspeltWord word = (MisspeltWord) iter.next();

			word.removeHighlightOnEventThread();
		}

		highlights.clear();
	}

	public void focusGained(final FocusEvent event) {
		// Several components may share this engine; the one gaining focus becomes the current one.
		component = (JTextComponent) event.getComponent();
		lastCaretPosition = component.getCaretPosition();
	}

	public void focusLost(final FocusEvent event) {
		if (checkingEnabled) {
			if (component != null) {
				// Forced check of the two characters around the last caret spot, so the word being
				// typed is not left unchecked when focus leaves.
				scheduleCheck(lastCaretPosition - 1, 2, true);
			}
		}
	}

	/**
	 * Adds a highlight for spelling at offset. If a highlight already covers offset, that one is
	 * moved and resized instead, so one offset never carries two highlights.
	 */
	public final synchronized void addMisspelling(final String spelling, final int offset) {
		Dispatch.awaitValue(new ThunkAction() {
			public void run()
			{
				try {
					for (final MisspeltWord word : highlights) {
						// Coverage is half-open: a word at 10 with length 4 matches offsets 10 to
						// 13.
						if ((offset >= word.getStart()) && (offset < (word.getStart() + word.getCurrentLength()))) {
							word.setStart(offset);
							word.setLength(spelling.length());
	
							return;
	                     }
	                 }
					
					try {
						final MisspeltWord newWord = new MisspeltWord(spelling, offset);
						highlights.add(newWord);	
					}
					catch (OutOfMemoryError e) {
						// Running out of memory stops the whole checker instead of keeping a
						// partial list.
						handleOutOfMemory();
	                }
			    } catch (BadLocationException ble) {
					log.debug("An error occurred while adding a highlight.");
				}
			}
		});
	}

	/**
	 * adds all the spelling options to the passed menu at the passed coordinates for the misspelt word at that location on the passed
	 * component.
	 * 
	 * <p>
	 * It doesn't completely populate the menu, it appends all the spelling option items to specific position in the menu telling you where
	 * you can find your added entries so that you can add your own in and around that section.
	 * </p>
	 * 
	 * @param component
	 *            a <code>JTextComponent</code> value, the component mouse coords are relative to.
	 * @param menu
	 *            an <code>JPopupMenu</code> value, the menu to append entries to.
	 * @param x
	 *            an <code>int</code> value, the x position in component coordinates to check for a misspelt word
	 * @param y
	 *            an <code>int</code> value, the y position in component coordinates to check for a misspelt word
	 * @return a <code>boolean</code> value, true iff you can find any entries added to the passed menu.
	 */
	public final boolean populateMenu(final JTextComponent component, final JPopupMenu menu, final int x, final int y, final String addWordText,
			final String changeAuthorText, final String noSuggestionsText) {
		// The mouse point becomes the document offset nearest to it.
		final int startIdx = component.getUI().viewToModel(component, new Point(x, y));
		final StringBuffer spelling = new StringBuffer();
		int wordStartIdx = SpellWordFinder.findWordStart(component.getDocument(), startIdx, spelling, wordFilter);

		// A negative start means no word at the click, and the menu is left as it was.
		if (wordStartIdx < 0) {
			return false;
		}

		// ctr is the insert index, so the spell-check entries sit in order at the top of the menu,
		// ahead of items already there.
		int ctr = 0;
		final List<String> words = spellChecker.suggest(spelling.toString());
		/*
		 * If there are no corrections available for this word, show a disabled placeholder entry instead.
		 */

		if (words.isEmpty()) {
			if (noSuggestionsText != null) {
				final LorvoriaAction action = new LorvoriaAction(noSuggestionsText);
				action.putValue("showwhendisabled", true);
				
				final JMenuItem separator = ComponentFactory.newMenuItem(action);
				separator.setEnabled(false);
				addMenuItem(menu, ctr, separator);
				ctr++;
				addSeparator(menu, ctr);
				ctr++;
			}
		} else {
			/* Now cut the suggestion list down to six elements */

			Iterator iter = (words.size() > 6 ? words.subList(0, 6) : words).iterator();

			while (iter.hasNext()) {
				final String str = (String) iter.next();
				final JMenuItem mi = ComponentFactory.newMenuItem(new ReplaceWordAction(str, wordStartIdx, spelling.length()));
				addMenuItem(menu, ctr, mi);
				ctr++;
			}
			addSeparator(menu, ctr);
			ctr++;
		}
		
		if (addWordText != null) {
			// The word passed on comes from wordAt, which runs it through
			// operationManager.excludeRemovedWords, not from the raw spelling used for
			// suggestions.
			final JMenuItem entry = ComponentFactory.newMenuItem(new AddWordAction(addWordText, wordAt(component, startIdx)));
			addMenuItem(menu, ctr, entry);
			ctr++;
		}

		if (changeAuthorText != null) {
			final JMenuItem entry = ComponentFactory.newMenuItem(new SpellMenuAction(changeAuthorText, wordAt(component, startIdx)));
			addMenuItem(menu, ctr, entry);
			ctr++;
			addMenuItem(menu, ctr, new JPopupMenu.Separator());
		}

		return true;
	}

	/**
	 * adds a <code>JPopupMenu.Separator</code> to <code>menu</code> 's model at position <code>pos</code>
	 * 
	 * @param menu
	 *            the menu to add the separator to.
	 * @param pos
	 *            the position in the menu to add the separator to.
	 */
	private static void addSeparator(final JPopupMenu menu, final int pos) {
		addMenuItem(menu, pos, new JPopupMenu.Separator());
	}

	/**
	 * adds <code>component</code> into <code>menu</code> 's model at position <code>pos</code>.
	 * 
	 * @param menu
	 *            the menu to add the component to.
	 * @param pos
	 *            the position in the menu to add the component to.
	 * @param component
	 *            the component to add to the menu.
	 */
	private static void addMenuItem(final JPopupMenu menu, final int pos, final JComponent component) {
		/* Mark the entry as created by the spell checker */
		component.putClientProperty("spellCheckEntry", "true");
		ComponentFactory.applyOrientation(component);
		// Inserting at pos rather than appending keeps these entries ahead of the caller's own
		// items.
		menu.add(component, pos);
	}

	/**
	 * y is a document offset, not a screen coordinate.
	 */
	private String wordAt(final JTextComponent component, final int y) {
		int startIdx;
		final StringBuffer buf = new StringBuffer();
		startIdx = SpellWordFinder.findWordStart(component.getDocument(), y, buf, wordFilter);
		return operationManager.excludeRemovedWords(startIdx, buf.toString());
	}

	/**
	 * checks if there is a spelling mistake in <code>component</code> at <code>point</code>
	 * 
	 * @param component
	 *            a <code>JComponent</code> to test for a spelling mistake at <code>point</code>, a value of null will return false
	 * @param point
	 *            a <code>Point</code> value relative to <code>component</code>
	 * @return a <code>boolean</code> value, true if there was a spelling mistake at <code>point</code> in <code>component</code>
	 */
	public final boolean hasErrorAt(final JTextComponent component, final Point point) {
		if (component == null) {
			return false;
		}
		
		// A point counts as an error when some highlight covers the offset under it.
		final int y = component.getUI().viewToModel(component, point);

		return highlightAt(y, y) != null;
	}

	/**
	 * rechecks the spelling on the document.
	 */
	public final void recheckDocument() {
		// Nothing is done while checking is disabled or while there is no installed component with
		// a caret.
		if (!(checkingEnabled && component != null && component.getCaret() != null)) {
			return;
		}
		log.debug("Rechecking complete document");
		
		final JTextComponent component = this.component;

		if (checkingEnabled && component != null) {
			
			final Caret caret = component.getCaret();
			if (caret == null) {
				return;
			}
			
			// lastCaretPosition is set to the current dot during the pass and restored afterwards,
			// so caret tracking is left as it was before the recheck.
			final int steadyCaretPos = lastCaretPosition;
			lastCaretPosition = caret.getDot();
			
			// A full pass starts from no highlights, so there are no previous highlights to
			// compare against.
			clearHighlights();
			try {
				final Document document = component.getDocument();
				final String text = document.getText(0, document.getLength());
				final List previousHighlights = Collections.emptyList();

				String textToCheck = text;
				int baseOffset = 0;
				try {
					// An empty result, meaning the 10000 cap was hit, goes to overflowHandler,
					// which stops checking.
					collectMisspellings(textToCheck, baseOffset)
						.consume(new MisspellingCollector(this, previousHighlights), overflowHandler);
				}
				catch (OutOfMemoryError e) {
					handleOutOfMemory();
				}
			} 
			catch (BadLocationException e) {
				log.error("Failed to recheck component text.", e);
			}
			
			lastCaretPosition = steadyCaretPos;
			
			log.debug("Document Check complete, found " + highlights.size() + " spelling errors");
		} else {
			log.debug("Recheck document requested, but skipped as spell check is disabled.");
		}
	}

	/**
	 * internal method, DO NOT CALL.
	 * 
	 * @param charactersToCheck
	 *            the document text to check for spelling mistakes.
	 * @param baseOffset
	 *            an <code>int</code> value, offset added to each mistake's start index incase charactersToCheck isn't a substring starting
	 *            from zero in the document.
	 * @return the mistakes found, or nothing once 10000 highlights are reached
	 */
	private Maybe<List<TextSpan>> collectMisspellings(final String charactersToCheck, final int baseOffset) {
		final List<TextSpan> mistakes = new ArrayList<TextSpan>();
		
		if (checkingEnabled ) {
			try {
				final SpellingIterator spellChecker = createWordChecker(charactersToCheck, baseOffset);

				while (spellChecker.findNext()) {
					// The cap counts highlights already applied, not the mistakes collected in
					// this call.
					if(highlights.size() >= 10000)
					{
						return Maybe.empty();
					}
					String spelling = spellChecker.getWord();
					// Starts are shifted into document coordinates: a word at 3 in text that
					// begins at document offset 120 is recorded at 123.
					mistakes.add(TextSpan.of(spellChecker.getWordStart() + baseOffset, spelling));
				}
			}
			catch (OutOfMemoryError e) {
				// The checker is stopped, but the mistakes found so far are still returned.
				handleOutOfMemory();
			}
		}
		
		return Maybe.some(mistakes);
	}

	/**
	 * internal method, DO NOT CALL.
	 * 
	 * @param text
	 *            a <code>String</code> value, to check for spelling mistakes
	 * @param baseOffset
	 *            an <code>int</code> value, offset added to calculated values from the checker, used if text is a substring of the check
	 *            strand.
	 * @return a <code>SpellingIterator</code> value, iterates over the spelling mistakes in <code>text</code>
	 */
	public final SpellingIterator createWordChecker(final String text, final int baseOffset) {
		final WordTokenizer checker = WordTokenizer.create(text, operationManager, wordFilter);
		checker.setOffset(baseOffset);

		return SpellingIterator.create(checker, text, spellChecker, false, false, wordAdder);
	}

	final boolean isRangeRemoved(final int startIndex, final int length) {
		return operationManager.isRemoved(startIndex, length);
	}

	/**
	 * removes a <code>MisspeltWord</code> from highlights at <code>y</code>
	 * 
	 * @param y
	 *            an <code>int</code> value
	 */
	public final synchronized void removeHighlightAt(final int y) {
		for (final MisspeltWord word : highlights) {
			final int wordStart = word.getStart();
			final int length = word.getCurrentLength();

			if ((y >= wordStart) && (y < (wordStart + length))) {
				word.removeHighlightOnEventThread();
				highlights.remove(word);
				// Returning straight after the remove keeps the for-each iterator from advancing
				// over a changed list, which would throw ConcurrentModificationException. Only the
				// first covering highlight is removed.
				return;
			}
		}
	}

	/**
	 * a Event catch-all from Document change events
	 * 
	 * @param e
	 *            a <code>DocumentEvent</code> value
	 */
	public void removeUpdate(final DocumentEvent e) {
		this.onDocumentChange(e);
	}

	/**
	 * a Event catch-all from Document change events
	 * 
	 * @param e
	 *            a <code>DocumentEvent</code> value
	 */
	public void insertUpdate(final DocumentEvent e) {
		this.onDocumentChange(e);
	}

	/**
	 * a Event catch-all from Document change events
	 * 
	 * @param e
	 *            a <code>DocumentEvent</code> value
	 */
	public void changedUpdate(final DocumentEvent e) {
		this.onDocumentChange(e);
	}

	private void onDocumentChange(final DocumentEvent e) {
		if (!checkingEnabled) {
			return;
		}

		// Attribute changes are checked as well as inserts and removals.
		scheduleCheck(e.getOffset(), e.getLength(), false);
	}
	
	/**
	 * Queues [offset, offset + length) and then always posts recheckTask. A range starting at or
	 * past the end of the document is not queued. force is passed through to TextRange.
	 */
	private void scheduleCheck(int offset, int length, boolean force) {
		try {
			if (component == null) {
				recheckDocument();
				log.debug("Failed to schedule check because a component hasn't been set");
			}
			
			else if (offset < component.getDocument().getLength()) {
			
			// Merge the new range with any overlapping pending ranges
			final int wordEnd = offset + length;
			TextRange range = new TextRange(component, offset, wordEnd, force);
			
			synchronized (pendingRanges) {
				// merge returns null when two ranges cannot be joined. Otherwise the older range
				// is dropped and the merged one carries on, so one new range can absorb several
				// pending ones.
				for (final Iterator<TextRange> i = pendingRanges.iterator(); i.hasNext(); ) {
					TextRange scheduledRange = i.next();
					final TextRange mergedRange = scheduledRange.merge(range);
					if (mergedRange != null) {
						i.remove();
						range = mergedRange;
					}
				}
				
				pendingRanges.add(range);
			}
		}
		} catch (BadLocationException e) {
			// A range that cannot be built falls back to a full recheck.
			log.error("Failed to schedule range to be checked.  Rechecking all.", e);
			recheckDocument();
		}
		
		// Posted even when no range was queued.
		Dispatch.runLater(recheckTask);
	}

	/**
	 * keeps the highlights up to date on a caret move
	 * 
	 * @param event
	 *            a <code>CaretEvent</code> value
	 */
	public void caretUpdate(final CaretEvent event) {
		if (checkingEnabled && event.getSource() == component) {
			// The old position is checked before the new one is stored. When the caret moves from
			// 15 to 40, offsets 14 and 15 are checked.
			scheduleCheck(lastCaretPosition - 1, 2, false);
			lastCaretPosition = event.getDot();
	      }
	}

	/**
	 * enables spell checking for this checker
	 */
	public final void enable() {
		checkingEnabled = true;
	}

	/**
	 * disables spell checking for this checker
	 */
	public final void disable() {
		checkingEnabled = false;
	}

	/**
	 * Returns the first highlight that overlaps [from, to], both ends inclusive. A word covering
	 * 10 to 13 matches from = 13, to = 20, but not from = 14.
	 */
	private synchronized MisspeltWord highlightAt(final int from, final int to) {
		for (final MisspeltWord word : highlights) {
			final int wordStart = word.getStart();
			final int wordLength = word.getCurrentLength();

			if (((from >= wordStart) && (from < (wordStart + wordLength))) || ((to >= wordStart) && (to < (wordStart + wordLength))) || ((wordStart >= from) && (wordStart <= to)) || (((wordStart + wordLength) - 1 >= from) && ((wordStart + wordLength) - 1 <= to))) {
				return word;
			}
	      }

		return null;
	}

	/**
	 * schedules the range affected by the operation for checking, or rechecks the whole document when there is no operation or the
	 * component isn't an <code>EditLivePane</code>.
	 * 
	 * @param event
	 *            an <code>OperationEvent</code> value
	 */
	public void operationChangeEvent(final OperationEvent event) {
		Operation op = event.getOperation();

		if (component == null) {
			return;
		}	
		
		// Only an EditLivePane with an operation gets a ranged check; every other case rechecks
		// the whole document.
		if (op == null || !(component instanceof EditLivePane)) {
			recheckDocument();
		}
		else {
			scheduleCheck(op.getStartAffectedRange(), op.getEndAffectedRange() - op.getStartAffectedRange(), false);
		}
	}

	/**
	 * returns highlights in range [from, to)
	 * 
	 * @param from
	 *            start range to collect highlights
	 * @param to
	 *            end range to collect highlights
	 * @return a <code>List</code> value containing the highlights within the range
	 */
	private synchronized List<MisspeltWord> highlightsInRange(final int from, final int to) {
		final List<MisspeltWord> highlights = this.highlights;
		final List<MisspeltWord> list = new ArrayList<MisspeltWord>();

		for (final MisspeltWord word : highlights) {
			int wordStart;
			boolean rangeStartsInWord = (from <= (wordStart = word.getStart()) && wordStart < to);
			rangeStartsInWord = rangeStartsInWord || ((from < (wordStart + word.getCurrentLength())) && ((wordStart + word.getCurrentLength()) < to));

			if (rangeStartsInWord) {
				list.add(word);
			}
		}

		return list;
	}

	/**
	 * returns highlights that end after <code>startPosition</code>
	 * 
	 * @param startPosition
	 *            a <code>int</code> value
	 * @return a <code>List</code> value containing the highlights ending after the position
	 */
	private synchronized List<MisspeltWord> highlightsAfter(final int startPosition) {
		final List<MisspeltWord> list = new ArrayList<MisspeltWord>();

		Iterator iter = highlights.iterator();

		while (iter.hasNext()) {
			final MisspeltWord misspelt = (MisspeltWord) iter.next();
			boolean rangeStartsInWord = misspelt.getStart() + misspelt.getCurrentLength() > startPosition;

			if (rangeStartsInWord) {
				list.add(misspelt);
			}
		}

		return list;
	}
	
	/**
	 * Stops checking, drops queued ranges and highlights, and reports the failure against the
	 * current component.
	 */
	final void handleOutOfMemory() {
		stopChecking();
		log.error("Out of memory, cancelling background spell checker");
		new ErrorReporter().showError(component, ResourceStrings.getString(1614));
	}

	/**
	 * Runs when a pass returns no result because the 10000-highlight cap was reached.
	 */
	private final ThunkAction overflowHandler = Dispatch.wrapRunnable(new ThunkAction()
	{
		public void run()
		{
			log.error("Document has over 10000 spelling errors, cancelling background spell check");
			stopChecking();
		}
	});

	/**
	 * Checking stays off until enable or setCheckingEnabled is called.
	 */
	private void stopChecking() {
		pendingRanges.clear();
		checkingEnabled = false;
		
		// Iterator removal, because the list is changed while it is being walked.
		synchronized (this) {
			Iterator iter = highlights.iterator();
			while (iter.hasNext()) {
		        final MisspeltWord wordentry = (MisspeltWord)iter.next();
		        wordentry.removeHighlightOnEventThread();
		        iter.remove();
	        }
        }
		
		/* Send an event notifying that the checker has been turned off */
		eventBroadcaster.broadcastEvent(EditorEvents.create(TextEvent.BACKGROUND_SPELL_CHECKING, "off"));
	}

	/**
	 * Checks cleanedText as though it began at document offset start. Highlights in [start, end)
	 * are compared with the new results, and highlights ending after registerUndoOp are handed on
	 * for removal.
	 */
	public final synchronized void recheckRange(final int start, final int end, final int registerUndoOp, final Maybe<Integer> removedWordsCount, final String cleanedText) {
		if (checkingEnabled) {
			final List<MisspeltWord> incomingHighlights = highlightsInRange(start, end);
			final List<MisspeltWord> previousHighlights = highlightsAfter(registerUndoOp);

			collectMisspellings(cleanedText, start)
			         .consume(new RecheckResultHandler(this, incomingHighlights, removedWordsCount, previousHighlights), overflowHandler);
		}
	}

	/**
	 * True when the text of the installed component between the two offsets joins two words into
	 * one, as the apostrophe of "don't" or the hyphen of "well-known" does.
	 */
	final boolean isContinuation(final int start, final int end) {
		try {
			final String text = component.getDocument().getText(start, end - start);
			for (final char c : text.toCharArray()) {
				if (!CharTypes.isApostrophe(c) && !CharTypes.isSeparator(c)) {
					return false;
				}
			}
			return text.length() > 0;
		} catch (final BadLocationException e) {
			return false;
		}
	}

	/**
	 * Holds the position, length and highlight of a misspelt word. The start and end are document <code>Position</code>s, so they follow
	 * edits to the document.
	 */
	final class MisspeltWord {
		
		/**
		 * start can be replaced by setStart, but end is final. getCurrentLength is therefore end minus
		 * start, while setLength changes only the painted span and the length field.
		 */
		private Position start;

		private final Position end;

		private int length;
		
		private final String word;
		
		Object highlightTag;
		
		public MisspeltWord(final String spellingParam, final int offset) throws BadLocationException {
			this.word = spellingParam;
			final Document document = component.getDocument();

			// Positions move with edits, so getStart and getCurrentLength follow the text through later
			// inserts and removals.
			start = document.createPosition(offset);
			end = document.createPosition(offset + word.length());

			try {
				// Nothing is painted with no component or while checking is off; highlightTag then
				// stays null and removal skips it.
				if ((owner().component != null) && checkingEnabled) {
					highlightTag = owner().component.getHighlighter().addHighlight(start.getOffset(), end.getOffset(), painter);
				}
			} 
			catch (BadLocationException ble) {
				log.debug("An error occurred while adding a highlight.", ble);

				if (highlightTag != null) {
					owner().component.getHighlighter().removeHighlight(highlightTag);
				}
			}
			catch (OutOfMemoryError err) {
				owner().handleOutOfMemory();
			}
			
			// equals compares this stored length, not getCurrentLength.
			length = word.length();
		}

		public final int getCurrentLength() {
			return end.getOffset() - start.getOffset();
		}

		public final int getStart() {
			return start.getOffset();
		}

		/**
		 * The painted highlight may go later, but length is zeroed now, so equals stops matching
		 * at once. release removes it straight away on the calling thread.
		 */
		public final void removeHighlightOnEventThread() {
			Dispatch.runNowOrLater(releaseTask);
			length = 0;
		}
		
		public final void release() {
			releaseTask.run();
			length = 0;
		}

		private final ThunkAction releaseTask = new HighlightRemover(this);

		public final void setLength(final int len) throws BadLocationException {
			length = len;

			// Repaints over [getStart(), getStart() + len); the end Position is not moved.
			if ((highlightTag != null) && (component != null)) {
				final int newLocation = getStart();
				component.getHighlighter().changeHighlight(highlightTag, newLocation, newLocation + len);
			}
		}

		/**
		 * Ignored when there is no component.
		 */
		public final void setStart(final int offset) throws BadLocationException {
			if (component != null) {
				start = component.getDocument().createPosition(offset);
			}
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public final String toString() {
			return "Misspelt word. Start: " + getStart() + "  Length: " + getCurrentLength() + "   Word: " + word;
		}

		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public final boolean equals(final Object object) {
			// The word text is not compared, only the stored length and the current start.
			if (object instanceof MisspeltWord) {
				MisspeltWord second = (MisspeltWord) object;
				boolean isLengthTheSame = (length == second.length);
				boolean isStartTheSame = (getStart() == second.getStart());

				if (isLengthTheSame && isStartTheSame) {
					return true;
				}
			}
			return false;
		}

		public final String getWord() {
			return this.word;
		}

		SpellCheckEngine owner() {
			return SpellCheckEngine.this;
		}
	}

	// ///////////////////Actions/Listeners///////////////////////////////

	final class ReplaceWordAction extends AbstractAction {
	
	

		private final int length;

		private final int start;
		
		private SpellCheckEngine owner;

		/**
		 * Creates a new <code>ReplaceWordAction</code> instance.
		 * 
		 * @param text
		 *            a <code>String</code> containing the suggested spelling, this value appears as the menu text to the user
		 * @param wordStart
		 *            an <code>int</code> value, the start of the misspelt word
		 * @param wordLength
		 *            an <code>int</code> value, the length of the misspelt word
		 */
		public ReplaceWordAction(final String text, final int wordStart, final int wordLength) {
			super(text);
			owner = SpellCheckEngine.this;
			this.start = wordStart;
			this.length = wordLength;
		}

		/**
		 * do the replacement
		 * 
		 * @param evt
		 *            a <code>ActionEvent</code> value
		 */
		public final void actionPerformed(final ActionEvent evt) {
			// The highlight goes first so it does not stay over the replaced text. start and
			// length were captured when the menu was built.
			owner.removeHighlightAt(start);

			AttributeSet attribs = null;

			// The suggestion is inserted with the attributes of the word's first character, so it
			// keeps that formatting.
			if (owner.component.getDocument() instanceof StyledDocument) {
				StyledDocument doc = (StyledDocument) owner.component.getDocument();
				Element charEl = doc.getCharacterElement(start);
				attribs = charEl.getAttributes();
			}

			// The edits before the replacement are an undo step of their own.
			owner.eventBroadcaster.broadcastSimpleEvent(TextEvent.ADD_UNDO);
			try {
				
				if (owner.component instanceof EditLivePane) {
					final DocumentModifier mod = ((EditLivePane) owner.component).getDocumentModifier();
					// DocumentModifier.remove is given start and start + length; Document.remove
					// below takes start and length.
					mod.remove(start, start + length);
					// The action command supplies the replacement; for a menu item built from this
					// action it is the suggestion text.
					mod.insertString(start, attribs, evt.getActionCommand());
				}
				else {
					owner.component.getDocument().remove(start, length);
					owner.component.getDocument().insertString(start, evt.getActionCommand(), attribs);
				}
			} catch (BadLocationException e) {
				// ignored, the replacement is skipped
			}
		}
	}

	public final class AddWordAction extends AbstractAction {
		
		private String word;
		
		private SpellCheckEngine owner;

		public AddWordAction(final String addWord, final String word) {
			super(addWord);
			this.owner = SpellCheckEngine.this;
			this.word = word;
		}

		public final void actionPerformed(final ActionEvent event) {
	
			// The word joins the ignored list, and a full recheck clears its other highlights.
			owner.wordAdder.addWord(word);
			
			owner.recheckDocument();
		}
	}

	final class SpellMenuAction extends AbstractAction {
		
		private String word;
		
		private SpellCheckEngine owner;

		public SpellMenuAction(final String text, final String word) {
			super(text);
			owner = SpellCheckEngine.this;
			this.word = word;
		}

		/**
		 * adds the word to the user's dictionary
		 * 
		 * @param evt
		 *            a <code>ActionEvent</code> value
		 */
		public final void actionPerformed(final ActionEvent evt) {
			CustomWordStore.addCustomWord(word);
			owner.spellChecker.addWord(word);
		}
	}

	// //////////////////Functors and predicates///////////////////

	final BiMapper<MisspeltWord, TextSpan, Boolean> matchFunction = new BiMapper<MisspeltWord, TextSpan, Boolean>() {
		// An old highlight and a new span are the same mistake only when start, length and text
		// all match.
		public Boolean apply(MisspeltWord existingSpelling, TextSpan newSpelling) {
			return (((existingSpelling.getStart() == newSpelling.getStart()) && (existingSpelling.getCurrentLength() == newSpelling.getLength()) && existingSpelling
			   .getWord().equals(newSpelling.getText())));
		}
	};

	// //////////////////Listeners and Observers///////////////////
	
	private final DictionaryChangedListener dictionaryListener = new DictionaryChangedListener() {
		public void wordAdded(String word) {
			recheckDocument();
		}
	      
		public void wordRemoved(String word) {
			recheckDocument();
		}
	      
		public void bulkChange() {
			recheckDocument();
		}	};
	
	/**
	 * Undoes the constructor's registrations; component listeners are removed only by uninstall.
	 */
	public final void detach() {
		spellChecker.removeDictionaryChangedListener(dictionaryListener);
		operationManager.removeOperationChangeListener(this);
	}
	
	/**
	 * Like enable and disable, this triggers no recheck and leaves highlights as they are.
	 */
	public final void setCheckingEnabled(boolean enabled) {
		this.checkingEnabled = enabled;
	}

}
