/*
 * Shows accessibility check results in a non-modal dialog whose table lists only the issues that
 * match the ticked error-level and standard boxes. The constructor pairs each of the six boxes
 * with its ErrorLevel or Standard value. buildUi then merges the config's check states with the
 * selections SettingsStore last saved, sets each box ticked, unticked or disabled, lays out the
 * window and calls refresh. Every box change and every setResults call runs refresh, which
 * refilters the full results list into the table model and writes the current selections back to
 * the registry. Selecting a row fills the details area and asks the editor, through the
 * broadcaster, to select the issue's element or move the caret to it.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessibilityTranslators;
import com.lorvoria.registry.Registry;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * Dialog for showing check results and checking options.
 */
public final class AccessibilityDialog extends JDialog {

    /**
     * Supplies the title and every caption in the dialog by numeric string id.
     */
    private final Translator translator = AccessibilityTranslators.createTranslator();
    private final EventBroadcaster broadcaster;
    public JTable resultsTable;
    private ErrorTableModel resultsModel;
    /**
     * The full, unfiltered issue list; resultsModel only ever receives the subset that refresh
     * lets through.
     */
    private List<AccessibilityIssue> results;
    /**
     * Source of the per-value check states that may disable a box; read once in buildUi.
     */
    private final ConfigItem config;
    /**
     * Where SettingsStore reads the last ticks in buildUi and where refresh writes them back.
     */
    private final Registry registry;
    private final JCheckBox errorCheck, warningCheck, manualCheck, wcag2aCheck, wcag2aaCheck, section508Check;
    private JLabel iconLabel, levelLabel, standardLabel, ruleLabel, expectedLabel, helpLabel, linkLabel;
    private JTextPane detailsPane;
    private final JTextPane sourcePane;
    /**
     * The list order fixes the order of the values handed to the filter and of the pairs saved to
     * the registry.
     */
    private final List<Pair<JCheckBox, ErrorLevel>> levelChecks;
    private final List<Pair<JCheckBox, Standard>> standardChecks;
    /**
     * Reverse lookup from a value to its box, used by applyStates when the merged states are put
     * onto the boxes.
     */
    private final BiMap<JCheckBox, ErrorLevel> levelBoxes;
    private final BiMap<JCheckBox, Standard> standardBoxes;

    public AccessibilityDialog(final EventBroadcaster broadcaster, final JTextPane sourcePane, final Frame frame, final List<AccessibilityIssue> results, final ConfigItem config, final Registry registry) {
        super(frame);
        this.broadcaster = broadcaster;
        this.sourcePane = sourcePane;
        this.results = results;
        this.config = config;
        this.registry = registry;
        // These defaults (manual unticked, the others ticked, all enabled) stay in effect for any
        // box that the merged settings in buildUi give no state.
        errorCheck = ComponentFactory.newCheckBox(translator.getString(1318), true);
        warningCheck = ComponentFactory.newCheckBox(translator.getString(1319), true);
        manualCheck = ComponentFactory.newCheckBox(translator.getString(1320), false);
        wcag2aCheck = ComponentFactory.newCheckBox(translator.getString(1307), true);
        wcag2aaCheck = ComponentFactory.newCheckBox(translator.getString(1308), true);
        section508Check = ComponentFactory.newCheckBox(translator.getString(1309), true);
        levelChecks = Arrays.asList(Pair.of(errorCheck, ErrorLevel.ERROR), Pair.of(warningCheck, ErrorLevel.WARNING), Pair.of(manualCheck, ErrorLevel.MANUAL));
        standardChecks = Arrays.asList(Pair.of(wcag2aCheck, Standard.WCAG_2_A), Pair.of(wcag2aaCheck, Standard.WCAG_2_AA), Pair.of(section508Check, Standard.SECTION_508));
        levelBoxes = BiMap.fromPairs(levelChecks);
        standardBoxes = BiMap.fromPairs(standardChecks);
        setTitle(translator.getString(1306));
        setModal(false);
        // Disposing on close is what fires the windowClosed handler added at the end of buildUi,
        // which hands focus back to the source pane; hiding would not fire it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        buildUi();
    }

