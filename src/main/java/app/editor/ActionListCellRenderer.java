/*
 * Renders editor actions in one of three looks: the closed combo cell (row -1), a centred heading
 * row for actions whose "IS_STYLE_HEADING" value is TRUE, and a normal row with the action's font,
 * colours and icon. Any value that is not an action is shown as a new action named "Normal". Text
 * is shortened with an ellipsis to the 40-character limit. Every result is put into one shared
 * grid panel that is cleared and refilled on each call, so a returned component is valid only
 * until the next call.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Renders an action, specially rendering actions that are headings.
 */
public final class ActionListCellRenderer implements ListCellRenderer
{
    private static final Color backgroundColor = Color.WHITE;
	private static final Color textColor = Color.BLACK;

    /**
     * Maximum number of characters shown for an item.
     */
    private static final int maxCharactersInElement = 40;

    /**
     * Used at the top level only.
     */
    private final Maybe<ListCellRenderer> rendererWrapper;
    /**
     * Only the row -1 label uses this: true makes it opaque white, false leaves it transparent.
     */
    private final boolean whiteBackground;
    /**
     * The one child added per call fills this whole panel, because a default GridLayout lays it
     * out as a single cell.
     */
    private final JPanel container = new JPanel(new GridLayout());

    public ActionListCellRenderer(final Maybe<ListCellRenderer> rendererWrapper, final boolean whiteBackground)
    {
        this.rendererWrapper = rendererWrapper;
        this.whiteBackground = whiteBackground;
    }

    public final Component getListCellRendererComponent(final JList jlist, final Object value, final int row, final boolean selected, final boolean focused)
    {
        final ComponentOrientation componentOrientation = jlist.getComponentOrientation();

        //  Values that are not actions are shown as a plain "Normal" action
        final LorvoriaAction action = value instanceof LorvoriaAction ? (LorvoriaAction)value : new LorvoriaAction("Normal");
        final String text = action.getText();
        final String shortText = TextUtils.truncateWithEllipsis(text, maxCharactersInElement);
        final Component component;

        if(row == -1)
        {
            final JLabel label = ComponentFactory.newLabel(componentOrientation, shortText);
            if(this.whiteBackground)
            {
                label.setBackground(backgroundColor);
                label.setOpaque(true);
            }
            else
            {
                label.setOpaque(false);
            }
            //noinspection unchecked
            component = rendererWrapper.mapOr(new Mapper<ListCellRenderer, Component>()
            {
                // If a wrapper renderer is present, it receives the shortened string instead of
                // the action, and its component replaces the label; otherwise mapOr returns the
                // label built above.
                public final Component apply(final ListCellRenderer instance)
                {
                    return instance.getListCellRendererComponent(jlist, shortText, row, selected, focused);
                }
            }, label);
        }
        else if (Boolean.TRUE == action.getValue("IS_STYLE_HEADING"))
        {
            //  Headings are shown centred between two lines
            final JPanel panel = createPanel(componentOrientation);
            // The outer empty border leaves 1 pixel above and below, and the inner matte border
            // draws 2-pixel black lines along the top and bottom.
            panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(1, 0, 1, 0),
	            BorderFactory.createMatteBorder(2, 0, 2, 0, Color.BLACK)));
	        final JLabel label = ComponentFactory.newLabel(componentOrientation, shortText);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            panel.add(label, BorderLayout.CENTER);
            component = panel;
        }
        else
        {
            final JLabel label = ComponentFactory.newLabel(componentOrientation, shortText);
            label.setFont(action.getFont());
            // Only the height is fixed, at 33 pixels; the width is still the label's own preferred
            // width.
            label.setPreferredSize(new Dimension(label.getPreferredSize().width, 33));
	        // If the action has no "foregroundcolor" value, the text falls back to black.
	        final Maybe<Color> foregroundColor = Maybe.ofNullable((Color)action.getValue("foregroundcolor"));
	        label.setForeground(foregroundColor.orValue(textColor));
            //  Get the image for the current menu item
            final JLabel menuImageLabel = ComponentFactory.newLabel(action.getIcon());
            final JPanel panel = createPanel(componentOrientation);
            // The tooltip uses the full text with a longer limit of 200 characters, so text cut at
            // 40 in the row can still be read.
            panel.setToolTipText(TextUtils.truncateWithEllipsis(text, 200));
            // Both branches use a 3-pixel outer line, so selecting a row only changes that line's
            // colour and never the row's size; the 1-pixel light gray line inside stays the same.
            if(selected)
            {
                panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(jlist.getSelectionBackground(), 3),
                BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)));
            }
            else
            {
                panel.setBorder(BorderFactory.createCompoundBorder(
	                BorderFactory.createLineBorder(backgroundColor, 3),
                    BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)));
            }
	        // This local shadows the static field of the same name, so the next line qualifies the
	        // class name to reach the white default.
	        final Maybe<Color> backgroundColor = Maybe.ofNullable((Color)action.getValue("backgroundcolor"));
	        panel.setBackground(backgroundColor.orValue(ActionListCellRenderer.backgroundColor));
            panel.add(label, BorderLayout.CENTER);
            panel.add(menuImageLabel, BorderLayout.LINE_END);
            component = panel;
        }

        // The shared container is emptied first, so it holds only the component for the cell being
        // rendered.
        this.container.removeAll();
        this.container.add(component);
        return this.container;
    }

    /**
     * BorderLayout with the list's orientation places the label in the centre and the icon at
     * LINE_END, which is the right edge for left-to-right and the left edge for right-to-left.
     */
    private static JPanel createPanel(final ComponentOrientation componentOrientation)
    {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setComponentOrientation(componentOrientation);
        panel.setOpaque(true);
        return panel;
    }
}
