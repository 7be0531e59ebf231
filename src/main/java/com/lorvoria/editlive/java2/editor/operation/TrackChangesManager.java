/*
 * Keeps the tracked-changes store for an HTML editor document: a sorted set of operations that is
 * applied, merged, navigated, accepted or rejected, and written to or read back from markup. Edits
 * enter through applyOperation, which applies a change, merges it with the stored ones through
 * OperationMerger and keeps it only while tracking is on. Accept and reject run an action on one
 * change, or repeatedly on the last stored change until the set is empty. While applying,
 * accepting or rejecting, the manager detaches itself as a DocumentListener using a nesting
 * counter; any edit it sees while attached is merged as an untracked space insert or removal. The
 * set is guarded by synchronizing on it, and adds, removals, accepts and rejects are reported to
 * registered listeners. extractTrackChanges must run before importOperations, which loads the
 * markup it saved.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.Cleanable;
import app.editor.IdGenerator;
import app.editor.Maybe;
import app.editor.Dumpable;
import app.editor.OperationMerger;
import app.editor.ThrowingBiConsumer;

import java.awt.Color;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.SAXException;

public class TrackChangesManager implements OperationStore, Dumpable, Cleanable, DocumentListener {

    /**
     * Turns author names or operations into highlight colours for getColorForUser.
     */
    private final AuthorColorPalette palette = new AuthorColorPalette();

    private static final Log LOG = LogFactory.getLog(TrackChangesManager.class);
    /**
     * Receives the events that the store fires after the set changes.
     */
    private final OperationListeners listeners = new OperationListeners();
    /**
     * Ordered by OperationComparator.FORWARD; navigation and processAll rely on this order.
     * Because it is a TreeSet, add and remove match by comparator, so two operations comparing as
     * equal count as one entry.
     */
    private final SortedSet<Operation> operations = new TreeSet<Operation>(OperationComparator.FORWARD);

    /**
     * Starts false, so nothing is recorded until startTracking is called.
     */
    private boolean trackingEnabled;
    /**
     * Starts as a generated id from forConfig; it is stamped on tracked and replayed changes.
     */
    private String author;
    /**
     * Set by extractTrackChanges and read by importOperations; null when the last extracted text
     * held no complete block.
     */
    private String savedMarkup;
    /**
     * Depth of nested suspendListening calls; the document listener is attached again only when
     * this returns to zero.
     */
    private int listenerSuspendCount;

    //Default colours handed to the palette when picking an operation's colour.
    private final Maybe<ColorPair> defaultColors;
    
    /**
     * Accepting makes a change final. When apply reports true, the result is merged with the other
     * stored changes without firing the transient path. The change then leaves the store in every
     * case.
     */
    private ThrowingBiConsumer<Change, EditorDocument, BadLocationException> acceptAction = (change, epaneDoc) -> {
      // A list change already stands in the document; applying it again would nest it a level deeper.
      if (!(change instanceof ListOperation) && change.apply(epaneDoc)) { 
        recordChange(epaneDoc, change, false); 
      }
      removeOperation(change);
    };
    /**
     * The change is removed before restoreInto runs, so the set passed to restoreInto no longer
     * holds it. undo then reverses the change in the document last.
     */
    private ThrowingBiConsumer<Change, EditorDocument, BadLocationException> rejectAction = (change, epaneDoc) -> {
      removeOperation(change);
      synchronized (operations) {
        OperationMerger.restoreInto(epaneDoc, change, operations);        
      }
      change.undo(epaneDoc);
    };


    /**
     * Creates a manager whose default colours come from the given configuration.
     */    
    public static TrackChangesManager forConfig(final ConfigSettings config) {
       // The default colours are later passed to the palette whenever an operation's colour is
       // requested.
       final Maybe<ColorPair> colors = TrackChangesStyles.createStyles(config);
      final String testAuthor = IdGenerator.nextId();
      return new TrackChangesManager(colors, testAuthor);
    }
        
    /**
     * Private, so instances are built only through forConfig.
     */
    private TrackChangesManager(Maybe<ColorPair> defaultColors, String startingAuthor) {              
        this.defaultColors = defaultColors;
        author = startingAuthor;
    }

    /**
     * The ADD_ACTION event is fired after the lock is released, so listeners are not called while
     * holding the set.
     */
    private void addOperation(Operation op) {
        synchronized(operations) {
            operations.add(op);
        }
        listeners.fireEvent(OperationEvent.ADD_ACTION, op);
    }

    @Override
    public void removeOperation(Operation op) {
        synchronized(operations) {
            operations.remove(op);
        }
        listeners.fireEvent(OperationEvent.REMOVE_ACTION, op);
    }

    /**
     * Fires one simple ADD_ACTION event for the whole batch rather than one per operation.
     */
    private void addOperations(Collection<Operation> ops) {
        synchronized(operations) {
            operations.addAll(ops);
        }
        listeners.fireSimpleEvent(OperationEvent.ADD_ACTION);
    }

    @Override
    public int getOperationCount() {
        return operations.size();
    }

    /**
     * Applies an operation to the document.
     */
    @Override
    public final void applyOperation(HTMLDocument doc, Change op) throws BadLocationException {
        // Tracking on: fireEvent is false and checkTransient is true, so the operation is stored,
        // stamped with the author and merged on the transient path. Tracking off: it is applied
        // and merged, but never kept, and listeners receive UNTRACKED_CHANGE.
        applyChange(doc, op, !trackingEnabled, trackingEnabled);
    }

    private void applyChange(HTMLDocument doc, Change op, boolean fireEvent, boolean checkTransient) throws BadLocationException {
        EditorDocument epaneDoc = (EditorDocument)doc;
        // Detaching first keeps the document edits made by the operation from coming back through
        // insertUpdate or removeUpdate as untracked edits. The finally block reattaches even on
        // failure.
        suspendListening(doc);
        try {
            if (trackingEnabled) {
                addOperation(op);
            }
            // isNew decides at the end whether the operation stays in the store.
            boolean isNew = op.applyIfNew(epaneDoc);
            if (fireEvent) {
                if (checkTransient && op instanceof RemoveOperation) {
                    recordChange(epaneDoc, op, true);
                }
                // applyIfNew has applied every change but a tracked removal, which only marked
                // its range; applying again would repeat it (an indent would go two levels).
                if (!op.isApplied()) {
                    op.apply(epaneDoc);
                }
            }
            if (trackingEnabled) {
                // Only tracked operations take the current author; untracked ones keep whatever
                // they had.
                op.setAuthor(author);
            }
            // Merges the operation with the stored ones; with checkTransient true this is the
            // transient path used for tracked edits.
            recordChange(epaneDoc, op, checkTransient);
            // An operation that is not new, or any operation when tracking is off, is taken out
            // again; the event is fired even if the operation was never added.
            if (!isNew || !trackingEnabled) {
                discard(op);
            }
        } finally {
            resumeListening(doc);
        }
    }
    /**
     * Differs from removeOperation only in the event: listeners get UNTRACKED_CHANGE instead of
     * REMOVE_ACTION.
     */
    private void discard(Change op) {
        synchronized (operations) {
            operations.remove(op);
        }
        listeners.fireEvent(OperationEvent.UNTRACKED_CHANGE, op);
    }

    @Override
    public Collection<Operation> getOperationsToRenderInRange(int startAffectedRange, int endAffectedRange) {
        // Rendering uses exactly the same selection as getOperationsInRange.
        return getOperationsInRange(startAffectedRange, endAffectedRange);
    }

    @Override
    public Collection<Operation> getOperationsInRange(int startAffectedRange, int endAffectedRange) {
        // The matches are copied under the lock into a new list in forward order. Callers such as
        // acceptChangesInRange can then change the store while walking the result.
        List<Operation> ops = new ArrayList<Operation>();
        synchronized(operations) {
            Operation op;
            for (Iterator i = operations.iterator(); i.hasNext() ; ) {
                if ((op = (Operation)i.next()).affectsRange(startAffectedRange, endAffectedRange)) {
                    ops.add(op);
                }
            }
        }
        return ops;
    }

    /**
     * Toggles recording of operations.
     */
    public final void stopTracking() {
        // Only the flag changes; operations already stored are kept.
        trackingEnabled = false;
    }

    public final void startTracking() {
        trackingEnabled = true;
    }

    @Override
    public void accept(Operation op, HTMLDocument doc) throws BadLocationException {
        // The ACCEPT_ACTION event follows only when the action completes; an exception from it
        // skips the event.
        processOne(doc, (Change)op, acceptAction);
        listeners.fireEvent(OperationEvent.ACCEPT_ACTION, op);
    }
    
    @Override
    public void reject(Operation op, HTMLDocument doc) throws BadLocationException {
        processOne(doc, (Change)op, rejectAction);
        listeners.fireEvent(OperationEvent.REJECT_ACTION, op);
    }

    /**
     * Re-attaches this manager as a document listener once every suspension has been resumed.
     */
    private void resumeListening(AbstractDocument doc) {
        // Suspensions nest. The listener is re-added only when the count returns to zero, so each
        // suspendListening must be paired with exactly one resume. unlockDocument resumes only
        // while a suspension is active.
        --listenerSuspendCount;
        if (listenerSuspendCount == 0) {
            doc.addDocumentListener((DocumentListener)this);
        }
    }

    /**
     * Every nesting level removes the listener; on nested calls it is already detached, and Swing
     * ignores removing an absent listener.
     */
    private void suspendListening(AbstractDocument doc) {
        ++listenerSuspendCount;
        doc.removeDocumentListener((DocumentListener)this);
    }
    
    private void recordChange(EditorDocument doc, Change op, boolean fireEvent) throws BadLocationException {
        // This is the live set, not a copy, so countBefore captures the size before the merge
        // replaces the contents.
        Collection<Operation> current = operations;
        final int countBefore = current.size();
        // With a single stored entry there is nothing to merge: for example, when the set holds
        // only op itself, or holds any one operation while tracking is on.
        if (current.size() == 1 && (trackingEnabled || current.iterator().next() == op)) {
            return;
        }

        /**
         * First do the actual merge.
         */
        final SortedSet<Operation> merged = new TreeSet<Operation>(OperationComparator.FORWARD);
        // Receives the stored operations that the merge invalidated; they are replayed below.
        final Collection<Operation> damaged = new ArrayList<Operation>();
        synchronized (operations) {
            OperationMerger.mergeOperations(doc, op, fireEvent, current, merged, damaged);
            // The field is final, so the merge result is swapped into the same set that every
            // other method locks on.
            operations.clear();
            operations.addAll(merged);
        }
        synchronized (operations) {
            /**
             * Then re-apply the operations damaged by the merge.
             */
            operations.addAll(damaged);
            // Each damaged operation is re-applied with fireEvent true and checkTransient false;
            // that nests a further recordChange, which the reentrant lock allows on the same
            // thread.
            for (Operation damagedOp : damaged) {
                applyChange(doc, (Change)damagedOp, true, false);
            }
            // Damaged operations are held in the set only while they are replayed and are taken
            // out afterwards.
            operations.removeAll(damaged);
        }
        // a merge that drops operations (one's own insert removed again) is told as a removal
        if (operations.size() < countBefore) {
            // The event carries the op being recorded, not the operations that disappeared.
            listeners.fireEvent(OperationEvent.REMOVE_ACTION, op);
        }
    }            

    @Override
    public Operation nextOperation(Operation lastVisited) {
        Operation op;
        synchronized (operations) {
            op = findNext(lastVisited, operations);
        }
        return op;
    }

    /**
     * Returns the entry after lastVisited in the collection's own order, wrapping to the first
     * entry. For {A,B,C}: A gives B, C wraps to A, and null gives A. Matching uses identity, so an
     * operation not in the collection runs the scan to the end and also yields the first entry. An
     * empty collection gives null.
     */
    private static Operation findNext(Operation lastVisited, Collection<Operation> ordered) {
        if (ordered.isEmpty()) {
            return null;
        } 
        Iterator<Operation> i = ordered.iterator();
        Operation op = i.next();
        if (lastVisited != null) {
            // Stops on lastVisited or on the final entry, whichever comes first.
            for (; op != lastVisited && i.hasNext() ; op = i.next());

            op= i.hasNext() ? i.next() : ordered.iterator().next();
        }
        return op;
    }

    @Override
    public Operation previousOperation(Operation lastVisited) {
        Operation res;
        synchronized (operations) {
            // Walks a copy ordered by ReverseOperationComparator, so findNext returns the
            // neighbour in that order, wrapping the same way.
            final SortedSet<Operation> reversed = new TreeSet<Operation>(new OperationComparator.ReverseOperationComparator());
            reversed.addAll(operations);
            res = findNext(lastVisited, reversed);
        }
        return res;
    }
    
    @Override
    public Operation nextOperation(int lastVisitedOffset) {
        Operation last = null;
        Operation candidate;
        synchronized (operations) {
            // Remembers the last operation starting before the offset, so nextOperation(last)
            // yields the first one at or after it. With starts 5, 10 and 20: offset 12 gives the
            // 20 one, offset 3 leaves last null and gives the 5 one, and offset 25 wraps to the 5
            // one.
            for (Iterator<Operation> i = operations.iterator(); i.hasNext() && (candidate = i.next()).getStartAffectedRange() < lastVisitedOffset; last = candidate);
        }
        return nextOperation(last);
    }
    
    @Override
    public Operation previousOperation(int lastVisitedOffset) {
        Operation last = null;
        synchronized (operations) {
            // Takes the first operation starting at or after the offset (for starts 5, 10, 20 and
            // offset 12, the 20 one) and returns its neighbour in reversed order. When none
            // qualifies, null yields the first entry of the reversed copy.
            for (Operation candidate : operations) {
                if (candidate.getStartAffectedRange() >= lastVisitedOffset) {
                    last = candidate;
                    break;
                }
            }
        }
        return previousOperation(last);
    }

    @Override
    public synchronized Collection<Operation> getOperations() {
        synchronized(operations) {
            // This is a read-only view of the live set, not a snapshot; the lock ends on return.
            // serialize copies the view into a list before working with it.
            return Collections.unmodifiableCollection(operations);
        }
    }

    public final void setAuthor(String author) {
        // Affects only later changes; stored operations keep the author they were stamped with.
        this.author = author;
    }

    /**
     * Extract the track changes information included in the contents.
     *
     * If there is trackChange markup in the contents, isolate and extract it.
     * Store it as a member variable and return the text without that markup.
     */
    public final String extractTrackChanges(String contents) {
        // Both searches use the last occurrence, so only the final trackchanges block is
        // extracted. A block with no close tag after it is none: the text is read as given.
        int start = contents.lastIndexOf("<trackchanges ");
        int end = contents.lastIndexOf("</trackchanges>");
        // 15 is the length of the close tag, so end becomes the index just past it, or -1. For
        // "x<trackchanges a>y</trackchanges>z": start is 1 and end is 33, the index of "z".
        end = start >= 0 && end > start ? end + 15 : -1;
        
        //When the track changes markup is the only content of a div, remove the surrounding div with it.
        int divStart;
        int divClose;
        int divEnd;
        
        // The div is absorbed only when nothing but whitespace sits between its opening tag and
        // the trackchanges tag, and between the block and the div's closing tag.
        if (end >= 0 && (divStart = contents.lastIndexOf("<div", start)) >= 0 && 
            (divClose = contents.indexOf('>', divStart) + 1) >= 0 && 
            contents.substring(divClose, start).trim().isEmpty() && 
            (divEnd = contents.indexOf("</div>", end) + 6) >= 6 &&
            contents.substring(end, divEnd - 6).trim().isEmpty()) {
            
            // The removal widens to cover the whole div, for example "<div> <trackchanges
            // ..>..</trackchanges> </div>".
            start = divStart;
            end = divEnd;
        }
  
        if (start >= 0 && end >= 0) {
            savedMarkup = contents.substring(start, end);
            if (savedMarkup.startsWith("<div")) {
                // When the div was absorbed, the saved text keeps only what lies between the div's
                // first '>' and its last "</div>", so the block and its surrounding whitespace
                // remain.
                savedMarkup = savedMarkup.substring(savedMarkup.indexOf('>') + 1, savedMarkup.lastIndexOf("</div>"));
            }
        
            // For the example above, this returns "xz".
            return contents.substring(0, start) + contents.substring(end);      
        } else {
            savedMarkup = null;
            return contents;
        }
    }

    /**
     * Replaces the stored operations with those read from the markup saved by extractTrackChanges.
     */
    public final void importOperations(EditorDocument doc, Map<String, String> args, 
            Charset charset) throws OperationException {             
        // Clearing fires no event, and it happens first, so a failed load leaves the store empty.
        clearOperations();
        try {
            ChangeLoader importer = new ChangeLoader(doc, args, charset);
            importer.load(savedMarkup);
            final Collection<Operation> changes = importer.getOperations();
            // Listeners hear ADD_ACTION only when at least one operation was loaded.
            if (!changes.isEmpty()) {
                addOperations(changes);
            }
        } catch (BadLocationException e) {
            throw new OperationException(e);
        }
    }
    
    /**
     * Clears all operations and notifies the listeners.
     */
    public final void reset() {
        clearOperations();
        // A single simple REMOVE_ACTION event covers the whole clear.
        listeners.fireSimpleEvent(OperationEvent.REMOVE_ACTION);
    }

    private void clearOperations() {
        synchronized(operations) {
            operations.clear();
        }
    }
    
    /**
     * Serializes the tracked operations, marking them up in the document, a copy of the edited
     * one: each change's range is put between change markers, and a pending removal's text is
     * taken out (its content goes in the XML), as ChangeLoader reads them back.
     */
    public final String serialize(HTMLDocument doc, Charset charset) 
            throws TransformerConfigurationException, SAXException, BadLocationException {

        EditorDocument epaneDoc = (EditorDocument)doc;
        // Works on a snapshot, so the store may change without disturbing this loop.
        final Collection<Operation> ops = new ArrayList<Operation>(getOperations());
        final List<RemoveOperation> pending = new ArrayList<RemoveOperation>();
        final List<Integer> lengths = new ArrayList<Integer>();
        try {
            // The double cast is unchecked; an element that is not a Change fails with
            // ClassCastException here.
            for (Change op : (Collection<Change>) (Collection) ops) {
                // Every change captures its positions before any pending removal is applied, so
                // the offsets come from the unaltered document.
                op.capturePositions(epaneDoc);
                if (op instanceof RemoveOperation && !op.isApplied()) {
                    pending.add((RemoveOperation) op);
                    // The length is saved before applying, so the finally block can restore the
                    // removal's range afterwards.
                    lengths.add(op.getEndAffectedRange() - op.getStartAffectedRange());
                }
            }
            for (RemoveOperation op : pending) {
                op.apply(epaneDoc);
            }
            for (Change op : (Collection<Change>) (Collection) ops) {
                op.applyMarkup(epaneDoc);
            }
            return OperationSerializer.toXmlString(charset, ops);
        } finally {
            // The changes go on by their own offsets in the edited document, the removals pending
            // over the range they had.
            for (Operation op : ops) {
                ((BaseOperation) op).affectedRanges = null;
            }
            for (int i = 0; i < pending.size(); i++) {
                pending.get(i).setApplied(false);
                pending.get(i).setLength(lengths.get(i));
            }
        }
    }
        
    @Override
    public void dump(PrintStream out) {
        synchronized(operations) {
            // Prints the set's toString under the lock, so it cannot change during printing.
            out.print(operations);
        }
    }
   
    @Override
    public boolean isTrackChangesEnabled() {
        return trackingEnabled;
    }

    /**
     * Records an untracked insert as an insert of spaces over the same range.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        LOG.warn("An untracked insert has been detected.");
        int start = e.getOffset();
        // The range covers exactly what was inserted; for offset 4 and length 3 it becomes 4..7.
        int end = start + e.getLength();
        insertSpaces((EditorDocument)e.getDocument(), start, end);
    }

    public final void insertSpaces(EditorDocument doc, int start, int end) {
        // end must not be before start, or the array size is negative; equal offsets give an empty
        // insert.
        final char[] spaces = new char[end - start];
        Arrays.fill(spaces, ' ');
        InsertStringOperation insert = InsertStringOperation.create(start, new String(spaces));
        // The spaces are merged into the store and then dropped, firing UNTRACKED_CHANGE; only the
        // merge's effect on other operations remains.
        replayChange(doc, insert);
        discard(insert);
    }
    
    @Override
    public void removeUpdate(DocumentEvent e) {
        LOG.warn("An untracked remove has been detected.");
        int start = e.getOffset();
        int end = start + e.getLength();
        recordRemoval((EditorDocument)e.getDocument(), start, end);
    }

    public final void recordRemoval(EditorDocument doc, int start, int end) {
        // Built with no attributes; like insertSpaces, it is merged and then discarded.
        RemoveOperation removal = new RemoveOperation(start, end, Collections.<String, String>emptyMap());
        replayChange(doc, removal);
        discard(removal);
    }

    private void replayChange(EditorDocument doc, Change change) {
        try {
            change.setAuthor(author);
            // Added before the merge, so recordChange sees the change among the stored ones.
            addOperation(change);
            // Do actual merge.
            recordChange(doc, change, true);
            if (!trackingEnabled) {
                // When tracking is off, the change is dropped once the merge is done.
                removeOperation(change);
            }
        } catch (BadLocationException e) {
            // Logged rather than rethrown, so a failed merge does not stop the Swing event or the
            // caller.
            LOG.error("Insert event triggered bad location exception. Track changes information may be inconsistent.", e);
        }
    }

    /**
     * not applicable
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        
    }
    
    @Override
    public Color getColorForUser(String username) {
        // Looks up the colour by name alone, without the configured defaults.
        return palette.colorForAuthor(username);
    }

    @Override
    public Color getColorForUser(Operation op) {
        // Per-operation colours may fall back to the defaults from the configuration.
        return palette.getColor(op, defaultColors);
    }

    /**
     * Works only on the given collection, not the store. Each operation's applied flag is put back
     * after applying, and refresh runs in a second pass once every operation has been applied.
     */
    public static void applyAll(EditorDocument epaneDoc, Collection<Operation> ops) throws BadLocationException {
        for (Change op : (Collection<Change>) (Collection) ops) {
            final boolean wasApplied = op.isApplied();
            op.apply(epaneDoc);
            op.setApplied(wasApplied);
        }
        //2. Refresh each operation against the document.
        for (Change op : (Collection<Change>) (Collection) ops) {
            op.refresh(epaneDoc);
        }
    }

    public static void undoAll(EditorDocument epaneDoc, Collection<Operation> ops) throws BadLocationException {
        // Undoes the operations in the collection's iteration order.
        for (Change op : (Collection<Change>) (Collection) ops) {
            op.undo(epaneDoc);
        }
    }

    public final void unlockDocument(EditorDocument doc) {
        // The guard keeps the counter from going below zero; each call reattaches at most one
        // nesting level.
        if (listenerSuspendCount > 0) {
            resumeListening(doc);
        }
    }

    @Override
    public void addOperationChangeListener(OperationListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeOperationChangeListener(OperationListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Accepts the changes lying inside the range.
     */
    public final void acceptChangesInRange(HTMLDocument doc, int start, int end) throws BadLocationException {
        // Iterates a copy, so accepting, which removes from the store, is allowed here. Only
        // operations that lie wholly inside the range are accepted: for range 10..20, an operation
        // at 12..18 is accepted, but one at 8..15 is not.
        for (Operation op : getOperationsInRange(start, end)) {
            if (op.getStartAffectedRange() >= start && op.getEndAffectedRange() <= end) {
                accept(op, doc);
            }
        }
    }

    public final void acceptAll(HTMLDocument doc) throws BadLocationException {
        processAll(doc, OperationEvent.ACCEPT_ALL_ACTION, acceptAction);
    }

    public final void rejectAll(HTMLDocument doc) throws BadLocationException {
        processAll(doc, OperationEvent.REJECT_ALL_ACTION, rejectAction);
    }

    private void processAll(HTMLDocument doc, int action, ThrowingBiConsumer<Change, EditorDocument, BadLocationException> cmd) throws BadLocationException {
        synchronized(operations) {
            // Each action removes the change it handles, so the loop works from the last entry
            // until the set is empty. Per-change ACCEPT or REJECT events are not fired here; one
            // ALL event follows the loop.
            while (!operations.isEmpty()) {
                processOne(doc, (Change)operations.last(), cmd);
            }
        }
        listeners.fireSimpleEvent(action);
    }

    private void processOne(HTMLDocument doc, Change op, ThrowingBiConsumer<Change, EditorDocument, BadLocationException> cmd) throws BadLocationException {
        EditorDocument epaneDoc = (EditorDocument)doc;
        // Detached so the action's own document edits are not recorded as untracked edits.
        suspendListening(epaneDoc);
        // Updates are enabled for the duration of the action and then set back as they were.
        boolean changed = epaneDoc.canUpdate();
        epaneDoc.setUpdatesEnabled(true);
        try {
            
            cmd.accept(op, epaneDoc);

        }
        finally {
            epaneDoc.setUpdatesEnabled(changed);
            resumeListening(epaneDoc);
        }
    }

    public final Operation adjustForRange(Change op, EditorDocument doc, int lowOffset, int highOffset) {
        final int start = op.getStartAffectedRange();
        final int end = op.getEndAffectedRange();

        // Three cases: the operation runs past highOffset only, so the part before it is kept; it
        // starts before lowOffset only, so the part after it is kept; or both, so the middle part
        // is kept. For an operation at 10..30 and range 15..20, the part after 15 is taken first,
        // then the part of that before 20. An operation wholly inside the range is returned
        // unchanged.
        if (lowOffset <= start && highOffset < end) {
            return splitBefore(op, doc, highOffset);
        } else if (lowOffset > start && highOffset >= end) {
            return splitAfter(op, doc, lowOffset);
        } else if (lowOffset > start && highOffset < end) {
            Change middle = splitAfter(op, doc, lowOffset);
            return splitBefore(middle, doc, highOffset);
        }
        return op;
    }

    @Override
    public boolean isRemoved(int lowOffset, int highOffset) {
        // The range is narrowed from both ends by removals that cover those ends; it counts as
        // removed when nothing is left.
        int newLowOffset = lowOffset;
        int newHighOffset = highOffset;
        if (lowOffset > highOffset) {
            throw new IllegalStateException("Start offset (" + lowOffset + ") is after end offset (" + highOffset + ')');
        } else if (lowOffset == highOffset) {
            //An empty range counts as removed when any remove operation touches it.
            final Collection<Operation> ops = getOperationsInRange(lowOffset, highOffset);
            for (Operation op : ops) {
                if (op instanceof RemoveOperation) { return true; }
            }
            return false;
        } else {
            synchronized(operations) {
                // Removals are checked in forward order. For range 10..20, removals 5..12 and
                // 12..25 move the low end to 25 and the high end to 12, so the result is true. A
                // removal strictly inside, such as 12..15, moves neither end.
                for (Operation op : operations) {
                    if (op instanceof RemoveOperation) {
                        if (op.getStartAffectedRange() <= newLowOffset) {
                            newLowOffset = Math.max(op.getEndAffectedRange(), newLowOffset);
                        }
                        if (op.getEndAffectedRange() >= newHighOffset) {
                            newHighOffset = Math.min(op.getStartAffectedRange(), newHighOffset);
                        }
                    }
                }
            }

            if (newLowOffset >= newHighOffset) {
                return true;
            }
        }
        return false;
    }

    private Change splitBefore(Change op, EditorDocument doc, int lowOffset) {
        return splitAt(op, doc, lowOffset, 0);
    }

    private Change splitAfter(Change op, EditorDocument doc, int highOffset) {
        return splitAt(op, doc, highOffset, 1);
    }

    /**
     * index picks the part in forward order: 0 is the first part and 1 the second. If the split
     * leaves one part, the operation itself is returned.
     */
    private Change splitAt(Change op, EditorDocument doc, int offset, int index) {
        List<Operation> ops = splitOperations(op, doc, offset);
        if (ops.size() > 1) {
            op = (Change)ops.get(index);
        }
        return op;
    }

    /**
     * Splits an operation at an offset; when it was split, the parts replace
     * the original in the stored operations.
     */
    private List<Operation> splitOperations(Change op, EditorDocument doc, int index) {
        // The third argument is an offset in the document despite the parameter name.
        ArrayList<Operation> list = new ArrayList<Operation>(op.split(doc, index));
        // When split returns anything but exactly one part, the parts replace the original.
        // Listeners get a REMOVE_ACTION event for the original and one ADD_ACTION event for the
        // batch.
        if (list.size() != 1) {
            Collections.sort(list, OperationComparator.FORWARD);
            synchronized(operations) {
                removeOperation(op);
                addOperations(list);
            }
        }
        return list;
    }

    @Override
    public String getUsername() {
        return author;
    }   

    public final Operation insertBlankRange(EditorDocument doc, int start, int end) {
        // An empty insert with a length and the applied flag stands for content already in the
        // document over start..end. Unlike insertSpaces, it is not discarded, so it stays stored
        // while tracking is on.
        InsertStringOperation op = InsertStringOperation.create(start, "");
        op.setLength(end - start);
        op.setApplied(true);
        replayChange(doc, op);
        return op;
    }

    @Override
    public String excludeRemovedWords(int wordStart, String word) {
        final Collection<Operation> ops;
        // A word touched by no operation is returned as is.
        if ((ops = getOperationsInRange(wordStart, wordStart + word.length())).isEmpty()) { return word; }
        Collection<Operation> sorted;
        (sorted = new TreeSet<Operation>(new OperationComparator.ReverseOperationComparator())).addAll(ops);
        StringBuilder sb = new StringBuilder(word);
        for (Operation op : sorted) {
            if (op instanceof RemoveOperation) {
                // Removed ranges are clipped to the word and made relative to it. For "hello" at
                // 10, a removal at 12..14 deletes indexes 2..4 and gives "heo".
                int wordOffset = Math.max(wordStart, op.getStartAffectedRange());
                int end = Math.min(wordStart + word.length(), op.getEndAffectedRange());
                if (wordOffset != end) {
                    try {
                        sb.delete(wordOffset - wordStart, end - wordStart);
                    } catch (StringIndexOutOfBoundsException e) {
                        // A deletion out of range is logged and skipped, and the remaining
                        // removals are still applied.
                        LOG.error("Failed to exclude removed portions of word", e);
                    }
                }
            }
        }
        return sb.toString();
    }    
    
    @Override
    public void cleanup() {
        // Only drops the operation listeners; the stored operations and any document listener
        // registration stay as they are.
        listeners.clearListeners();
    }    
}
