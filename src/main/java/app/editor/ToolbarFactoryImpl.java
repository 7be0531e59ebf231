package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextPane;

/**
 * Makes the toolbars plugins show beside an element (a table, an image): floating over the
 * document, or, when the configuration puts inline toolbars on the main toolbar, added to it.
 */
final class ToolbarFactoryImpl implements ToolbarFactory {

    private final ELJBean bean;

    private final boolean onMainToolbar;

    private final PlatformInfo context;

    ToolbarFactoryImpl(ELJBean bean, boolean onMainToolbar, PlatformInfo context) {
        this.bean = bean;
        this.onMainToolbar = onMainToolbar;
        this.context = context;
    }

    /** placeAbove puts a floating toolbar above its element rather than below. */
    @Override
    public InlineToolbar createInlineToolbar(List<List<LorvoriaAction>> actions, boolean placeAbove) {
        // The style is read from the configuration on every call.
        final StyleSettings style = StyleFactory.fromConfig(bean.getConfig(), context);
        // Built as the main toolbar builds a segment, so each button gets its place in its capsule.
        final List<List<ActionEntry>> groups = new ArrayList<List<ActionEntry>>();
        for (List<LorvoriaAction> group : actions) {
            // Each group is mapped on its own, so the capsule grouping is kept.
            groups.add(Lists.mapList(CapsuleActions.ENTRY_FACTORY, group));
        }
        final List<JComponent> items = ButtonGroups.buildGroups(groups, false, style, CapsuleScheme.getDefault(),
                SegmentStyle.SEGMENTED_CAPSULE, EditorUtils.isMac(context), context);
        // On the main toolbar placeAbove is not used.
        if (onMainToolbar) {
            final JComponent toolbar = SegmentedToolbars.createToolbar(style.useCapsuleStyle);
            for (JComponent item : items) {
                toolbar.add(item);
            }
            return SwingInlineToolbar.create(bean.getToolBar(), toolbar);
        }
        // The text pane must be a JTextPane or this cast throws. The supplier always yields 0.
        return new InlineToolbarPanel(bean.getViewManager(), (JTextPane) bean.getTextPane(), placeAbove,
                bean.getScrollPane(), style, items, Wrappers.constantSupplier(Integer.valueOf(0)));
    }
}
