/*
 * Holds a text view with its full allocation and the allocation inside its insets, and hands back
 * the same references given to the constructor. Nothing is copied, so a change to a returned
 * Rectangle changes the stored one.
 */
package app.editor;

import com.lorvoria.editlive.view.ViewInfo;

import java.awt.Rectangle;

import javax.swing.text.View;

public final class BasicViewInfo
        implements ViewInfo {

    private final View view;
    private final Rectangle allocation;
    private final Rectangle insideAllocation;

    public BasicViewInfo(final View view, final Rectangle allocation, final Rectangle insideAllocation) {
        this.view = view;
        this.allocation = allocation;
        this.insideAllocation = insideAllocation;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Rectangle getAllocation() {
        return allocation;
    }

    @Override
    public Rectangle getInsideAllocation() {
        return insideAllocation;
    }
}
