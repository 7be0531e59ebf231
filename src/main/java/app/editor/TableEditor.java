/*
 * Static helpers that open Swing dialogs for the properties of HTML table cells, rows, columns and
 * whole tables, and write the edited values back into the document. Each show or create method
 * works out its target elements from the caret: the current selection, then the caret's range
 * elements, then the cell around the caret position. It reads their current attributes into a map,
 * with "different…" flags where the elements disagree, opens a dialog on that map, and registers a
 * listener. That listener applies the dialog's attributes through the DocumentModifier between
 * startElementPropertiesTransaction and endElementPropertiesTransaction. Attribute values are read
 * through getDefinedAttribute, which prefers the CSS key over the HTML key; the only shared state
 * is the static logger and key list.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class TableEditor {
	/**
	 * Flag keys that the collect methods set to "true" in a properties map when the selected
	 * elements disagree on a value; getRelevantAttributeKeys checks several of them. Arrays.asList
	 * gives a fixed-size list, so add or remove throws.
	 */
	public static final List<Object> differenceKeys = Arrays.asList(new Object[] {"differentHeaders",
			"differentAxes", "differentScopes", "differentIds", "differentWhite-space", "differentRowspan",
			"differentColspan", "differentHeights", "differentWidths", "differentSizes", "differentAligns",
			"differentVAligns", "differentBGColors", "differentBackground", "differentNameAttribute",
			"differentAbbrs", "differentClass"});
	private static final Log log = LogFactory.getLog(TableEditor.class);

	/**
	 * Not instantiable; every member is static.
	 */
	private TableEditor() {
	}

	/**
	 * The elements are taken from the caret's selected elements, or else the one cell around the
	 * caret, and their properties are gathered with collectCellProperties. Each press of the
	 * listener applies one combined attribute set to every collected element in a single
	 * transaction.
	 */
	public static TableCellDialog showTablePropertiesDialog(final Component editor,
		final EditLivePane editorPane, final EditorController controller, final DocumentModifier modifier) {
		final EditorDocument document = (EditorDocument)editorPane.getDocument();

		final Collection<Element> rows = ((EditorCaret)editorPane.getCaret()).getSelectedElementsCopy();
		// With no cells selected, the caret's cell, as the row properties take it.
		if (rows.isEmpty()) {
			Element cell = ElementUtils.findCellAncestor(document.getParagraphElement(editorPane.getCaretPosition()));
			if (cell != null) {
				rows.add(cell);
			}
		}
		// With more than one element, the map carries differentIds even if the ids match, so the
		// dialog is told ids cannot be shared.
		final Map current = collectCellProperties(rows);
		final TableCellDialog dialog = new TableCellDialog(
			JOptionPane.getFrameForComponent(editor), current, controller, document);
		dialog.addImageListener(new ActionListener() {
				public final void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
					// Both parts of the combined pair go unchanged to setElementAttributes for
					// every element, so all elements get the same change.
					Pair<AttributeSet, List<Object>> modifiers = AttributeExpression.combine(dialog.collectAttributes());
					try {
						modifier.startElementPropertiesTransaction();
						for (Element r : rows) {
							modifier.setElementAttributes(r, modifiers.first, modifiers.second);
						}
					} finally {
						// In finally, so the transaction is ended even when a setElementAttributes
						// call throws.
						modifier.endElementPropertiesTransaction();
					}
				}
			});
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * Elements are chosen in order of precedence: the selected elements, then the caret's range
	 * elements, then the cell enclosing the caret. Each is mapped to its enclosing row, and the
	 * caret selection is replaced with those rows' children. An empty choice throws
	 * IllegalStateException, unlike the column dialog, which logs and returns null.
	 */
	public static CellPropertiesDialog showCellPropertiesDialog(final JTextPane editorPane,
		final EditorDocument document, final EditorController controller, final DocumentModifier modifier) {
		EditorCaret caret = (EditorCaret)editorPane.getCaret();
		Collection<Element> initialSelection = null;
		if (caret.isInSelection()) {
			initialSelection = caret.getSelectedElementsView();
		} else if (caret.getRangeElements() != null) {
			initialSelection = caret.getRangeElements();
		} else {
			initialSelection = new ArrayList<Element>();
			Element cell = ElementUtils.findCellAncestor(document.getParagraphElement(editorPane.getCaretPosition()));
			if (cell != null) {
				initialSelection.add(cell);
			}
		}
		if (initialSelection.isEmpty()) {
			throw new IllegalStateException("No cell selected.");
		}

		// A HashSet, so several cells of one row give that row once; for example, three cells
		// across two rows give two rows.
		Collection<Element> rows = new HashSet<Element>();
		ArrayList<Element> newSelection = new ArrayList<Element>();
		for (Element e : initialSelection) {
			// Only a selection of exactly one element that is itself a TABLE takes every row; a
			// TABLE among several elements goes through the ancestor walk instead.
			if ((initialSelection.size() == 1) && (ElementUtils.getTag(e) == HTML.Tag.TABLE)) {
				// selection is a whole table, gather all rows
				rows = ElementUtils.findChildrenByTag(e, HTML.Tag.TR);
				break;
			} else {
				Element row = e;
				// we need a <tr> element
				while ((row != null) && (row.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR)) {
					row = row.getParentElement();
				}
				// may be null, if no <tr> element is found
				if (row != null) {
					rows.add(row);
				}
			}
		}

		final Collection<Element> selectedRows = rows;
		// Besides returning the rows' properties, this fills newSelection with the rows' child
		// elements, which then become the caret selection.
		Map current = collectRowProperties(rows, newSelection);
		caret.setSelectedElements(newSelection);
		CellPropertiesDialog dialog = new CellPropertiesDialog(editorPane, current, true, controller, document);
		dialog.addImageListener(new ActionListener() {

				public final void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
					// Routes through applyTableProperties so a height goes to the cells while the
					// other attributes go to the rows.
					applyTableProperties(modifier, selectedRows, dialog.buildAttributes());
				}
			});
		// Sizes and centres the dialog before it is shown, which the other dialogs here do not do.
		ComponentSetup.packAndCenter(dialog);
		dialog.setVisible(true);
	
		return dialog;
	}

	/**
	 * Applies every attribute except CSS height to the row elements, then applies CSS height to
	 * each cell of those rows. Both steps run inside one transaction, so they form a single edit.
	 */
	static void applyTableProperties(final DocumentModifier modifier, Collection<Element> rows,
			Map<Object, Object> tableAttributes) {
		// first apply everything except the height to the rows
		Map cleanedAttributes = new HashMap(tableAttributes);
		cleanedAttributes.remove(CSS.Attribute.HEIGHT);
		try {
			modifier.startElementPropertiesTransaction();
			applyPropertiesToElements(rows, cleanedAttributes, modifier);

			// then apply the height to the cells of the rows
			MutableAttributeSet rowProperties = new AttributeSetImpl();
			// When the dialog gave no height the set stays empty, but applyRowProperties still
			// runs for every cell.
			if (tableAttributes.containsKey(CSS.Attribute.HEIGHT)) {
				rowProperties.addAttribute(CSS.Attribute.HEIGHT, tableAttributes.get(CSS.Attribute.HEIGHT));
			}
			applyRowProperties(modifier, rows, rowProperties);
		} finally {
			modifier.endElementPropertiesTransaction();
		}
	}

	/**
	 * Sets rowAttributes on each direct child of each row that is a cell; other children are
	 * skipped.
	 */
	private static void applyRowProperties(DocumentModifier documentModifier, Collection<Element> rows,
		MutableAttributeSet rowAttributes) {
		for (Element row : rows) {
			// need cells, not rows
			for (int j = 0; j < row.getElementCount(); j++) {
				Element cell = row.getElement(j);
				// only consider cell elements
				if (ElementUtils.isCellElement(cell)) {
					// An empty differences map and false mean the keys are align, text-align, both
					// heights, background-color and background-image, with no valign or width
					// keys.
					documentModifier.setElementAttributes(cell, rowAttributes, getRelevantAttributeKeys(cell, new HashMap(), false));
				}
			}
		}
	}

	/**
	 * Returns the attribute keys that can be set on the tag of <code>elem</code>. For cells and rows,
	 * keys whose values are marked as different in <code>differences</code> are left out.
	 */
	public static Collection<Object> getRelevantAttributeKeys(final Element elem,
			final Map<Object, Object> differences, final boolean isCellElementOfEnclosedTable) {
		// Example: a TD with differences {differentSizes} and the flag true gives align,
		// text-align, background-color, background-image, valign and vertical-align, which is six
		// keys.
		HTML.Tag tag = ElementUtils.getTag(elem);
		// A table always gets the same fourteen keys, whatever differences holds.
		if (tag == HTML.Tag.TABLE) { // table
			List<Object> result = new ArrayList<Object>();
			result.add(HTML.Attribute.CELLPADDING);
			result.add(HTML.Attribute.CELLSPACING);
			result.add(CSS.Attribute.TEXT_ALIGN);
			result.add(HTML.Attribute.ALIGN);
			result.add(HTML.Attribute.BGCOLOR);
			result.add(HTML.Attribute.BACKGROUND);
			result.add(CSS.Attribute.WIDTH);
			result.add(HTML.Attribute.WIDTH);
			result.add(CSS.Attribute.HEIGHT);
			result.add(HTML.Attribute.HEIGHT);
			result.add(CssAttributes.borderCollapse);
			result.add(CSS.Attribute.BACKGROUND_COLOR);
			result.add(CSS.Attribute.BACKGROUND_IMAGE);
			result.add("summary");
			return result;
		} else if (ElementUtils.isCellTag(tag) || (tag == HTML.Tag.TR)) {
			// cell or row
			List<Object> keys = new ArrayList<Object>();
			// Only the presence of a flag key counts; its value is never read, so a key mapped to
			// "false" still drops its attributes.
			boolean differentAligns = differences.containsKey("differentAligns");
			boolean differentVAligns = differences.containsKey("differentVAligns");
			boolean differentSizes = differences.containsKey("differentSizes");
			boolean differentBGColors = differences.containsKey("differentBGColors");
			boolean differentBackground = differences.containsKey("differentBackground");
			if (!differentAligns) {
				keys.add(HTML.Attribute.ALIGN);
				keys.add(CSS.Attribute.TEXT_ALIGN);
			}
			if (!differentSizes) {
				keys.add(CSS.Attribute.HEIGHT);
				keys.add(HTML.Attribute.HEIGHT);
			}
			if (!differentBGColors) {
				keys.add(CSS.Attribute.BACKGROUND_COLOR);
			}
			if (!differentBackground) {
				keys.add(CSS.Attribute.BACKGROUND_IMAGE);
			}
			// Vertical alignment and width are offered only for cells, and only when the caller
			// passes true.
			if (isCellElementOfEnclosedTable && ElementUtils.isCellTag(tag)) {
				if (!differentVAligns) {
					keys.add(HTML.Attribute.VALIGN);
					keys.add(CSS.Attribute.VERTICAL_ALIGN);
				}
				if (!differentSizes) {
					keys.add(CSS.Attribute.WIDTH);
					keys.add(HTML.Attribute.WIDTH);
				}
			}
			return keys;
		} else {
			// Any other tag gets an immutable empty list.
			return Collections.emptyList();
		}
	}

	/**
	 * The first row's attributes are copied in full; later rows are only compared on background
	 * colour and class, which sets flags. Height comes from the cells' CSS or HTML height, keeping
	 * the first one found. An empty rows collection gives an empty map with no height key.
	 */
	private static Map<Object, Object> collectRowProperties(java.util.Collection<Element> rows, Collection<Element> allCells) {
		Map<Object, Object> attributes = new HashMap<Object, Object>();
		boolean first = true;
		String height = null;
		boolean differentSizes = false;
		boolean firstRow = true;
		for (Iterator<Element> i = rows.iterator(); i.hasNext();) {
			Element row = i.next();
			AttributeSet atts = row.getAttributes();
			if (first) {
				collectAttributes(attributes, atts);
				first = false;
			} else {
				// Compares against the value taken from the first row, because the comparing
				// overload never writes a value.
				putDefinedAttribute(attributes, atts, CSS.Attribute.BACKGROUND_COLOR,
					HTML.Attribute.BGCOLOR, "bgcolor", "differentBGColors");
				putDefinedAttribute(attributes, atts, null, HTML.Attribute.CLASS,
					HTML.Attribute.CLASS,"differentClass");
			}
			// Puts every child of the row into allCells, whether or not it is a cell.
			addChildElements(allCells, row);
			for (int j = 0; j < row.getElementCount(); j++) {
				Element cell = row.getElement(j);
				allCells.add(cell);
				atts = cell.getAttributes();
				if (ElementUtils.isCellElement(cell)) {
					// Example: a first row with cells [none, 20px] finds no height at j=0, which
					// clears firstRow; at j=1 height becomes "20px" with firstRow false, so
					// differentSizes becomes true.
					Object h = getDefinedAttribute(atts, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
					if (h != null) {
						if (height == null) {
							height = h.toString();
							if (!firstRow) {
								differentSizes = true;
								break;
							}
						}
						// Case-insensitive, so "20PX" and "20px" count as equal.
						if (!h.toString().equalsIgnoreCase(height)) {
							differentSizes = true;
							// Leaves only the inner loop; later rows are still read for colour and
							// class. differentSizes is never reset once true.
							break;
						}
					}
				}
				// Cleared after the first child of the first row, so firstRow is true only for
				// that single child.
				firstRow = false;
			}
			// Written after every row, so the map ends with the height and flag as they stand
			// after the last row.
			attributes.put("height", height);
			attributes.put("differentSizes", String.valueOf(differentSizes));
		}
		return attributes;
	}

	// need cells, not rows
	private static void addChildElements(Collection<Element> allCells, Element row) {
		// No cell test here, so text or other children end up in allCells too.
		for (int j = 0; j < row.getElementCount(); j++) {
			Element cell = row.getElement(j);
			allCells.add(cell);
		}
	}

	/**
	 * The chosen cells are widened to whole columns of their table, which become the caret
	 * selection before the dialog opens. On an empty selection, or when no enclosing table is
	 * found, this logs an error and returns null without showing anything.
	 */
	public static CellPropertiesDialog showColumnPropertiesDialog(JTextPane editorPane, EditorDocument document,
		final EditorController controller, final DocumentModifier modifier) {
		EditorCaret caret = (EditorCaret)editorPane.getCaret();
		Collection<Element> initialSelection = null;
		if (caret.isInSelection()) {
			initialSelection = caret.getSelectedElementsView();
		} else if (caret.getRangeElements() != null) {
			// Range elements are reduced to table cells before use, unlike in
			// showCellPropertiesDialog.
			initialSelection = ElementUtils.collectTableCells(caret.getRangeElements());
		} else {
			initialSelection = new ArrayList<Element>();
			Element cell = document.getParagraphElement(editorPane.getCaretPosition());
			// Climbs from the paragraph to the nearest ancestor cell; null if the caret is outside
			// any cell.
			while ((cell != null) && !ElementUtils.isCellElement(cell)) {
				cell = cell.getParentElement();
			}
			if (cell != null) {
				initialSelection.add(cell);
			}
		}

		final CellPropertiesDialog dialog;
		if (initialSelection.isEmpty()) {
			log.error("No cell selected.");
			dialog = null;
		} else {
			// The table is found from the first chosen element only.
			Element table = initialSelection.iterator().next();
			while ((table != null)
					&& (table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE)) {
				table = table.getParentElement();
			}

			if (table == null) {
				log.error("Failed to find table to edit column properties in.");
				dialog = null;
			} else {
				final Set<Element> rows = findSelectedCells(initialSelection, table);
				Map current = collectCellProperties(rows);
				caret.setSelectedElements(rows);
				dialog = new CellPropertiesDialog(editorPane, current, false, controller, document);
				dialog.addImageListener(new ActionListener() {
						public final void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
							// Called before try, so if it throws, endElementPropertiesTransaction
							// is not called.
							modifier.startElementPropertiesTransaction();
							try {
								applyPropertiesToElements(rows, dialog.buildAttributes(), modifier);
							}
							finally {
								modifier.endElementPropertiesTransaction();
							}
						}
					});
			}
		}

		if (dialog != null) {
			dialog.setVisible(true);
		}

		return dialog;
	}

	/**
	 * Applies the same map to each element in iteration order without opening a transaction, so
	 * callers wrap it in one.
	 */
	static void applyPropertiesToElements(Collection<Element> cells, Map<Object, Object> tabelModelAttributes,
		DocumentModifier modifier) {
		for (Iterator<Element> i = cells.iterator(); i.hasNext();) {
			Element cell = i.next();
			TableUtils.applyTableAttributes(cell, tabelModelAttributes, modifier);
		}
	}

	/**
	 * The first element fills the map; every later element is compared with those first values and
	 * can only add "true" flags. Example: widths "50%" and "30%" set both differentSizes and
	 * differentWidths, while "50%" and "50%" set neither. An attribute missing on the first
	 * element but present later counts as different, because "null" differs from the later value.
	 */
	private static Map<Object, Object> collectCellProperties(Collection<Element> rows) {
		Map<Object, Object> attributes = new HashMap<Object, Object>();
		if (rows.size() > 1) {
			// selection has multiple cells / rows
			attributes.put("differentIds", "true");
		}
		boolean first = true;
		for (Element cell : rows) {
			AttributeSet atts = cell.getAttributes();
			if (first) {
				collectAttributes(attributes, atts);
				first = false;
			} else {
				putDefinedAttribute(attributes, atts, CSS.Attribute.BACKGROUND_IMAGE,
					HTML.Attribute.BACKGROUND, "background", "differentBackground");
				putDefinedAttribute(attributes, atts, CSS.Attribute.BACKGROUND_COLOR,
					HTML.Attribute.BGCOLOR, "bgcolor", "differentBGColors");
				putDefinedAttribute(attributes, atts, CSS.Attribute.VERTICAL_ALIGN,
					HTML.Attribute.VALIGN, "valign", "differentVAligns");
				putDefinedAttribute(attributes, atts, CSS.Attribute.TEXT_ALIGN,
					HTML.Attribute.ALIGN, "align", "differentAligns");
				putDefinedAttribute(attributes, atts, CSS.Attribute.WIDTH,
					HTML.Attribute.WIDTH, "width", "differentSizes");
				putDefinedAttribute(attributes, atts, CSS.Attribute.WIDTH,
					HTML.Attribute.WIDTH, "width", "differentWidths");
				putDefinedAttribute(attributes, atts, CSS.Attribute.HEIGHT,
					HTML.Attribute.HEIGHT, "height", "differentHeights");
				putDefinedAttribute(attributes, atts, null, HTML.Attribute.COLSPAN,
					"colspan", "differentColspan");
				putDefinedAttribute(attributes, atts, null, HTML.Attribute.ROWSPAN,
					"rowspan", "differentRowspan");
				putDefinedAttribute(attributes, atts, CSS.Attribute.WHITE_SPACE,
					HTML.Attribute.NOWRAP, "white-space", "differentWhite-space");
				putDefinedAttribute(attributes, atts, null, "scope", "scope", "differentScopes");
				putDefinedAttribute(attributes, atts, null, "axis", "axis", "differentAxes");
				putDefinedAttribute(attributes, atts, null, "headers", "headers", "differentHeaders");
				putDefinedAttribute(attributes, atts, null, "abbr", "abbr", "differentAbbrs");
				putDefinedAttribute(attributes, atts, null, AttributeSet.NameAttribute,
					AttributeSet.NameAttribute, "differentNameAttribute");
			}
		}
		return attributes;
	}

	/**
	 * Copies sixteen attributes into the map under short keys, and only the ones that are defined.
	 * The name and class attributes keep their attribute objects as keys.
	 */
	private static void collectAttributes(Map<Object, Object> attributes, AttributeSet atts) {
		putDefinedAttribute(attributes, atts, CSS.Attribute.BACKGROUND_IMAGE,
			HTML.Attribute.BACKGROUND, "background");
		putDefinedAttribute(attributes, atts, CSS.Attribute.BACKGROUND_COLOR,
			HTML.Attribute.BGCOLOR, "bgcolor");
		putDefinedAttribute(attributes, atts, CSS.Attribute.VERTICAL_ALIGN,
			HTML.Attribute.VALIGN, "valign");
		putDefinedAttribute(attributes, atts, CSS.Attribute.TEXT_ALIGN,
			HTML.Attribute.ALIGN, "align");
		putDefinedAttribute(attributes, atts, CSS.Attribute.WIDTH,
			HTML.Attribute.WIDTH, "width");
		putDefinedAttribute(attributes, atts, null, HTML.Attribute.COLSPAN, "colspan");
		putDefinedAttribute(attributes, atts, null, HTML.Attribute.ROWSPAN, "rowspan");
		putDefinedAttribute(attributes, atts, null, "scope", "scope");
		putDefinedAttribute(attributes, atts, null, "axis", "axis");
		putDefinedAttribute(attributes, atts, null, "headers", "headers");
		putDefinedAttribute(attributes, atts, null, HTML.Attribute.ID, "id");
		// "white-space" is read from CSS white-space, or else from the HTML nowrap attribute.
		putDefinedAttribute(attributes, atts, CSS.Attribute.WHITE_SPACE, HTML.Attribute.NOWRAP, "white-space");
		putDefinedAttribute(attributes, atts, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, "height");
		putDefinedAttribute(attributes, atts, null, "abbr", "abbr");
		putDefinedAttribute(attributes, atts, null, AttributeSet.NameAttribute, AttributeSet.NameAttribute);
		putDefinedAttribute(attributes, atts, null, HTML.Attribute.CLASS, HTML.Attribute.CLASS);
	}

	/**
	 * Never writes the value itself and never clears a flag. Both sides pass through
	 * String.valueOf, so when both are absent they compare equal as "null", but when only one is
	 * absent they differ.
	 */
	private static void putDefinedAttribute(Map<Object, Object> attributes, AttributeSet atts,
		Object cssAtt, Object htmlAtt, Object key,
		String compare) {
		Object value = getDefinedAttribute(atts, cssAtt, htmlAtt);
		Object existingValue = attributes.get(key);
		if (!String.valueOf(value).equalsIgnoreCase(String.valueOf(existingValue))) {
			attributes.put(compare, "true");
		}
	}

	private static void putDefinedAttribute(Map<Object, Object> attributes, AttributeSet atts, Object cssAtt,
			Object htmlAtt, Object key) {
		Object value = getDefinedAttribute(atts, cssAtt, htmlAtt);
		// Absent attributes leave no key, so they cannot overwrite an entry already present.
		if (value != null) {
			attributes.put(key, value);
		}
	}

	public static boolean isTrue(String key, Map<Object, Object> properties) {
		// Exact, case-sensitive match: "TRUE", "false" or a missing key all give false.
		return "true".equals(properties.get(key));
	}

	/**
	 * The CSS key wins over the HTML key, and either key may be null to skip it.
	 * AttributeSet.isDefined does not look through the resolving parent, so inherited values are
	 * not seen.
	 */
	private static Object getDefinedAttribute(AttributeSet atts, Object cssAtt, Object htmlAtt) {
		if ((cssAtt != null) && atts.isDefined(cssAtt)) {
			return atts.getAttribute(cssAtt);
		}
		if ((htmlAtt != null) && atts.isDefined(htmlAtt)) {
			return atts.getAttribute(htmlAtt);
		}
		return null;
	}

	private static Set<Element> findSelectedCells(Collection<Element> initialSelection, Element table) {
		// Builds a grid model of the table so that cells can be looked up by row and column.
		LorvoriaTableModel<Element> tm = new ElementTable(table);
		Set<Element> selected = new HashSet<Element>();
		for (Iterator<Element> i = initialSelection.iterator(); i.hasNext();) {
			Element cell = i.next();
			// A return in the first pass, so the whole-table case only applies to a single
			// selected TABLE.
			if ((initialSelection.size() == 1) && (ElementUtils.getTag(cell) == HTML.Tag.TABLE)) {
				// selection is a whole table, gather all cells
				return collectTableCells(tm);
			} else {
				selected.add(cell);
				// The x of the rectangle returned by find is used as the cell's starting column.
				// Example: a cell at column 2 in a four-row table adds each non-null element found
				// at column 2 in rows 0 to 3.
				Rectangle cellRange = tm.find(cell);
				int startCol = cellRange.x;
				int endRow = tm.getDisplayRows();
				for (int r = 0; r < endRow; r++) {
					Element columnCell = tm.getElement(r, startCol);
					if (columnCell != null) {
						selected.add(columnCell);
					}
				}
			}
		}
		return selected;
	}

	public static Set<Element> collectTableCells(LorvoriaTableModel<Element> tm) {
		Set<Element> selected = new HashSet<Element>();
		// Scans every display position; an element returned at several positions is kept once by
		// the set.
		int rowCount = tm.getDisplayRows();
		int cellCount = tm.getDisplayColumns();
		for (int r = 0; r < rowCount; ++r) {
			for (int c = 0; c < cellCount; ++c) {
				Element cell = tm.getElement(r, c);
				if (cell != null) {
					selected.add(cell);
				}
			}
		}
		return selected;
	}

	public static Maybe<TablePropertiesDialog> createTableDialog(final EditorController controller,
			final Editor editor, final EditLivePane editorPane, final DocumentModifier modifier) {

		// When the selection is not a whole table, no dialog is built and an empty Maybe is
		// returned.
		if (TableUtils.isSelectionWholeTable(editorPane)) {
			final Map tableAttributes = TableUtils.getTableProperties(editorPane, editorPane.getLorvoriaDocument());
			
			final AttributeModelBuilder dialogModelBuilder = 
				new AttributeModelBuilder(controller.getActionHandler(), editorPane.getLorvoriaDocument());
				
			final Element selectedTable = TableUtils.getSelectedTable(editorPane, editor.getHtmlDocument());
			final HTML.Tag tag = ElementUtils.getTag(selectedTable);
			
			// The class attribute is cast to String and is null when the table has no class.
			final String dialogId = AttributeModelBuilder.qualifiedTagName(tag, (String)selectedTable.getAttributes().getAttribute(
					HTML.Attribute.CLASS));
			final TablePropertiesDialog dialog = new TablePropertiesDialog(JOptionPane.getFrameForComponent(editorPane),
					tableAttributes, controller, editorPane.getLorvoriaDocument(), modifier.getOperationManager(), dialogModelBuilder, dialogId);

			dialog.addImageListener(new ActionListener() {
				public final void actionPerformed(@SuppressWarnings("unused") ActionEvent ev) {
					// The dialog's edited map is passed as tableAttributes, and the properties
					// read before the dialog opened are passed as original.
					final Map originalTableAttributes = dialog.getAttributes();
					applyTableAttributes(editor, editorPane, modifier, tableAttributes, originalTableAttributes);
				}
			});

			dialog.setVisible(true);
			
			return Maybe.some(dialog);
		}
		
		return Maybe.empty();
	}
	
	/**
	 * Fills gaps in tableAttributes from original, drops null and "blank" values, and writes the
	 * result to the table between beginUpdate and endUpdate. tableAttributes is changed in place.
	 */
	public static void applyTableAttributes(final Editor editor, final EditLivePane editorPane, final DocumentModifier modifier,
			final Map<Object, Object> original, Map<Object, Object> tableAttributes) {
		editor.beginUpdate();
		editor.disableTracking();
				
		for (Map.Entry<Object, Object> atts : original.entrySet()) {
			// A key counts as present either as itself or as its string form, so the dialog's
			// value wins. Example: original HTML.Attribute.WIDTH is skipped when tableAttributes
			// has the key "width".
			if (!tableAttributes.containsKey(atts.getKey()) && !tableAttributes.containsKey(atts.getKey().toString()))
				tableAttributes.put(atts.getKey(), atts.getValue());
		}

		// Remove any attributes that are blank so that they dont get set even to "" 
		Iterator<Map.Entry<Object, Object>> it = tableAttributes.entrySet().iterator();
		while (it.hasNext()) { 
			Map.Entry<Object, Object> entry = it.next();
			// Removed through the iterator, which avoids a concurrent modification while the
			// entries are being iterated.
			if (entry.getValue() == null || "blank".equals(entry.getValue().toString())) {
				it.remove();
			}
		}
			
		TableUtils.setTableProperties(editorPane, editorPane.getLorvoriaDocument(), tableAttributes, modifier);

		// set the current selection again after the table was modified
		int selectionStart = editorPane.getSelectionStart();
		int selectionEnd = editorPane.getSelectionEnd();
		editorPane.setSelectionStart(selectionStart);
		editorPane.setSelectionEnd(selectionEnd);
		
		editor.endUpdate();
	}

	public static ThunkAction createDialogAction(final Editor editor, final EditLivePane editorPane,
			final EditorController controller, final DocumentModifier modifier) {
		// Each run opens a new properties dialog; the returned dialog is discarded.
		return new ThunkAction() {

			@Override
			public final void run() {
				showTablePropertiesDialog(editor, editorPane, controller, modifier);
			}

		};
	}

	/**
	 * @return a single item collection containing <code>attributeKey</code> set to the the
	 * text of <code>valueField</code> if <code>valueField</code> is not empty.
	 * Otherwise a single item collection containing only <code>attributeKey</code>, or an
	 * empty collection if <code>omitIfEmpty</code> is set.
	 */
	public static Collection<AttributeExpression<Object, Object>> fieldToAttributeList(JTextField valueField, Object attributeKey,
		final boolean omitIfEmpty) {
		Collection<AttributeExpression<Object, Object>> attributes = new LinkedList<AttributeExpression<Object, Object>>();
		String value = valueField.getText();
		// Only a zero-length text counts as empty, so whitespace such as "  " becomes a value
		// pair.
		if (!value.isEmpty()) {
			attributes.add(AttributeExpression.pairOf(attributeKey, value));
		} else if (!omitIfEmpty) {
			attributes.add(AttributeExpression.singleOf(attributeKey));
		}
		return attributes;
	}
}
