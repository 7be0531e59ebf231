package com.lorvoria.editlive.java2.editor.operation;

import java.util.Date;

public interface Operation {
    /**
     * Whether this operation touches the given document range.
     */
    public abstract boolean affectsRange(int startOffset, int endOffset);

    public abstract int getStartAffectedRange();

    public abstract int getEndAffectedRange();

    /**
     * The number of characters this operation adds to or removes from the document.
     */
    public abstract int getLengthDelta();

    public abstract boolean isApplied();

    public abstract boolean isStrikeThrough();

    public abstract boolean isUnderline();

    public abstract boolean isDottedUnderlinePainted();

    public abstract boolean isListItemSymbolPainted();

    public abstract String getDescription();

    /**
     * Returns the author of the operation.
     *
     * @return the author.
     */
    public String getAuthor();

    /**
     * Sets the author of the operation.
     *
     * @param author the new author.
     */
    public void setAuthor(String author);

    /**
     * Returns a locally-unique id for this operation.
     *
     * @return a locally-unique id for this operation.
     */
    public long getLocalId();

    /**
     * Returns the date of this operation.
     *
     * @return the date of this operation.
     */
    public Date getDate();

    /**
     * Sets the date this operation occurred.
     *
     * @param date the date.
     */
    public void setDate(Date date);

}
