/*
 * Applies a font family as character formatting through a span entry and the outer attribute set,
 * and reports the family common to the selection. matches never reports a match but records the
 * first family it sees, which getValue returns to StyleValueResolver. createEvents puts the
 * previous fontFace back afterwards, so the lookup leaves the value to apply unchanged. Removing
 * the family through removeFrom is not supported and throws.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class FontFaceFormat
    extends
        CharacterFormatAction
    implements
        StyleValueSource
{

    /**
     * Stays null with the no-argument constructor until matches finds a family or face.
     */
    private String fontFace;

    public FontFaceFormat()
    {

    }

    public FontFaceFormat( final String fontFace )
    {
        this.fontFace = fontFace;
    }

    @Override
    public final boolean accepts( final EditLivePane editorPane )
    {
        return isAppliedAt( editorPane );
    }

    @Override
    public final String getValue()
    {
        return fontFace;
    }

    @Override
    public final boolean matches( final AttributeSet set )
    {
        // The CSS font-family is checked before the font tag's face, and fontFace is set only
        // while it is still null, so the first value seen is kept; a set with font-family Arial
        // and face Times yields Arial.
        final Object attribute = set.getAttribute( CSS.Attribute.FONT_FAMILY );
        if ( fontFace == null && attribute != null )
        {
            fontFace = attribute.toString();
        }

        // Use <font> face attribute if nothing else was found.
        final AttributeSet fontAttributes = (AttributeSet) set.getAttribute( HTML.Tag.FONT );
        if ( fontAttributes != null )
        {
            final Object faceAttribute = fontAttributes.getAttribute( HTML.Attribute.FACE );
            if ( fontFace == null && faceAttribute != null )
            {
                fontFace = faceAttribute.toString();
            }
        }

        // Always false; the only effect of this method is to fill fontFace.
        return false;
    }

    @Override
    protected final void applyTo( final MutableAttributeSet set )
    {
        // Get attributes of span created to handle font face.
        final MutableAttributeSet existingSpan = (MutableAttributeSet)set.getAttribute( HTML.Tag.SPAN );
        set.removeAttribute( HTML.Tag.SPAN );

        // Make span containing font face.
        final MutableAttributeSet span;
        if ( existingSpan == null )
        {
            span = new AttributeSetImpl();
        }
        else // We need to overwrite any existing font family.
        {
            // An existing span keeps its other styles but loses its old family, so the new face is
            // the only one.
            span = AttributeCopier.copy( existingSpan );
            span.removeAttribute( CSS.Attribute.FONT_FAMILY );
            set.removeAttribute( HTML.Tag.SPAN );
        }
        set.addAttribute( HTML.Tag.SPAN, span );

        // Add font face info.
        final RuleSource styleSheet = (RuleSource)getEditorDocument().getStyleSheet();
        // The face goes into both the span and the outer set, through the document's style sheet
        // cast to RuleSource.
        styleSheet.addCSSAttributeFromHTML( span, CSS.Attribute.FONT_FAMILY, fontFace );
        styleSheet.addCSSAttributeFromHTML( set, CSS.Attribute.FONT_FAMILY, fontFace );
    }

    @Override
    protected final void removeFrom( final MutableAttributeSet set )
    {
        throw new IllegalStateException( "Unapply font face should never be called." );
    }

    @Override
    protected final List<?> getAffectedKeys()
    {
        final List<Object> result = new ArrayList<Object>( 2 );
        result.add( HTML.Attribute.FACE );
        // Both the HTML face attribute and CSS font-family are listed, since either can hold a
        // face.
        result.add( CSS.Attribute.FONT_FAMILY );
        return result;
    }

    @Override
    public final Collection<TextEvent> createEvents( final EditLivePane editorPane )
    {
        final String oldFontFace = fontFace;
        final String face = StyleValueResolver.getCommonStyleValue( editorPane, CSS.Attribute.FONT_FAMILY, this );
        fontFace = oldFontFace;
        return Collections.singleton( EventFactory.create( TextEvent.FONT_NAME_UPDATE, face ) );
    }
}
