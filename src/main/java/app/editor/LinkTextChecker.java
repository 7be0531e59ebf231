/*
 * Follows anchors as elements arrive in document order, building each link's text from the runs
 * that share its href, and runs the link purpose check when the same title and text were seen
 * earlier with a different href. linkTargets spans the whole document and is cleared when the html
 * root arrives, while currentHref, linkTitle, linkText and linkElement describe the link being
 * assembled. flushLinkText closes and compares a link when a different href starts, an element
 * outside any anchor arrives, or checkDocument runs at the end. Correct results depend on elements
 * being passed in order.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Checks that links with the same text (and title) lead to the same target.
 */
public final class LinkTextChecker implements AccessibilityChecker {

    /**
     * Key is the title joined to the collected text; value is the href that key was first stored
     * with.
     */
    private final HashMap<String, String> linkTargets = new HashMap<String, String>();
    /**
     * Text of the open link, created by startLink and extended by later runs with the same href.
     */
    private StringBuilder linkText;
    /**
     * Href of the link being assembled, or null when no link is open.
     */
    private String currentHref;
    private String linkTitle;
    /**
     * First element of the open link; the link purpose issue is reported against it.
     */
    private Element linkElement;

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        // The root element starts a new pass, so targets from the previous pass are dropped; the
        // open-link fields are left as they are.
        if (ElementUtils.getTag(el) == HTML.Tag.HTML) {
            linkTargets.clear();
            return Collections.emptyList();
        }
        
        AttributeSet linkAttrs;
        // Swing's HTML model stores an inline anchor's attributes as a nested set under the A tag
        // key on each run it covers.
        if ((linkAttrs = (AttributeSet)el.getAttributes().getAttribute(HTML.Tag.A)) != null) {
            final String href = (String) linkAttrs.getAttribute(HTML.Attribute.HREF);
            
            // Image runs are handled entirely in this branch; one whose anchor has no href falls
            // out of the chain and returns an empty list.
            if (ElementUtils.getTag(el) == HTML.Tag.IMG) {
                // a linked image with alt text counts as link text
                if (href != null) {
                    // An image opens the link if none is open; a different href closes the open
                    // link first; inside an open link with the same href it just adds its text.
                    List<AccessibilityIssue> issues = Collections.emptyList();
                    if (TextUtils.isNullOrEmpty(currentHref))
                        startLink(el, href, linkAttrs, document);
                    else if (!href.equals(currentHref)) {
                        issues = flushLinkText();
                        startLink(el, href, linkAttrs, document);
                    }
                    currentHref = href;
                    final String altText;
                    if ((altText = (String)el.getAttributes().getAttribute(HTML.Attribute.ALT)) != null) {
                        if (!TextUtils.isEmpty(altText)) {
                            // A fixed marker, not the alt text, is appended, so linked images with
                            // any non-empty alt give the same key; an empty alt adds nothing.
                            linkText.append("okimg");
                        }
                    }
                    return issues;
                }
            } else if (href != null && currentHref == null) { //at start of a link
                startLink(el, href, linkAttrs, document);
            } else if (href != null && href.equals(currentHref)) {//within a link
                // Later runs inside the same anchor add their document text to the link's text.
                final String elText = getElementText(el, document);
                linkText.append(elText);
            } else if (href != null && !href.equals(currentHref)) {//at start of a new different link
                final List<AccessibilityIssue> issues = flushLinkText();
                // Also records the text alone, without the title prefix, under the old href before
                // startLink replaces both.
                linkTargets.put(linkText.toString(), currentHref);
                startLink(el, href, linkAttrs, document);
                return issues;
            } else if (href == null && currentHref != null) {//at end of a link
                final List<AccessibilityIssue> issues = flushLinkText();
                // currentHref is cleared before the put, so the text alone is stored with a null
                // href.
                currentHref = null;
                linkTargets.put(linkText.toString(), currentHref);
                return issues;
            }

        } else if (currentHref != null) {//outside a link
            // Any element outside an anchor, such as text after the link in the same paragraph,
            // closes the open link.
            final List<AccessibilityIssue> issues = flushLinkText();
            currentHref = null;
            return issues;
        }
        return Collections.emptyList();
    }

    private List<AccessibilityIssue> flushLinkText()
        throws BadLocationException {
        final String issue;
        // Concatenation turns a null title into "null", so an untitled link "More" has key
        // "nullMore"; if that key holds a.html and currentHref is b.html, the check fires on
        // linkElement.
        if (linkTargets.containsKey(issue = linkTitle + linkText.toString())) {
            final String otherLink = linkTargets.get(issue);
            // currentHref is non-null here, because every caller flushes only while a link is
            // open.
            if (!currentHref.equals(otherLink)) {
                final AccessibilityCheck linkPurpose = WcagAChecks.createLinkPurpose();
                return linkPurpose.checkElement(linkElement);
            }
            else return Collections.emptyList();
        }
        else {
            // The first sighting of a key records its href; a repeat with the same href changes
            // nothing.
            linkTargets.put(issue, currentHref);
        }
        return Collections.emptyList();
    }

    private static String getElementText(final Element el, final DocumentManager document)
        throws BadLocationException {
        // Reads the document text from the element's start offset up to, but not including, its
        // end offset.
        final int start = el.getStartOffset();
        final int length = el.getEndOffset() - start;
        return document.getDocument().getText(start, length);
    }

    /** start a new <a href> tag */
    private void startLink(Element element, String href, AttributeSet attr, final DocumentManager document)
        throws BadLocationException {
        linkElement = element;
        currentHref = href;
        Object title;
        title = attr.getAttribute(HTML.Attribute.TITLE);
        // A missing title stays null, which later becomes the "null" prefix of the key.
        linkTitle = title == null ? null : (String) title;
        final String elText = getElementText(element, document);
        linkText = new StringBuilder(elText);
    }

    @Override
    public final List<AccessibilityIssue> checkDocument(DocumentManager document, boolean overall)
        throws BadLocationException {
        // Closes a link still open at the end of the document so that the final link is compared
        // too.
        if (TextUtils.isNullOrEmpty(currentHref)) {
            return Collections.emptyList();
        }
        else {
            return flushLinkText();
        }
    }

    @Override
    public final void configure(ConfigItem config) {
    }


}
