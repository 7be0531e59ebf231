/*
 * Tracks one open element during parsing: its content-model matcher, the inclusion and exclusion
 * sets gathered from enclosing states, and the preformatted flag. Parent links make a chain of
 * states that mirrors the open elements, where accepts advances the matcher as children arrive and
 * canEnd tells whether the element may close.
 */
package app.editor;

import java.util.BitSet;

import javax.swing.text.html.parser.DTDConstants;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.TagElement;

/**
 * The test state of a specific element as it's being built up. This will be
 * used as we process tag's to know what tags are valid and whether we can
 * supply a closing tag for this element.
 */
final class ElementState {
  final TagElement tagElement;
  final Element element;
  ContentModelMatcher matcher;
  final ElementState parent;
  private BitSet inclusions;
  BitSet exclusions;
  boolean pending;
  boolean preformatted;

  ElementState(TagElement tagElement, ElementState parent) {
    this.tagElement = tagElement;
    this.element = tagElement.getElement();
    this.parent = parent;

    Element elem = tagElement.getElement();
    if (elem.getContent() != null) {
      matcher = new ContentModelMatcher(elem.getContent());
    }
    if (parent != null) {
      inclusions = parent.inclusions;
      exclusions = parent.exclusions;
      preformatted = parent.preformatted;
    }
    if (tagElement.isPreformatted()) {
      preformatted = true;
    }
    if (elem.inclusions != null) {
      if (inclusions == null) {
        inclusions = elem.inclusions;
      } else {
        // The parent's set is cloned before merging, so ORing in this element's inclusions never
        // alters the set the parent still holds; exclusions below follow the same rule.
        inclusions = (BitSet)inclusions.clone();
        inclusions.or(elem.inclusions);
      }
    }
    if (elem.exclusions != null) {
      if (exclusions == null) {
        exclusions = elem.exclusions;
      } else {
        exclusions = (BitSet) exclusions.clone();
        exclusions.or(elem.exclusions);
      }
    }
  }

  /**
   * Exclusions are checked first, then the content model, which replaces the matcher only on a
   * match; inclusions come last, so an included element leaves the matcher unchanged.
   */
  final boolean accepts(Element e) {
    if (exclusions != null && exclusions.get(e.getIndex())) {
      return false;
    }
    if (matcher != null) {
      ContentModelMatcher newMatcher = matcher.match(e);
      if (newMatcher != null) {
        matcher = newMatcher;
        return true;
      }
    } else if (element.getType() == DTDConstants.ANY) {
      return true;
    }
    if (inclusions != null && inclusions.get(e.getIndex())) {
      return true;
    }
    return false;
  }

  final boolean canEnd() {
    if ((matcher != null) && !matcher.canEnd()) {
      return false;
    }

    return true;
  }

  public final String toString() {
    if (parent == null) {
      return "<" + tagElement.getElement().getName() + ">";
    }

    return parent + " <" + tagElement.getElement().getName() + ">";
  }

}
