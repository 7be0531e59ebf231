/*
 * Answers table questions about document elements and views, delegating classification and
 * ancestor lookup to ElementUtils. A table model comes from a view, by climbing its parents to the
 * first table view and wrapping that in ViewTable, or from an element, by wrapping its table
 * ancestor in ElementTable. Cell size conversions pass the element or its view, with the shared
 * ViewManager and DocumentModifier, to converter objects.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.ViewManager;

import javax.swing.text.Element;
import javax.swing.text.View;

public final class EditLiveTableManager
    implements TableManager
{

    private final ViewManager viewManager;
    private final DocumentModifier documentModifier;

    public EditLiveTableManager(ViewManager viewManager, DocumentModifier documentModifier)
    {
        this.viewManager = viewManager;
        this.documentModifier = documentModifier;
    }

    public final boolean isATable(Element element)
    {
        return ElementUtils.isTable(element);
    }

    public final boolean isATableRow(Element element)
    {
        return ElementUtils.isTableRow(element);
    }

    public final boolean isATableCell(Element element)
    {
        return ElementUtils.isCellElement(element);
    }

    public final Element getTableAncestor(Element element)
    {
        return ElementUtils.findTable(element);
    }

    public final Element getTableCellAncestor(Element element)
    {
        // Returns null rather than an empty result when the element sits in no cell.
        return ElementUtils.findAncestorCell(element).orValue(null);
    }

    private ViewTable createTableModel(View view)
    {
        // Starts at the given view itself, so a table view yields itself, and stops when getParent
        // returns null.
        for(View ancestor = view; ancestor != null; ancestor = ancestor.getParent())
            if(isATable(ancestor.getElement()))
                return new ViewTable(ancestor);

        throw new IllegalArgumentException("View was not in a table");
    }

    public final void convertCellsToPercentage(Element element)
    {
        PercentageCellConverter converter = new PercentageCellConverter(element, documentModifier, viewManager);
        converter.applyCellSizes();
    }

    public final void convertCellsToPixel(Element element)
    {
        // The pixel converter works from the element's view, looked up through the ViewManager,
        // and from a table model climbed from that same view.
        View view = viewManager.getViewInfo(element).getView();
        PixelCellConverter converter;
        (converter = new PixelCellConverter(createTableModel(view), view, documentModifier, viewManager)).updateWidths();
        converter.updateHeights();
    }

    public final LorvoriaTableModel getTableModel(View view)
    {
        return createTableModel(view);
    }

    public final LorvoriaTableModel getTableModel(Element element)
    {
        Element table;
        // Fails with IllegalArgumentException, like the view-based path, when no table ancestor
        // exists.
        if((table = getTableAncestor(element)) == null)
        {
            throw new IllegalArgumentException("Element was not in a table");
        }
        else
        {
            return new ElementTable(table);
        }
    }
}