    /** Create and layout the main UI components. */
    private void buildUi() {
        // One listener instance is shared by all six boxes, so any toggle reruns refresh with the
        // whole current selection.
        final ActionListener filterListener = new FilterChangeListener();
        levelLabel = ComponentFactory.newLabel(translator.getString(1396));
        standardLabel = ComponentFactory.newLabel(translator.getString(1397));
        // The registry holds the user's last ticks as plain booleans, while the config gives
        // CheckStates that may mark a value Hidden; mergeStates combines them per value, and a
        // Hidden config state wins over any stored tick.
        final CheckSettings storedSettings = SettingsStore.load(registry);
        final SettingsPair loaded = SettingsLoader.fromConfig(config);
        final SettingsPair merged = SettingsPair.of(
                AccessibilityDialog.<ErrorLevel>mergeStates(loaded.getErrorTypes(), storedSettings.getLevelStates()),
                AccessibilityDialog.<Standard>mergeStates(loaded.getStandardTypes(), storedSettings.getStandardStates()));
        // This must run before the isEnabled checks in the layout below, because a Hidden state
        // disables a box and that drops it from its row.
        applyStates(merged.getStandardTypes(), standardBoxes);
        applyStates(merged.getErrorTypes(), levelBoxes);
        errorCheck.addActionListener(filterListener);
        warningCheck.addActionListener(filterListener);
        manualCheck.addActionListener(filterListener);
        wcag2aCheck.addActionListener(filterListener);
        wcag2aaCheck.addActionListener(filterListener);
        section508Check.addActionListener(filterListener);
        // Details panel
        JPanel detailsPanel;
        // A single space instead of empty text keeps each label one text line tall before any
        // issue is selected.
        iconLabel = ComponentFactory.newLabel(" ");
        ruleLabel = ComponentFactory.newLabel(" ");
        expectedLabel = ComponentFactory.newLabel(" ");
        helpLabel = ComponentFactory.newLabel(" ");
        linkLabel = ComponentFactory.newLabel(" ");
        configureLabel(linkLabel);
        linkLabel.addMouseListener(new MouseAdapter() {

            public void mouseClicked(final MouseEvent e) {
                // The text only starts with <html> once SelectionHandler has set a help link, so
                // clicks on the blank label do nothing. The search term is everything after the
                // last '>', which for <html><body><a href="">alt-text is alt-text; a '>' inside
                // the help string itself would leave only what follows it.
                if (linkLabel.getText().startsWith("<html>")) {
                    final String text = linkLabel.getText();
                    String search = text.substring(text.lastIndexOf('>')+1);
                    broadcaster.broadcastEvent(EventFactory.create(TextEvent.LINK_CLICKED, search));
                }
            }
        });
        detailsPane = ComponentFactory.newTextPane();
        // Read-only, as the pane only shows the selected issue's key.
        detailsPane.setEditable(false);
        final JLabel ilabel = ComponentFactory.newLabel(translator.getString(1398));
        final JScrollPane scrollPane = new JScrollPane(detailsPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Only the 100-pixel height matters here; the width comes from the BOTH fill and weightx 1
        // set before the pane is added.
        final Dimension dim = new Dimension(1, 100);
        scrollPane.setPreferredSize(dim);
        scrollPane.setMinimumSize(dim);
        detailsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints cst = new GridBagConstraints();
        cst.anchor = GridBagConstraints.LINE_START;
        cst.insets.right = 4;
        detailsPanel.add(ilabel, cst);
        // REMAINDER ends the first row after the link label, so the scroll pane added next starts
        // a new row under the caption.
        cst.gridwidth = GridBagConstraints.REMAINDER;
        cst.anchor = GridBagConstraints.CENTER;
        cst.fill = GridBagConstraints.BOTH;
        cst.insets.top = 6;
        cst.insets.bottom = 6;
        cst.insets.right = 0;
        detailsPanel.add(linkLabel, cst);
        cst.gridheight = GridBagConstraints.RELATIVE;
        cst.weightx = 1;
        cst.weighty = 1;
        cst.insets.top = 0;
        cst.insets.bottom = 0;
        detailsPanel.add(scrollPane, cst);
        // Results panel
        resultsModel = new ErrorTableModel(results);
        resultsTable = new ResultsTable(resultsModel);
        resultsTable.setName("resultsTable");
        resultsTable.setColumnSelectionAllowed(false);
        resultsTable.setCellSelectionEnabled(false);
        resultsTable.setRowSelectionAllowed(true);
        // Single row selection means SelectionHandler only ever has to show one issue.
        resultsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resultsTable.setShowHorizontalLines(false);
        resultsTable.setShowVerticalLines(true);
        resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Each selection change, including a cleared selection, updates the details area and may
        // move the editor's caret.
        resultsTable.getSelectionModel().addListSelectionListener(new SelectionHandler());
        final TableColumnModel columnModel = resultsTable.getColumnModel();
        // Column 0 is pinned to 21 pixels, and the loop then pins every column except the last to
        // its preferred width, so with AUTO_RESIZE_LAST_COLUMN only the last column takes up
        // changes in table width.
        final TableColumn icolumn = columnModel.getColumn(0);
        icolumn.setMaxWidth(21);
        icolumn.setMinWidth(21);
        icolumn.setPreferredWidth(21);
        for (int i = 0; i < columnModel.getColumnCount() - 1; i++) {
            // Note that the last column is not fixed width.
            // We're also not allowing user col resize atm.
            final TableColumn column = columnModel.getColumn(i);
            column.setMinWidth(column.getPreferredWidth());
            column.setMaxWidth(column.getPreferredWidth());
        }
        resultsTable.getTableHeader().setReorderingAllowed(false);
        // With reordering off, view column indexes equal model column indexes, which
        // HeaderClickListener depends on.
        resultsTable.getTableHeader().setResizingAllowed(false);
        resultsTable.getTableHeader().addMouseListener(new HeaderClickListener());

        // Keeps the current preferred width but sizes the visible area to ten rows; at a 16-pixel
        // row height, for example, it asks for 160 pixels.
        resultsTable.setPreferredScrollableViewportSize(
                new Dimension(
                        resultsTable.getPreferredScrollableViewportSize().width,
                        resultsTable.getRowHeight() * 10));
        final JScrollPane tableScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // ResultsViewport stretches a short table to the viewport height, so clicks in the blank
        // area land on the table and clear the selection, and ResultsTable can draw its column
        // lines down to the bottom.
        tableScrollPane.setViewport(new ResultsViewport());
        tableScrollPane.setViewportView(resultsTable);
        getContentPane().setLayout(new GridBagLayout());
        cst = new GridBagConstraints();
        cst.anchor = GridBagConstraints.LINE_END;
        cst.insets.top = 6;
        cst.insets.left = 20;
        cst.insets.bottom = 6;
        cst.insets.right = 4;
        getContentPane().add(levelLabel, cst);
        // Three slots start as empty labels and the enabled boxes are packed in from the front in
        // order, so a disabled box is left out and the rest shift left. With manual hidden, for
        // example, the row is the error box, the warning box, then a blank label.
        final JComponent[] levelCheckComponents = new JComponent[] {
                ComponentFactory.newLabel(), ComponentFactory.newLabel(), ComponentFactory.newLabel()
        };
        int i = 0;
        if (errorCheck.isEnabled()) { levelCheckComponents[i++] = errorCheck; }
        if (warningCheck.isEnabled()) { levelCheckComponents[i++] = warningCheck; }
        if (manualCheck.isEnabled()) { levelCheckComponents[i++] = manualCheck; }
        cst.anchor = GridBagConstraints.CENTER;
        cst.fill = GridBagConstraints.HORIZONTAL;
        cst.insets.left = 0;
        getContentPane().add(levelCheckComponents[0], cst);
        getContentPane().add(levelCheckComponents[1], cst);
        // The third slot ends the row with REMAINDER and a 20-pixel right inset to balance the
        // caption's left inset.
        cst.gridwidth = GridBagConstraints.REMAINDER;
        cst.insets.right = 20;
        getContentPane().add(levelCheckComponents[2], cst);
        // The first three slots take the enabled standard boxes as the level row does; slots 3 to
        // 5 are never assigned here and stay empty labels.
        final JComponent[] standardCheckComponents = new JComponent[] {
                ComponentFactory.newLabel(), ComponentFactory.newLabel(), ComponentFactory.newLabel(),
                ComponentFactory.newLabel(), ComponentFactory.newLabel(), ComponentFactory.newLabel()
        };
        i = 0;
        if (wcag2aCheck.isEnabled()) { standardCheckComponents[i++] = wcag2aCheck; }
        if (wcag2aaCheck.isEnabled()) { standardCheckComponents[i++] = wcag2aaCheck; }
        if (section508Check.isEnabled()) { standardCheckComponents[i++] = section508Check; }
        cst.gridwidth = 1;
        cst.anchor = GridBagConstraints.LINE_END;
        cst.fill = GridBagConstraints.NONE;
        cst.insets.top = 0;
        cst.insets.left = 20;
        cst.insets.bottom = 12;
        cst.insets.right = 4;
        getContentPane().add(standardLabel, cst);
        cst.anchor = GridBagConstraints.CENTER;
        cst.fill = GridBagConstraints.HORIZONTAL;
        cst.insets.left = 0;
        getContentPane().add(standardCheckComponents[0], cst);
        getContentPane().add(standardCheckComponents[1], cst);
        cst.gridwidth = GridBagConstraints.REMAINDER;
        cst.insets.right = 20;
        getContentPane().add(standardCheckComponents[2], cst);
        // i counts the enabled standard boxes, so this extra row, led by a blank label under the
        // standards caption, is added only when all three standards are enabled.
        if (i > 2) {
            cst.gridwidth = 1;
            cst.anchor = GridBagConstraints.LINE_START;
            cst.fill = GridBagConstraints.NONE;
            cst.insets.top = 0;
            cst.insets.left = 20;
            cst.insets.bottom = 12;
            cst.insets.right = 4;
            getContentPane().add(ComponentFactory.newLabel(), cst);
            cst.anchor = GridBagConstraints.CENTER;
            cst.fill = GridBagConstraints.HORIZONTAL;
            cst.insets.left = 0;
            getContentPane().add(standardCheckComponents[3], cst);
            getContentPane().add(standardCheckComponents[4], cst);
            cst.gridwidth = GridBagConstraints.REMAINDER;
            cst.insets.right = 20;
            getContentPane().add(standardCheckComponents[5], cst);
        }
        // The table takes all spare width and height; the details panel below gets weighty 0, so
        // only the table grows when the dialog is enlarged.
        cst.weightx = 1;
        cst.weighty = 1;
        cst.fill = GridBagConstraints.BOTH;
        cst.insets.left = 20;
        cst.insets.bottom = 0;
        getContentPane().add(tableScrollPane, cst);
        // REMAINDER in height makes the details panel the last row of the dialog.
        cst.gridheight = GridBagConstraints.REMAINDER;
        cst.weighty = 0;
        cst.insets.top = 8;
        cst.insets.bottom = 20;
        getContentPane().add(detailsPanel, cst);
        // refresh fills the table with the filtered issues before pack, and it also writes the
        // merged selections to the registry straight away.
        refresh();
        pack();
        ComponentFactory.setupDialog(AccessibilityDialog.this, new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        });
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(final WindowEvent e) {
                sourcePane.requestFocus();
            }
        });
    }

    /**
     * In select, the three arguments cover the True, False and Hidden states in turn, going by the
     * call pattern. True gives a ticked, enabled box, False an unticked, enabled box, and Hidden
     * an unticked, disabled box.
     */
    private static <T> void applyStates(final List<Pair<T, CheckState>> states, final BiMap<JCheckBox, T> boxes) {
        for (final Pair<T, CheckState> pair : states) {
            // Each box mapped to the value is updated; a value with no box is skipped, and boxes
            // given no state keep their constructor defaults.
            for (final JCheckBox box : boxes.findBackward(pair.first)) {
                // For a Hidden state this gives setSelected(false) and setEnabled(false), so a
                // hidden box can neither be ticked by the user nor pass its value to the filter in
                // refresh.
                box.setSelected(pair.second.select(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE));
                box.setEnabled(pair.second.select(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE));
            }
        }
    }

    /**
     * Builds one CheckState per value found in either input. With a stored tick, HiddenStateMapper
     * keeps a Hidden config state and otherwise converts the tick; with none, TrueStateMapper uses
     * the config state or True. So config Hidden with stored true gives Hidden, config False with
     * stored true gives fromBoolean(true), and config False with nothing stored gives False. A
     * value absent from both cannot occur, since every key comes from one of the lists.
     */
    private static <T> List<Pair<T, CheckState>> mergeStates(final List<Pair<T, CheckState>> state, final List<Pair<T, Boolean>> selection) {
        final List<T> keys = ListConcat.concat(
                Lists.mapList(Pair.<T, CheckState>firstFunction(), state),
                Lists.mapList(Pair.<T, Boolean>firstFunction(), selection));
        // The HashSet removes a value listed in both inputs but loses the input order; applyStates
        // sets each box on its own, so order does not matter there.
        final List<T> uniqueKeys = new ArrayList<T>(new HashSet<T>(keys));
        final Map<T, CheckState> stateMap = Maps.toMap(state);
        final Map<T, Boolean> selectionMap = Maps.toMap(selection);
        return Lists.mapList(new Mapper<T, Pair<T, CheckState>>() {
            @Override
            public Pair<T, CheckState> apply(T key) {
                final Maybe<CheckState> s = Maps.getOptional(stateMap, key);
                final Maybe<Boolean> b = Maps.getOptional(selectionMap, key);
                return Pair.of(key, b.fold(new HiddenStateMapper(s), new TrueStateMapper(s)));
            }
        }, uniqueKeys);
    }

    /**
     * Fixes the label's minimum and preferred height at three times its one-line height, measured
     * while the text is a single space, with text aligned to the top, so three lines of height are
     * reserved whether or not a link is shown.
     */
    private static void configureLabel(final JLabel label) {
        label.setVerticalAlignment(SwingConstants.TOP);
        final Dimension dim = label.getPreferredSize();
        dim.setSize(dim.width, dim.height*3);
        label.setMinimumSize(dim);
        label.setPreferredSize(dim);
    }

    /**
     * Set results and update UI.
     * @param results to set.
     */
    public final void setResults(final List<AccessibilityIssue> results) {
        // Only the unfiltered list is replaced; refresh applies the current box ticks to it, so a
        // recheck keeps the user's filter.
        this.results = results;
        refresh();
    }

    /**
     * Returns the values whose box is ticked, in list order; with only the error box ticked among
     * the levels, for example, this gives [ERROR].
     */
    private static <A> List<A> selectedStates(final List<Pair<JCheckBox, A>> checks) {
        return Lists.mapList(Pair.<JCheckBox, A>secondFunction(), Lists.filter(new Mapper<Pair<JCheckBox, A>, Boolean>() {
            @Override
            public Boolean apply(Pair<JCheckBox, A> b) {
                return b.first.isSelected();
            }
        }, checks));
    }

    protected final void refresh() {
        final List<ErrorLevel> selectedLevels = selectedStates(levelChecks);
        final List<Standard> selectedStandards = selectedStates(standardChecks);

        // The filter runs over the whole results list each time, so unticking and reticking a box
        // brings its issues back.
        final List<AccessibilityIssue> filtered = Lists.filter(new Mapper<AccessibilityIssue, Boolean>() {
            @Override
            public Boolean apply(AccessibilityIssue b) {
                return matches(b, selectedLevels, selectedStandards);
            }
        }, results);
        resultsModel.setErrors(filtered);
        // Writes every box's tick, ticked or not and disabled ones included, so each refresh
        // stores all six values.
        SettingsStore.save(registry, CheckSettings.create(selectionStates(levelChecks), selectionStates(standardChecks)));
    }

    /**
     * Pairs each value with its box's tick, in the form SettingsStore.save expects.
     */
    private static <A> List<Pair<A, Boolean>> selectionStates(final List<Pair<JCheckBox, A>> checks) {
        return Lists.mapList(new Mapper<Pair<JCheckBox, A>, Pair<A, Boolean>>() {
            @Override
            public Pair<A, Boolean> apply(Pair<JCheckBox, A> b) {
                return Pair.of(b.second, b.first.isSelected());
            }
        }, checks);
    }

    /**
     * An issue passes only when both its severity and its source are selected; a WARNING from
     * SECTION_508 stays hidden while the Section 508 box is unticked, even with warnings ticked.
     */
    static boolean matches(final AccessibilityIssue error, final List<ErrorLevel> levels, final List<Standard> standards) {
        return levels.contains(error.getSeverity()) && standards.contains(error.getSource());
    }

    final class FilterChangeListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            refresh();
        }
    }

    final class HeaderClickListener extends MouseAdapter {

        public void mouseClicked(final MouseEvent e) {
            final TableColumnModel colModel = resultsTable.getColumnModel();
            // The index comes from the click position in view coordinates; reordering is disabled,
            // so it is also the model column the model sorts on.
            final int col = colModel.getColumnIndexAtX(e.getX());
            ((ErrorTableModel) resultsTable.getModel()).toggleSort(col);
        }
    }

    final static class ResultsViewport extends JViewport {

        /**
         * When the table is shorter than the visible area its height is raised to the viewport's:
         * 3 rows of 16 pixels (48) in a 160-pixel viewport give a 160-pixel view. Taller tables
         * keep their own size and scroll.
         */
        public void setViewSize(final Dimension d) {
            final Dimension extent = getSize();
            final Dimension nd = d.height < extent.height ?
                new Dimension(d.width, extent.height) : d;
            super.setViewSize(nd);
        }
    }

    final static class ResultsTable extends StyledTable {

        public ResultsTable(final TableModel model) {
            this.setModel(model);
            // handle click below to empty results
            addMouseListener(new MouseAdapter() {

                // rowAtPoint gives -1 below the last row, an area that exists because
                // ResultsViewport stretches the table; clicking there clears the selection, which
                // SelectionHandler turns into blank details.
                public void mouseClicked(final MouseEvent e) {
                    final Point p = e.getPoint();
                    final int el = rowAtPoint(p);
                    if (el == -1 ) {
                        clearSelection();
                    }
                }
            });
        }

        public void paintComponent(final Graphics g) {
            super.paintComponent(g);
            // compute last row
            final Dimension d = getSize();
            final int rowHeight = getRowHeight();
            final int lastRowY = getRowCount() * rowHeight;
            // repaint all lines below table rows if need be
            if (lastRowY < d.height) {
                g.setColor(getGridColor());
                final TableColumnModel colModel = getColumnModel();
                int x = 0;
                final int cols = colModel.getColumnCount();
                for (int i = 0; i < cols; i++) {
                    final TableColumn col = colModel.getColumn(i);
                    // x sums the column widths so each line sits on the last pixel of its column;
                    // with widths 21 and 200, lines are drawn at x 20 and 220.
                    x += col.getWidth();
                    g.drawLine(x - 1, lastRowY, x - 1, d.height);
                }
            }
        }
    }

    final class SelectionHandler implements ListSelectionListener {

        public void valueChanged(final ListSelectionEvent e) {
            AccessibilityIssue ee = null;
            final int row = resultsTable.getSelectedRow();
            // Any row outside the model's range, including -1 for no selection, is treated as no
            // issue.
            if (row >= 0 && row < resultsModel.getRowCount()) {
                ee = resultsModel.getError(row);
            }
            if (ee == null) {
                iconLabel.setIcon(null);
                iconLabel.setText(" ");
                linkLabel.setText(" ");
                linkLabel.setCursor(Cursor.getDefaultCursor());
                ruleLabel.setText(" ");
                helpLabel.setText(" ");
                // Single spaces rather than empty text keep each label and the pane one line tall
                // while nothing is selected.
                detailsPane.setText(" ");
                expectedLabel.setText(" ");
            }
            else {
                iconLabel.setIcon(ee.getIcon());
                iconLabel.setText(ee.getTitle());
                if (ee.getHelp() == null) {
                    linkLabel.setText(" ");
                    linkLabel.setCursor(Cursor.getDefaultCursor());
                }
                else {
                    // The link text is the HTML prefix followed by the raw help string, which is
                    // the form the linkLabel click handler reads back.
                    linkLabel.setText(new StringBuilder("<html><body><a href=\"\">")
                            .append(ee.getHelp()).toString());
                    linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                ruleLabel.setText(ee.getDescription());
                helpLabel.setText(ee.getSourceText());
                detailsPane.setText(ee.getKey());
                expectedLabel.setText(ee.getFullText());

                final Position startPita = ee.getOffsetPosition();
                final Element errorElement = ee.getElement();
                // An element takes precedence; the caret is moved to the offset only when the
                // issue has no element, and an issue with neither sends no event.
                if (errorElement != null) {
                    broadcaster.broadcastEvent(EventFactory.create(TextEvent.SELECT_NODE_ACTION, errorElement));
                }
                else if (startPita != null) {
                    broadcaster.broadcastEvent(EventFactory.create(TextEvent.SET_CARET_POSITION, startPita));
                }
            }
        }
    }
}
