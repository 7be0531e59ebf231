/*
 * Examines each table element and returns four concatenated groups of issues: cells with no header
 * mapping, a check run unless the first child is a caption, a check run when summary is missing or
 * empty, and Section 508 rules G and H. The header search walks the model's display grid, removing
 * cells covered by a scope row or col header or carrying an id or headers attribute, and reports
 * once if any cell remains. The level field, set by configure, is passed to the first three
 * groups.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/** Checks tables for header mapping, captions and summaries. */
public final class TableChecker implements AccessibilityChecker {

    /**
     * Severity given to the header, caption and summary checks; ERROR unless configure finds WARN.
     */
    private ErrorLevel level = ErrorLevel.ERROR;

    @Override
    public final List<AccessibilityIssue> check(Element el, DocumentManager document, Charset charset, boolean overall)
        throws BadLocationException {
        if (document.getElementInfo(el).getTag() == HTML.Tag.TABLE) {
            final List<AccessibilityIssue> rowAndColumnIssues;
            final LorvoriaTableModel<Element> model = document.getTableManager().getTableModel(el);
            // A single-cell table has nothing to map, so header analysis is skipped.
            if (model.getCellCount() == 1) {
                rowAndColumnIssues = Collections.emptyList();
            }
            else { //row/column headers
                final List<AccessibilityIssue> issues = new ArrayList<AccessibilityIssue>();
                // Starts with every cell; cells shown to have a header are removed, and any cell
                // left over means an issue.
                final Collection<Element> cellsWithoutHeaders = model.getAllCells();
                for(int row = 0; row < model.getDisplayRows(); row++) { //remove the cells covered by a header's row/col scope
                    for(int col = 0; col < model.getDisplayColumns(); col++) {
                        final Element elementAt;
                        // Grid positions with no element are skipped.
                        if ((elementAt = model.getElement(row, col)) != null) {
                            final AttributeSet cellAttrs;
                            if ((cellAttrs = elementAt.getAttributes()).isDefined("scope")) {
                                // Scope is compared in lower case, so "Row" and "ROW" count; other
                                // values such as "rowgroup" remove nothing.
                                final String scope = cellAttrs.getAttribute("scope").toString().toLowerCase();
                                if ("row".equals(scope)) {
                                    // A row header clears itself and the cells to its right:
                                    // scope=row at (1,0) in a three-column grid removes (1,0),
                                    // (1,1) and (1,2), while cells to its left stay.
                                    cellsWithoutHeaders.removeAll(cellsInRow(model, row, col));
                                }
                                else if ("col".equals(scope)) {
                                    cellsWithoutHeaders.removeAll(cellsInColumn(model, row, col));
                                }
                            }
                            else if (cellAttrs.isDefined(HTML.Attribute.ID) || cellAttrs.isDefined("headers")) { //cells mapped by id or headers
                                cellsWithoutHeaders.remove(elementAt);
                            }
                        }
                    }
                }
                if (!cellsWithoutHeaders.isEmpty()) {
                    // One issue for the whole table, reported on the table element, however many
                    // cells remain.
                    issues.add(WcagAChecks.createInfoRelationships(level).createResult(el));
                }
                rowAndColumnIssues = issues;
            }
            // Only a caption as the first child passes; a table with no children, or whose first
            // child is anything else, gets the check.
            final List<AccessibilityIssue> textSpacingIssues = el.getElementCount() > 0 ? ElementUtils.getTag(el.getElement(0)) == HTML.Tag.CAPTION ? //a caption as first child passes
                Collections.<AccessibilityIssue>emptyList() : WcagAChecks.createTextSpacing(level).checkElement(el) :
                WcagAChecks.createTextSpacing(level).checkElement(el);
            // A summary that is absent or empty triggers its check, while the 508 rules run for
            // every table.
            return ListConcat.concat(
                rowAndColumnIssues,
                textSpacingIssues,
                TextUtils.isNullOrEmpty((String) el.getAttributes().getAttribute("summary")) ? WcagAChecks.createLinkText(level).checkElement(el) : Collections.<AccessibilityIssue>emptyList(),
                AccessibilityCheck.runChecks(el, Section508Checks.createRuleG(),Section508Checks.createRuleH()));
        }
        return Collections.emptyList();
    }

    private static Collection<Element> cellsInRow(final LorvoriaTableModel<Element> model, final int row, final int startCol) {
        // Collects from startCol to the last display column of the row; empty positions are added
        // as null.
        final Collection<Element> cells = new ArrayList<Element>(model.getDisplayColumns());
        for(int col = startCol; col < model.getDisplayColumns(); col++) {
            cells.add(model.getElement(row, col));
        }
        return cells;
    }

    private static Collection<Element> cellsInColumn(final LorvoriaTableModel<Element> model, final int startRow, final int col) {
        // Collects from startRow to the last display row of the column; empty positions are added
        // as null.
        final Collection<Element> cells = new ArrayList<Element>(model.getDisplayRows());
        for(int row = startRow; row < model.getDisplayRows(); row++) {
            cells.add(model.getElement(row, col));
        }
        return cells;
    }

    @Override
    public final List<AccessibilityIssue> checkDocument(DocumentManager document, boolean overall)
        throws BadLocationException {
        return Collections.emptyList();
    }

    @Override
    public final void configure(ConfigItem config) {
        // Only the text WARN, in any case, lowers the level; any other value leaves it, and
        // nothing sets it back to ERROR.
        if ("WARN".equalsIgnoreCase(config.getSettingFromFirstChildItem("accessibilityChecks", "tableMappingIssues"))) {
            level = ErrorLevel.WARNING;
        }
    }

}
