/*
 * Builds a selector string of the form name or name.class for the element at the start of the
 * selection, for use in a font-style update event. A span or link whose own attributes define a
 * class wins first, then any address entry, and otherwise the first ancestor whose tag is neither
 * implied nor content.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class ElementSelector
{
    public static String selectorAt( final EditLivePane pane )
    {
        /* Get character element at the start of the selection. */
        final EditorDocument doc = (EditorDocument)pane.getDocument();
        final int start = pane.getSelectionStart();
        // Only the selection start is examined; the rest of a range selection does not affect the
        // result.
        Element element = doc.getCharacterElement( start );

        /* Find attributes. */
        AttributeSet attributes = StyleUtil.copyAttributes( element.getAttributes() );
        
        // If we've got an empty element then use the caret input attributes.
        if( attributes.getAttributeCount() == 1 )
            attributes = StyleUtil.copyAttributes( pane.getInputAttributes() );

        String name;
        String classes;

        /* Types of registered classes to try for: inline, link, block. */
        if ( hasClassOn( HTML.Tag.SPAN, attributes ) )
        {
            name = "span";
            classes = classOf( (AttributeSet)attributes.getAttribute( HTML.Tag.SPAN ) );
        }
        else if ( hasClassOn( HTML.Tag.A, attributes ) )
        {
            name = "a";
            classes = classOf( (AttributeSet)attributes.getAttribute( HTML.Tag.A ) );
        }
        else if ( attributes.getAttribute( HTML.Tag.ADDRESS ) != null )
        {
            name = "address";
            classes = classOf( (AttributeSet)attributes.getAttribute( HTML.Tag.ADDRESS ) );
        }
        else
        {
            /* Walk up doc tree looking for a level with a non-implied tag. */
            Object tag = attributes.getAttribute( AttributeSet.NameAttribute );
            // Implied and content levels carry no real tag, so the walk climbs through parents;
            // running out of parents sets tag to null, which yields "p" below.
            while ( tag == HTML.Tag.IMPLIED || tag == HTML.Tag.CONTENT )
            {
                element = element.getParentElement();
                if ( element == null )
                {
                    tag = null;
                    break;
                }
                attributes = element.getAttributes();
                tag = attributes.getAttribute( AttributeSet.NameAttribute );
            }
            classes = classOf( attributes );
            name = ( tag == null ) ? "p" : tag.toString();
        }

        if ( classes == null )
        {
            return name;
        }
        else
        {
            // For example, a span with class note gives "span.note", while a plain h2 ancestor
            // with no class gives "h2".
            return name + '.' + classes;
        }
    }

    private static boolean hasClassOn( final HTML.Tag tag,
        final AttributeSet attributes ) {
    
        // isDefined looks only at the tag's own attributes and not at its resolve parents, so an
        // inherited class does not count.
        return attributes.getAttribute( tag ) != null &&
        ((AttributeSet)attributes.getAttribute( tag )).isDefined( HTML.Attribute.CLASS );
    }

    private static String classOf( final AttributeSet attributes )
    {
        if ( attributes.isDefined( HTML.Attribute.CLASS ) )
        {
            return (String)attributes.getAttribute( HTML.Attribute.CLASS );
        }
        else
        {
            return null;
        }
    }
}
