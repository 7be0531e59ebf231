/*
 * Builds the list settings dialog and exposes it as an AsyncSource that builds, packs, centers and
 * shows a fresh dialog on each subscribe. The layout has a heading row at the top, the list type
 * panel in the center, and at the bottom the option controls above the button row. Level controls
 * are added only when the current list state is not enabled. The OK listener reads the controls
 * when it fires and passes the resulting ListSettings to the callback.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.OptionalValue;
import com.lorvoria.editlive.java2.editor.lists.ListRange;
import com.lorvoria.editlive.java2.editor.lists.ListSettings;
import com.lorvoria.editlive.java2.editor.lists.ListState;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;
import net.miginfocom.swing.MigLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class DialogBuilder {
  private DialogBuilder(JDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Source and list state are captured now, but no dialog exists until subscribe is called, and
   * each subscribe creates its own dialog.
   */
  public static AsyncSource<ListSettings> createDialogTask(final Component source, final ListState currentListState) {
    return new AsyncSource<ListSettings>() {

      @Override
      public final void subscribe(Mapper<ListSettings, Unit> consumer) {
        final JDialog dialog = buildDialog(source, consumer, currentListState).dialog;

        dialog.pack();
        ComponentFactory.centerDialog(dialog);

        dialog.setResizable(false);
        // JDialog(Frame) makes a modeless dialog, so subscribe returns once the dialog is shown;
        // the consumer is called later, from the OK listener.
        dialog.setVisible(true);
      }
    };
  }

  public static DialogBuilder buildDialog(Component source, final Mapper<ListSettings, Unit> callback, ListState currentListState) {
    // The owner is the frame that contains the source component, so the dialog belongs to and
    // centers over that window.
    final JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(source));
    ComponentFactory.applyOrientation(dialog);
    dialog.setTitle(ResourceStrings.getString(338));

    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    ListTypeCombo advancedPanelComponents = ListTypeCombo.create(currentListState);
    Maybe basicPanelComponents;

    // An enabled list gets no level controls; an empty Maybe makes the options loop add nothing
    // and makes the settings use empty range values.
    if(currentListState.enabled) {
      basicPanelComponents = Maybe.empty();
    } else {
      basicPanelComponents = Maybe.some(ListLevelControls.create(currentListState));
    }

    ListTypePanel structureComponents = ListTypePanel.create(currentListState, basicPanelComponents, advancedPanelComponents);

    final DialogButtonPanel dialogButtonPanel = new DialogButtonPanel(dialog);

    // Four columns hold two label and list pairs per row, and wrap ends that row; the type combo
    // then spans the three columns after its label.
    JPanel optionsPanel = new JPanel(new MigLayout("", "[][][][]", ""));
    Iterator e = basicPanelComponents.iterator();
    while(e.hasNext()) {
      final ListLevelControls controls = (ListLevelControls)e.next();
      optionsPanel.add(controls.firstLabel);
      optionsPanel.add(controls.firstList);
      optionsPanel.add(controls.secondLabel);
      optionsPanel.add(controls.secondList, "wrap");
    }

    optionsPanel.add(advancedPanelComponents.label);
    optionsPanel.add(advancedPanelComponents.typeCombo, "span 3");

    JPanel labelsPanel = new JPanel();
    // The first column keeps the heading label at its natural width, and the second grows so the
    // separator fills the rest of the row.
    labelsPanel.setLayout(new MigLayout("fillx", "[grow 0][fill, grow 1]", ""));
    labelsPanel.add(ComponentFactory.newLabel(ResourceStrings.getString(1650)));
    labelsPanel.add(new JSeparator(javax.swing.SwingConstants.HORIZONTAL));
    content.add(labelsPanel, BorderLayout.NORTH);
    // Right-to-left dialogs align the structure panel to the right, others to the left.
    structureComponents.panel.setAlignmentX(AlignUtils.isRtlComponent(dialog) ? Component.RIGHT_ALIGNMENT : Component.LEFT_ALIGNMENT);
    content.add(structureComponents.panel, BorderLayout.CENTER);

    JPanel southPanel = new JPanel(new BorderLayout());
    southPanel.add(optionsPanel, BorderLayout.CENTER);
    southPanel.add(dialogButtonPanel.buildDefaultPanel(), BorderLayout.SOUTH);
    content.add(southPanel, BorderLayout.SOUTH);
    dialog.add(content);

    // Builds the list settings from the current state of the dialog controls
    final Thunk<ListSettings> settingsCreator = new Thunk<ListSettings>() {
      @Override
      public final ListSettings get() {
        // Without the basic options, both values are left empty.
        final ListRange listKind = (ListRange)basicPanelComponents.mapOr(new ListLevelControlsMapper(), ListRange.of(OptionalValue.<Integer>empty(), OptionalValue.<Integer>empty()));
        // The structure panel supplies the chosen list style, which may be empty.
        final Maybe<ListStyle> indentLevel = structureComponents.itemsSupplier.get();
        final ClassItem styleClass = (ClassItem)advancedPanelComponents.typeCombo.getModel().getSelectedItem();
        // Argument order matters: style first, then the two range values, then the selected class
        // item from the type combo.
        return ListSettings.of(indentLevel, listKind.first, listKind.second, styleClass);
      }
    };

    dialogButtonPanel.addOkListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent e) {
        callback.apply(settingsCreator.get());
      }
    });

    DialogBuilder.Placeholder placeholder = new DialogBuilder.Placeholder();
    return new DialogBuilder(dialog);
  }

  public final JDialog dialog;

  public static final class Placeholder {
  }
}
