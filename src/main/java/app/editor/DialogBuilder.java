package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListKindPair;
import com.lorvoria.editlive.java2.editor.lists.ListOption;
import com.lorvoria.editlive.java2.editor.lists.ListSettings;
import com.lorvoria.editlive.java2.editor.lists.ListState;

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
   * Returns a source that builds and shows the list dialog when subscribed. The consumer is called
   * only when OK is pressed.
   */
  public static Source2<ListSettings> createDialogTask(final Component source, final ListState currentListState) {
    return new Source2<ListSettings>() {

      @Override
      public final void subscribe(Mapper<ListSettings, Unit> consumer) {
        final JDialog dialog = buildDialog(source, consumer, currentListState).dialog;

        dialog.pack();
        ComponentFactory.centerDialog(dialog);

        dialog.setResizable(false);
        dialog.setVisible(true);
      }
    };
  }

  public static DialogBuilder buildDialog(Component source, final Mapper<ListSettings, Unit> callback, ListState currentListState) {
    final JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(source));
    ComponentFactory.applyOrientation(dialog);
    dialog.setTitle(ResourceStrings.getString(338));

    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    AdvancedListOptions advancedPanelComponents = AdvancedListOptions.create(currentListState);
    Maybe basicPanelComponents;

    // The basic kind and style options are omitted when the current list state is enabled.
    if(currentListState.enabled) {
      basicPanelComponents = Maybe.empty();
    } else {
      basicPanelComponents = Maybe.some(BasicListOptions.create(currentListState));
    }

    ListStructurePanel structureComponents = ListStructurePanel.create(currentListState, basicPanelComponents, advancedPanelComponents);

    final DialogButtonPanel dialogButtonPanel = new DialogButtonPanel(dialog);

    // There are four columns, so the basic row fills one line and wraps. The advanced style combo
    // spans the last three columns.
    JPanel optionsPanel = new JPanel(new LayoutConfig("", "[][][][]", ""));
    Iterator e = basicPanelComponents.iterator();
    while(e.hasNext()) {
      final BasicListOptions basicPanelComponents1 = (BasicListOptions)e.next();
      optionsPanel.add(basicPanelComponents1.kindLabel);
      optionsPanel.add(basicPanelComponents1.kindSelector);
      optionsPanel.add(basicPanelComponents1.styleLabel);
      optionsPanel.add(basicPanelComponents1.styleSelector, "wrap");
    }

    optionsPanel.add(advancedPanelComponents.styleLabel);
    optionsPanel.add(advancedPanelComponents.styleCombo, "span 3");

    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new LayoutConfig("fillx", "[grow 0][fill, grow 1]", ""));
    labelsPanel.add(ComponentFactory.newLabel(ResourceStrings.getString(1650)));
    labelsPanel.add(new JSeparator(javax.swing.SwingConstants.HORIZONTAL));
    content.add(labelsPanel, BorderLayout.NORTH);
    // In right-to-left dialogs, the structure panel aligns to the right edge.
    structureComponents.component.setAlignmentX(AlignUtils.isRightToLeft(dialog) ? 1.0F : 0.0F);
    content.add(structureComponents.component, BorderLayout.CENTER);

    JPanel optionsPanel2 = new JPanel(new BorderLayout());
    optionsPanel2.add(optionsPanel, BorderLayout.CENTER);
    optionsPanel2.add(dialogButtonPanel.getPanel(), BorderLayout.SOUTH);
    content.add(optionsPanel2, BorderLayout.SOUTH);
    dialog.add(content);

    // Builds the list settings from the current state of the dialog controls
    final Thunk<ListSettings> settingsCreator = new Thunk<ListSettings>() {
      @Override
      public final ListSettings getEditor() {
        // Without the basic options, both list kinds fall back to ListOption.defaultOption().
        final ListKindPair listKind = (ListKindPair)basicPanelComponents.mapOr(new AcsClosure(), ListKindPair.of(ListOption.defaultOption(), ListOption.defaultOption()));
        final int indentLevel = structureComponents.levelSelector.getValue();
        final ClassItem styleClass = (ClassItem)advancedPanelComponents.styleCombo.getModel().getSelectedItem();
        return ListSettings.of(indentLevel, listKind.first, listKind.second, styleClass);
      }
    };

    // The settings are read when OK is pressed, not when the dialog is built, so they reflect the
    // final control values.
    dialogButtonPanel.addOkListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent e) {
        callback.apply(settingsCreator.getEditor());
      }
    });

    DialogBuilder.Placeholder placeholder = new DialogBuilder.Placeholder();
    return new DialogBuilder(dialog);
  }

  public final JDialog dialog;

  public static final class Placeholder {
  }
}
