/*
 * Counts the words in a Swing document's text, returning 0 when reading or counting throws.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.util.TokenCounter;

import java.util.StringTokenizer;

import javax.swing.text.Document;

public final class WordCounter {
    private WordCounter() {
    }

    public static int countWords(Document document, OperationManager operationManager) {
        return countWordsResult(document, operationManager).orValue(0);
    }

    private static Maybe<Integer> countWordsResult(Document document, OperationManager operationManager) {
        try {
            String docText = DocumentTexts.getDocumentText(document, operationManager);
            // Delimiters are whitespace, the no-break space, double quotes, parentheses, braces
            // and ?!:;. So "Hello (world)!" yields two tokens, while periods, commas and
            // apostrophes stay inside words: "don't" and "a,b" each count once.
            StringTokenizer st = new StringTokenizer(docText, " \"\t\n\r\f()?!:;{}\u00a0");
            return Maybe.<Integer>some(TokenCounter.countTokens(st));
        } catch (Exception ble) {
            log.error("Exception while trying in Custom Action Char Count.", ble);
            return Maybe.empty();
        }
    }

    private static final Log log = LogFactory.getLog(WordCounter.class);
}
