/*
 * Runs a two-step header-assignment mode for table cells, driven by the "applyCellHeaders" action
 * event. The first trigger, with exactly one cell at the cursor, turns that cell into a TH and
 * gives it an id if it lacks one. It records that id as headerId and enters header mode, which
 * recolours the caret, enables the table annotation and installs key and mouse listeners. The
 * second trigger appends headerId to the "headers" attribute of each selected cell and leaves the
 * mode. Leaving the header's table or all tables, or pressing any key, calls exitHeaderMode, which
 * also strips an id this class generated.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;

import app.editor.ConfigHolder;
import app.editor.EditorEvents;
import app.editor.LazyUrlIcon;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class TableHeaderController extends KeyAdapter implements EventListener {
  private static final Log log = LogFactory.getLog(TableHeaderController.class);

  /**
   * Caret colour shown while header mode is active; the previous colour is kept in savedCaretColor
   * and restored by disableHeaderMode.
   */
  private static Color highlightColor = new Color(0x2a, 0x8b, 0x00);

  public static final Color activeCellColor = new Color(0x00, 0x9a, 0xee);

  private final LorvoriaEditorPane editorPane;
  private final DocumentModifier documentModifier;
  private final ELJBean bean;
  private final SelectionManager selectionManager;
  /**
   * True between the first and second "applyCellHeaders" triggers; changed only through
   * toggleHeaderMode or cleared by exitHeaderMode.
   */
  private boolean headerMode;
  private final LorvoriaAction applyAction;
  private final CellIconProvider cellIcons;
  private Color savedCaretColor;
  private String headerId;
  /**
   * True when headerId was generated by ensureElementId rather than read from the cell, so
   * exitHeaderMode knows it may remove that id again.
   */
  private boolean generatedId;
  private final ConfigHolder annotationHolder;
  private final MouseHandler mouseHandler;
  /**
   * -1 means the counter has not been seeded yet; ensureElementId seeds it once and then keeps
   * incrementing it across calls.
   */
  private int idCounter = -1;
  private final Translator translator = new Translator(TableToolbarPlugin.class);

  public TableHeaderController(final ELJBean bean,
                                 LorvoriaEditorPane editorPane,
                                 CellIconProvider cellIcons,
                                 ConfigHolder annotationHolder,
                                 MouseHandler mouseHandler) {
    this.bean = bean;
    this.cellIcons = cellIcons;
    selectionManager = bean.getSelectionManager();
    // Once registered here, events reach raiseEvent from construction on, so callers need not keep
    // a reference to this object.
    bean.getEventBroadcaster().registerBeanEditorListener(this);
    // May be null; every use of applyAction, directly or through setActionLabelAndIcon, checks for
    // that.
    this.applyAction = bean.getActionController().getAction("applyCellHeaders");
    this.documentModifier = bean.getDocumentModifier();
    this.editorPane = editorPane;
    this.annotationHolder = annotationHolder;
    this.mouseHandler = mouseHandler;
  }

  public void raiseEvent(TextEvent textEvent) {
    if(textEvent.isRaiseEventAction("applyCellHeaders")) {
      //check if we are allowed to apply headers
      if (bean.isLicensedForEnterpriseEdition(true)) {
        textEvent.setHandled(true);
        if (headerMode) {
          setActionLabelAndIcon(translator.getString(4), "select_headers_16.png");
          // Second trigger: every cell at the cursor gets headerId added to its comma-separated
          // headers list.
          Collection<Element> cells = selectionManager.getCellsAtCursor();

          for (Element element : cells) {
            AttributeSet as = element.getAttributes();
            String headers = null;
            if (as.isDefined("headers")
              && (headers = (String) as.getAttribute("headers")) != null
              && !headers.isEmpty()) {
              // Tokens are matched exactly, so for headers "id_7,id_12" and headerId "id_12"
              // nothing is appended, while headerId "id_1" gives "id_7,id_12,id_1".
              boolean exists = false;
              StringTokenizer tk = new StringTokenizer(headers, ",");
              while (tk.hasMoreTokens()) {
                final String token = tk.nextToken();
                if (token.equals(headerId)) {
                  exists = true;
                  break;
                }
              }
              if (!exists) {
                headers = headers + ',' + headerId;
              }
            } else {
              // A missing, null or empty headers attribute is replaced by headerId alone.
              headers = headerId;
            }
            setAttribute(element, "headers", headers);
          }

          try {
            // Moves the caret back to the start of the header cell; a BadLocationException is only
            // logged and the mode is still left below.
            Position focusPosition = findElementById(headerId).getDocument().createPosition(findElementById(headerId).getStartOffset());
            bean.getEventBroadcaster().broadcastEvent(EditorEvents.createEvent(TextEvent.SET_CARET_POSITION, focusPosition));
          } catch(BadLocationException e) {
            TableHeaderController.log.error("Invalid position for header cell.", e);
          }
          bean.getEventBroadcaster().broadcastSimpleEvent(TextEvent.UPDATE_STATE);
          // Flips headerMode to false; unlike exitHeaderMode, this path keeps any generated id,
          // and the cells' headers values now refer to it.
          toggleHeaderMode();
          disableHeaderMode();
        } else {
          // First trigger: header mode starts only with exactly one cell at the cursor; with zero
          // or several cells nothing changes.
          if (selectionManager.getCellsAtCursor().size() == 1) {
            // Turns off the multiple-cell selection filter for the duration of the mode;
            // disableHeaderMode sends the matching enable event.
            bean.getEventBroadcaster().broadcastEvent(new TextEvent(bean, TextEvent.CUSTOM_ACTION, "disableMutipleCellSelectionFilter", TextEvent.CustomAction.RAISE_EVENT));
            if (applyAction != null) {
              setActionLabelAndIcon(translator.getString(6), "select_data_cells_16.png");
            }
            Element focused = selectionManager.getElementAtBeginningOfSelection();

            Element cell = bean.getTableManager().getTableCellAncestor(focused);
            if (cell != null) {
              // Sets the element name to TH; no path in this class changes it back.
              setAttribute(cell, AttributeSet.NameAttribute, HTML.Tag.TH);

              String curId = null;
              AttributeSet as = cell.getAttributes();
              if (as.isDefined(HTML.Attribute.ID)) {
                curId = (String) as.getAttribute(HTML.Attribute.ID);
              }
              // ensureElementId is reached only for a cell with no id, so generatedId true means a
              // fresh id was just written to the cell.
              if (curId == null) {
                curId = ensureElementId(cell);
                setAttribute(cell, HTML.Attribute.ID, curId);
                generatedId = true;
              } else {
                generatedId = false;
              }
              setHeaderId(curId );
              // Restyles only the header cell, so its annotation can reflect the new currentId.
              notifyStyleChanged(findElementById(headerId));
            }

            // The key listener and mouse handler stay attached until disableHeaderMode removes
            // them; the caret colour is saved before it is overwritten.
            editorPane.addKeyListener(this);
            savedCaretColor = editorPane.getCaretColor();
            editorPane.setCaretColor(highlightColor);
            annotationHolder.setEnabled(true);
            editorPane.addMouseListenerAtStart(mouseHandler);

            // Header mode is entered even when no cell ancestor was found; headerId is then not
            // updated.
            toggleHeaderMode();
          }
        }
      }
      // Runs for every applyCellHeaders event, whether or not the licence check passed.
      editorPane.requestFocus();
    } else if(textEvent.getActionCommand() == TextEvent.NOT_IN_TABLE && headerMode) {
      exitHeaderMode();
    } else if(textEvent.getActionCommand() == TextEvent.IN_TABLE) {
      // In header mode the label switches to the apply text only if the cursor is in cells of the
      // header's table and not on the header cell itself; any other position, including an empty
      // cell list or the header cell, exits the mode.
      if (headerMode && applyAction != null) {
        Collection<Element> cellsAtCursor = selectionManager.getCellsAtCursor();

        boolean inHeaderTable = false;
        Element headerElement = findElementById(headerId);
        if (headerElement != null && !cellsAtCursor.isEmpty() && !cellsAtCursor.contains(headerElement)) {
          // getCellsAtCursor is non-empty here; an empty collection leaves header mode through
          // exitHeaderMode below.
          Element nextCurrentCellElement = cellsAtCursor.iterator().next();
          Element headerTableElement = bean.getTableManager().getTableAncestor(headerElement);
          Element nextCurrentCellTableElement = bean.getTableManager().getTableAncestor(nextCurrentCellElement);
          // Compares the enclosing table elements of the header cell and of the first cell at the
          // cursor.
          inHeaderTable = headerTableElement.equals(nextCurrentCellTableElement);
        }
        if (inHeaderTable) {
          setActionLabelAndIcon(translator.getString(5), "apply_headers_16.png");
        } else {
          exitHeaderMode();
        }
      } else {
        // Outside header mode, or without the action, each IN_TABLE resets the label to its
        // default text and icon.
        setActionLabelAndIcon(translator.getString(4), "select_headers_16.png");
      }
    }
  }

  /**
   * Writes the Swing Action NAME and SMALL_ICON keys, so components bound to the action show the
   * new label and icon; does nothing when the action is absent.
   */
  private void setActionLabelAndIcon(String text, final String smallIconName) {
    if (applyAction != null) {
      ImageIcon icon = LazyUrlIcon.create(TableHeaderController.class.getResource(smallIconName));
      applyAction.putValue("Name", text);
      applyAction.putValue("SmallIcon", icon);
    }
  }

  /**
   * Undoes the setup from raiseEvent: re-enables the multiple-cell filter, restores the caret
   * colour, detaches the listeners and disables the table annotation. It does not touch
   * headerMode, so callers set that themselves.
   */
  private void disableHeaderMode() {
    bean.getEventBroadcaster().broadcastEvent(new TextEvent(bean, TextEvent.CUSTOM_ACTION, "enableMutipleCellSelectionFilter", TextEvent.CustomAction.RAISE_EVENT));

    editorPane.setCaretColor(savedCaretColor);
    editorPane.removeKeyListener(this);

    // The old id is kept so its cell can still be restyled after headerId and the icon provider's
    // currentId are cleared.
    String oldHeaderId = headerId;
    setHeaderId(null);
    notifyStyleChanged(findElementById(oldHeaderId));
    annotationHolder.setEnabled(false);
    editorPane.removeMouseListener(mouseHandler);
  }

  /**
   * A null element restyles the whole document; otherwise only the element's range is restyled,
   * e.g. offsets 120 to 135 give a start of 120 and a length of 15.
   */
  private void notifyStyleChanged(Element headerElement) {
    StyleManager styleManager = bean.getStyleManager();
    if (headerElement == null) {
      styleManager.notifyOfStyleChanges();
    } else {
      styleManager.notifyOfStyleChanges(headerElement.getStartOffset(), headerElement.getEndOffset() - headerElement.getStartOffset());
    }
  }

  /**
   * Returns an existing id unchanged; otherwise tries "id_" plus the next counter value until the
   * document manager reports the id unused.
   */
  private String ensureElementId(Element cell) {
    String curId = null;
    AttributeSet as = cell.getAttributes();
    if (as.isDefined(HTML.Attribute.ID)) {
      curId = (String) as.getAttribute(HTML.Attribute.ID);
    }
    if (curId == null) {
      boolean invalid = true;
      while (invalid) {
        if (idCounter == -1) {
          // Seeds with a random value masked to 0..65535; a seed of 4000 makes the first candidate
          // "id_4001" because the counter is incremented before use.
          idCounter = new Random().nextInt() & 0x0ffff;
        }
        idCounter = idCounter + 1;
        curId = "id_" + idCounter;
        if (!bean.getDocumentManager().idExistsInDocument(curId)) {
          invalid = false;
        }
      }
    }
    return curId;
  }

    private void setHeaderId(String newHeaderId) {
    // Keeps the icon provider's currentId in step with headerId; the td and th annotations are
    // registered with that provider.
    cellIcons.setCurrentId(newHeaderId);
    headerId = newHeaderId;
  }

  private void exitHeaderMode() {
    headerMode = false;
    // Only an id this controller generated is removed; an id the cell already had is left in
    // place.
    if (generatedId) {
      Element headerElement = findElementById(headerId);
      if(headerElement != null) {
        // remove the generated id again
        SimpleAttributeSet attSet = new SimpleAttributeSet();
        // An empty attribute set with ID listed as the key to clear removes that attribute from
        // the element.
        Set attSetKeys = Collections.singleton(HTML.Attribute.ID);
        documentModifier.setElementAttributes(headerElement, attSet, attSetKeys);
      }
    }

    if (applyAction != null) {
      setActionLabelAndIcon(translator.getString(4), "select_headers_16.png");
    }

    disableHeaderMode();
  }

  private Element findElementById(String id) {
    return bean.getDocumentManager().getElementById(id);
  }

  /**
   * Replaces one attribute: its key is listed for clearing and the new value is supplied in the
   * same call.
   */
  private void setAttribute(Element cell, Object att, Object val) {
    SimpleAttributeSet sas = new SimpleAttributeSet();
    sas.addAttribute(att, val);
    Set excl = Collections.singleton(att);
    documentModifier.setElementAttributes(cell, sas, excl);
  }

  private void toggleHeaderMode() {
    headerMode = !headerMode;
  }

    @Override
  public void keyPressed(KeyEvent kevt) {
    exitHeaderMode();
  }
}
