/*
 * Applies a CSS background colour as character formatting and reports the background in effect at
 * the caret as a hex string. applyTo rebuilds the span entry of the target set so that both the
 * span and the set itself carry the chosen colour, while the span's other styles are kept.
 * currentBackgroundHex takes the colour from the pane's input attributes, then the character
 * element, then the paragraph element at the caret, and createEvents sends that value in one
 * highlight-colour update event. Removing the colour through removeFrom is not supported and
 * throws.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Formatter for background color changes.
 */
public final class BackgroundColorFormat
    extends
        CharacterFormatAction
{

    /** Value to be applied to the caret location. */
    private String colorValue;

    public BackgroundColorFormat( final String colorValue )
    {
        // Stored unchanged and passed as the CSS value in applyTo; the no-argument constructor
        // leaves it null.
        this.colorValue = colorValue;
    }

    public BackgroundColorFormat()
    {
    }

    @Override
    protected final boolean matches( final AttributeSet attributes )
    {
        // Always false, so no attribute set is reported as already carrying this colour.
        return false;
    }

    @Override
    protected final void applyTo( final MutableAttributeSet set )
    {
        final MutableAttributeSet span = (MutableAttributeSet)set.getAttribute( HTML.Tag.SPAN );
        set.removeAttribute( HTML.Tag.SPAN );
        final MutableAttributeSet spanAttributes;
        if ( span == null )
        {
            spanAttributes = new AttributeSetImpl();
        }
        else
        {
            // Other styles of an existing span are carried over; only its previous
            // background-color is dropped, so the new colour is the only one left.
            spanAttributes = AttributeCopier.copy( span );
            spanAttributes.removeAttribute( CSS.Attribute.BACKGROUND_COLOR );
            set.removeAttribute( HTML.Tag.SPAN );
        }
        // The same value is written into the span attributes and into the outer set, and the span
        // is put back only once it holds the colour.
        final StyleSheet styleSheet = getEditorDocument().getStyleSheet();
        styleSheet.addCSSAttribute( spanAttributes, CSS.Attribute.BACKGROUND_COLOR,
            colorValue );
        styleSheet.addCSSAttribute( set, CSS.Attribute.BACKGROUND_COLOR, colorValue );
        set.addAttribute( HTML.Tag.SPAN, spanAttributes );
    }

    @Override
    protected final void removeFrom( final MutableAttributeSet set )
    {
        throw new IllegalStateException( "Attempting to remove highlighting." );
    }

    @Override
    protected final List<?> getAffectedKeys()
    {
        return Collections.singletonList( CSS.Attribute.BACKGROUND_COLOR );
    }

    public static String currentBackgroundHex( final EditLivePane editorPane )
    {
        final EditorDocument doc = (EditorDocument)editorPane.getDocument();
        // Lookup stops at the first non-null source: input attributes, character element,
        // paragraph element, then white. For example, plain text with no background anywhere ends
        // at Color.white, which HexColors.toHexString converts.
        Color lowestBackground = (Color)editorPane.getInputAttributes().getAttribute(
                StyleConstants.Background );
        if ( lowestBackground == null )
        {
            lowestBackground = backgroundOf( editorPane,
                doc.getCharacterElement( editorPane.getCaretPosition() ) );
        }
        if ( lowestBackground == null )
        {
            lowestBackground = backgroundOf( editorPane,
                doc.getParagraphElement( editorPane.getCaretPosition() ) );
        }
        if ( lowestBackground == null )
        {
            lowestBackground = Color.white;
        }

        return HexColors.toHexString( lowestBackground );
    }

    private static Color backgroundOf( final EditLivePane editorPane, final Element element )
    {
        return (Color)ElementUtils.getStyleAttribute( StyleConstants.Background,
            editorPane, element );
    }

    @Override
    public final Collection<TextEvent> createEvents( final EditLivePane editorPane )
    {
        return Collections.singleton(
            EventFactory.create(
                TextEvent.HIGHLIGHT_COLOR_UPDATE, currentBackgroundHex( editorPane ) ) );
    }

}
