package app.editor;

import java.util.Arrays;
import java.util.List;

/**
 * An extension validator that accepts the word-processor documents the import opens.
 */
final class DocumentFormatFilter extends BaseValidator {

    private static final List<String> extensions = Arrays.asList("doc", "docx", "rtf");

    DocumentFormatFilter() {
        super(Messages.getString(1504));
    }

    @Override
    protected boolean acceptExtension(String extension) {
        // Case is ignored, so DOCX matches. The extension must come without its dot.
        return extensions.contains(extension.toLowerCase());
    }
}
