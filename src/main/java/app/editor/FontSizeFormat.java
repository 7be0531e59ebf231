/*
 * Applies a font size as character formatting and reports the size common to the selection. The
 * size comes from a TextEvent: toCssSize turns extra values 1 to 7 into CSS keywords and otherwise
 * uses the event's extra string, and applyTo writes that value into a span entry and the outer
 * set. matches records the local size of each set it is given, which getValue hands to
 * StyleValueResolver in createEvents. Removing the size through removeFrom is not supported and
 * throws.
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

public final class FontSizeFormat
    extends
        CharacterFormatAction
    implements
        StyleValueSource
{

    /**
     * Supplies the size applied by applyTo; the no-argument constructor leaves it null.
     */
    private TextEvent sizeEvent;

    private String fontSize;

    public FontSizeFormat( final TextEvent event )
    {
        sizeEvent = event;
    }

    public FontSizeFormat()
    {

    }

    @Override
    protected final boolean matches( final AttributeSet set )
    {
        // Overwritten on every call, so it holds the size of the last set checked; the result is
        // always false.
        fontSize = readFontSize( set );
        return false;
    }

    public static String readFontSize( final AttributeSet set )
    {
        /* See if there is a font size. */
        final Object attribute;
        // For a resolved set only the local font-size counts, so a size inherited from a parent
        // gives null here; a view's set gives it as it was given, not in the pixels it is drawn at.
        if ( set.getResolveParent() != null )
        {
            attribute = !set.isDefined( CSS.Attribute.FONT_SIZE ) ? null : set instanceof ViewAttributeSet
                ? ( (ViewAttributeSet)set ).getOwnAttribute( CSS.Attribute.FONT_SIZE ) : set.getAttribute( CSS.Attribute.FONT_SIZE );
        }
        else
        {
            attribute = set.getAttribute( CSS.Attribute.FONT_SIZE );
        }
        // An absent size gives null rather than an empty string.
        if ( attribute == null )
        {
            return null;
        }
        else
        {
            return attribute.toString();
        }
    }

    @Override
    protected final void applyTo( final MutableAttributeSet set )
    {
        // A span already set for the next typing (a face or colour chosen first) keeps its styles.
        final MutableAttributeSet existingSpan = (MutableAttributeSet)set.getAttribute( HTML.Tag.SPAN );
        // The existing span is copied, or a new one is created, and font-size is added to it; the
        // size is computed once, so the span and the set get the same value.
        final MutableAttributeSet span = existingSpan == null ? new AttributeSetImpl() : AttributeCopier.copy( existingSpan );
        final String fontSize = toCssSize( sizeEvent );
        span.addAttribute( CSS.Attribute.FONT_SIZE, fontSize );
        ( (RuleSource)getEditorDocument().getStyleSheet() ).addCSSAttribute( set,
            CSS.Attribute.FONT_SIZE, fontSize );
        set.addAttribute( HTML.Tag.SPAN, span );
    }

    @Override
    protected final void removeFrom( final MutableAttributeSet set )
    {
        throw new IllegalStateException( "Attempting to unapply font formatting." );
    }

    @Override
    protected final List<?> getAffectedKeys()
    {
        final List<Object> result = new ArrayList<Object>( 2 );
        result.add( HTML.Attribute.SIZE );
        // Both the HTML size attribute and CSS font-size are listed, since either can carry a
        // size.
        result.add( CSS.Attribute.FONT_SIZE );
        return result;
    }

    @Override
    public final boolean accepts( final EditLivePane editorPane )
    {
        return isAppliedAt( editorPane );
    }

    @Override
    public final String getValue()
    {
        return fontSize;
    }

    @Override
    public final Collection<TextEvent> createEvents( final EditLivePane editorPane )
    {
        return Collections.singleton(
            EventFactory.create(
                TextEvent.FONT_SIZE_UPDATE,
                StyleValueResolver.getCommonStyleValue( editorPane, CSS.Attribute.FONT_SIZE, this ) ) );
    }

    public static String toCssSize( final TextEvent event )
    {
        final String css;
        final int size = event.getExtraInt();
        // For example, extra 3 gives "small" and 7 gives "xx-large"; any other value, such as 0 or
        // -1, uses the event's extra string as given.
        switch ( size )
        {
            case 1:
                css = "xx-small";
                break;
            case 2:
                css = "x-small";
                break;
            case 3:
                css = "small";
                break;
            case 4:
                css = "medium";
                break;
            case 5:
                css = "large";
                break;
            case 6:
                css = "x-large";
                break;
            case 7:
                css = "xx-large";
                break;
            default:
                css = event.getExtraString();
                break;
        }
        return css;
    }
}
