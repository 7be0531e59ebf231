package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorController;

import app.editor.Acceptor;
import app.editor.EditLivePane;
import app.editor.EditorCaret;
import app.editor.Maybe;
import app.editor.StyleSheetLoader;
import app.editor.ViewAttributeSet;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The editor kit of the design pane: it makes the editor's documents, parses HTML into them
 * with the editor's parser, writes them back with the editor's writer, renders them with the
 * editor's views and keeps the input attributes at the caret.
 */
public class EditLiveEditorKit extends HTMLEditorKit {

    private final EditorController context;
    private final ViewFactory viewFactory;
    private EditorMouseHandler mouseHandler;
    private JEditorPane pane;
    /**
     * Filled on the first getStyleSheet call and shared by every document this kit makes.
     */
    private RuleSource defaultStyles;

    /** Brings the input attributes of a pane up to its caret after a format change. */
    private final Acceptor<JTextComponent> componentCallback = new Acceptor<JTextComponent>() {
        @Override
        public void accept(JTextComponent component) {
            // Other components are ignored, since the caret helpers need an EditLivePane.
            if (component instanceof EditLivePane) {
                updateCaret((EditLivePane) component);
            }
        }
    };

    public EditLiveEditorKit(EditorController context) {
        this.context = context;
        this.viewFactory = new EditorViewFactory(context);
    }

    public final EditorController getContext() {
        return context;
    }

    public final Acceptor<JTextComponent> getComponentCallback() {
        return componentCallback;
    }

    private boolean isStrictCss() {
        // Without a context or a configuration, strict CSS is off.
        return context != null && context.getConfig() != null && context.getConfig().isXhtmlStrict();
    }

    /** The editor's default rules, read once for each kit. */
    @Override
    public StyleSheet getStyleSheet() {
        // Read with the strictness in force at the first call; a later change to the configuration
        // does not reread it.
        if (defaultStyles == null) {
            defaultStyles = StyleSheetLoader.loadDefaultStyleSheet(isStrictCss());
        }
        return defaultStyles;
    }

    @Override
    public Document createDefaultDocument() {
        final StyleSheet defaults = getStyleSheet();
        // Each document gets its own RuleSource over the shared defaults, with the base font size
        // taken from those defaults.
        final RuleSource styles = RuleSource.create(defaults, isStrictCss(), StyleSheetLoader.getDefaultFontSize(defaults));
        final EditorDocument document = new EditorDocument(context, styles);
        document.setParser(getParser());
        // A negative priority makes HTMLDocument load synchronously, so the content is fully
        // parsed when reading returns.
        document.setAsynchronousLoadPriority(-1);
        // The section views draw their grid lines as the configuration asks.
        document.putProperty("showDIVGridLines", Boolean.valueOf(context.getConfig().isShowSectionGridlines()));
        return document;
    }

    @Override
    protected Parser getParser() {
        // A new parser on each call, bound to this kit's context.
        return new HtmlParser(context);
    }

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    /** Writes the range with the editor's HTML writer. */
    @Override
    public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
        if (doc instanceof HTMLDocument) {
            // Without a context the writer gets a null configuration.
            EditLiveWriter.create(out, (HTMLDocument) doc, pos, len,
                    context == null ? null : context.getConfig(), Maybe.<Integer>empty()).write();
        } else {
            // Documents that are not HTML use the plain HTMLEditorKit writer.
            super.write(out, doc, pos, len);
        }
    }

    @Override
    public void install(JEditorPane c) {
        super.install(c);
        pane = c;
        // A new handler on each install, kept so deinstall removes the same instance.
        mouseHandler = new EditorMouseHandler(context);
        c.addMouseListener(mouseHandler);
        c.addMouseMotionListener(mouseHandler);
    }

    @Override
    public void deinstall(JEditorPane c) {
        // Guards against deinstall without an install before it.
        if (mouseHandler != null) {
            c.removeMouseListener(mouseHandler);
            c.removeMouseMotionListener(mouseHandler);
            mouseHandler = null;
        }
        // Until the kit is installed again, getStyleRoot cannot be used.
        pane = null;
        super.deinstall(c);
    }

    /**
     * The character element whose attributes the caret carries: the one before the caret, or the
     * one at the caret at the start of a paragraph, or the first one of a selection.
     */
    public final Element getCaretElement(EditorCaret caret, EditorDocument document) {
        final int dot = caret.getDot();
        final int mark = caret.getMark();
        if (dot != mark) {
            // With a selection, the element at whichever of dot and mark comes first: dot 12, mark
            // 5 uses the element at 5.
            return document.getCharacterElement(Math.min(dot, mark));
        }
        // Inside a paragraph the run before the caret gives the attributes: a caret at 10 in a
        // paragraph starting at 4 uses the run at 9.
        if (dot > 0 && document.getParagraphElement(dot).getStartOffset() != dot) {
            return document.getCharacterElement(dot - 1);
        }
        // At offset 0 or a paragraph start, the run after the caret is used, so the previous
        // paragraph's style does not carry over.
        return document.getCharacterElement(dot);
    }

    /**
     * Nor is a select or text area copied, as the kit copies no input: text typed after one went into
     * it, and was lost.
     */
    @Override
    protected void createInputAttributes(Element element, MutableAttributeSet set) {
        super.createInputAttributes(element, set);
        final Object tag = set.getAttribute(StyleConstants.NameAttribute);
        if (tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA) {
            // Renaming the copied run to CONTENT and dropping the form model makes the next typed
            // text plain content.
            set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            set.removeAttribute(StyleConstants.ModelAttribute);
        }
    }

    /** Sets the pane's input attributes from the character element at its caret. */
    public final void updateCaret(EditLivePane editor) {
        final Element run = getCaretElement(editor.getLorvoriaCaret(), editor.getLorvoriaDocument());
        // Changes the kit's input attribute set in place, which the pane applies to the next typed
        // characters.
        createInputAttributes(run, getInputAttributes());
    }

    /** Sets the pane's input attributes from the character element at the offset. */
    public final void updateCaret(EditLivePane editor, int offset) {
        // The offset is used as given, with none of getCaretElement's caret rules.
        createInputAttributes(editor.getLorvoriaDocument().getCharacterElement(offset), getInputAttributes());
    }

    /** The resolved style of the element at the caret of the pane this kit is installed on. */
    public final ViewAttributeSet getStyleRoot() {
        // The kit must be installed on an EditLivePane: another pane fails the cast, and with no
        // pane installed, pane is null.
        final EditLivePane editor = (EditLivePane) pane;
        final EditorDocument document = editor.getLorvoriaDocument();
        final Element run = getCaretElement(editor.getLorvoriaCaret(), document);
        // The document's style sheet must be a RuleSource, or this cast throws.
        return ((RuleSource) document.getStyleSheet()).getOrCreateStyleAttributes(run);
    }
}
