package com.lorvoria.editlive.java2.editor.operation;

import java.awt.Color;
import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 * Something to manage the operations.
 */
public interface OperationManager {
    /**
     * Used as the namespace for the root element and for the xml:space attribute on each
     * operation.
     */
    public static final String TRACK_CHANGES_NAMESPACE = "";
    public static final String TRACK_CHANGES_ELEMENT_NAME = "trackchanges";
    /**
     * Written by the serializer as the version attribute on the root element.
     */
    static final String XML_VERSION_ATTRIBUTE_VALUE = "1.0";
    static final String XML_VERSION_ATTRIBUTE = "version";

    public boolean isTrackChangesEnabled();

    public int getOperationCount();

    /**
     * Returns the Operations as a collection.
     * @return the Operations as a collection.
     */
    public Collection<Operation> getOperations();

    /**
     * Returns the Operations to be rendered in the specified range.
     */
    public Collection<Operation> getOperationsToRenderInRange(int startPos, int endPos);

    /**
     * Obtains the operations that affect the specified range.
     */
    public Collection<Operation> getOperationsInRange(int startPos, int endPos);

    /**
     * Both accept and reject change the given document, so they can fail with a bad offset.
     */
    public void accept(Operation operation, HTMLDocument document) throws BadLocationException;

    public void reject(Operation operation, HTMLDocument document) throws BadLocationException;

    /**
     * Moves through the operations in document order, either from an operation or from a document
     * offset.
     */
    public Operation nextOperation(Operation operation);

    public Operation previousOperation(Operation operation);

    public Operation nextOperation(int offset);

    public Operation previousOperation(int offset);

    /**
     * Obtains a colour that represents the specified username.
     * @return a colour that identifies the specified user.
     */
    Color getColorForUser(String username);

    /**
     * Obtains a colour that represents the specified operation.
     * @return a colour that identifies the specified operation.
     */
    Color getColorForUser(Operation operation);

    /**
     * Returns the current user's username.
     */
    String getUsername();

    public void addOperationChangeListener(OperationListener operationListener);

    public void removeOperationChangeListener(OperationListener operationListener);

    /**
     * Removes an operation.
     */
    public void removeOperation(Operation operation);

    /**
     * Checks whether the specified range of the document would be marked as removed.
     */
    public boolean isRemoved(int startOffset, int endOffset);

    /**
     * Removes the text marked as removed from the given value.
     *
     * @param value text to operate on
     */
    public String excludeRemovedWords(int startOffset, String value);
}
