/*
 * Gives access to the AttributeSetList that backs an attribute set.
 */
package app.editor;

public interface AttributeStoreProvider {

    AttributeSetList getStore();
}
