/*
 * Runs for each trigger: from the character before the caret it finds the word and lets the
 * document modifier filter it. It then passes any spelling iterator to a SuggestionHandler;
 * exceptions are only logged.
 */
package app.editor;

final class CorrectionTask extends ThunkAction
{
	CorrectionTask(AutoCorrector ac)
	{
		autoCorrector = ac;
	}

	@Override public final void run()
	{
		try
		{
			int pos = autoCorrector.host.getCaretPosition() - 1;
			StringBuffer word = new StringBuffer();
			int start;
			if ((start = autoCorrector.findCorrectableWord(pos, word)) >= 0)
			{
				String theWord = word.toString();
				theWord = autoCorrector.host.getDocumentModifier().excludeRemovedWords(start, theWord);
				autoCorrector.lookupWords(theWord).ifPresent(new SuggestionHandler(this, start, theWord));
			}
		}
		catch (Exception ex)
		{
			AutoCorrector.log.debug("Auto Correction failed:", ex);
		}
	}

	final AutoCorrector autoCorrector;
}
