/*
 * Applies a recheck's result to the engine's highlight list by adding a highlight for each new
 * span and dropping the outdated ones.
 */
package app.editor;

import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;

final class SpellUpdateTask extends ThunkAction {
	private RecheckResultHandler owner;
	private List words;
	private ListDifference diff;

	SpellUpdateTask(RecheckResultHandler owner, List newSpellings, ListDifference wordsDifference) {
		this.owner = owner;
		this.words = newSpellings;
		this.diff = wordsDifference;
	}
	
	public final void run()
	{
		// Locks the engine, as its synchronized methods do, while the shared highlight list
		// changes.
		synchronized (owner.engine) {
			for (final TextSpan ruleEntry : (List<TextSpan>) this.words) {
				try {
					owner.engine.highlights.add(owner.engine.new MisspeltWord(ruleEntry.getText(), ruleEntry.getStart()));
				} catch (BadLocationException e) {
					// A span whose offset no longer fits the document is logged and skipped.
					SpellCheckEngine.log.debug(e);
				}
			}
			for (final Iterator iter = diff.onlyInFirst.iterator() ; iter.hasNext();) {
				final SpellCheckEngine.MisspeltWord word = (SpellCheckEngine.MisspeltWord) iter.next();
				owner.engine.highlights.remove(word);
				// Remove comes before release because equals compares the stored length, and
				// release sets that length to zero.
				word.release();
			}
			for (final SpellCheckEngine.MisspeltWord m : (List<SpellCheckEngine.MisspeltWord>) owner.highlightsAfter) {
				owner.engine.highlights.remove(m);
				m.release();
			}
		}
    }
}
