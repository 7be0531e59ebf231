/*
 * Supplies the integer codes that EnumFilter checks one value against for membership.
 */
package app.editor;

import java.util.Collection;

public interface ElementSet {
  Collection<Integer> getElements();
}
