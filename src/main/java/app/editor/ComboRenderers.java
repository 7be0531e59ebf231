/*
 * Factories for toolbar combo boxes. Each builds a SubItemComboBox around an action and sizes it
 * in one of three ways: from a fixed prototype string plus room for the arrow, narrow from its
 * items, or wide with a default text. The five QuadMapper constants adapt these factories to a
 * four-argument callback. They cast the first, third and fourth arguments and ignore the second;
 * plainFactory and textFactory also ignore the fourth. createCombo turns a prototype into a fixed
 * pixel size.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.ListCellRenderer;

public final class ComboRenderers
{
    /**
     * Callers must pass an action, StyleSettings and PlatformInfo in the first, third and fourth
     * positions, or the casts fail.
     */
    public static final QuadMapper actionFactory = new QuadMapper()
    {
        @Override
        public Object apply(Object actionValue, Object unused, 
                Object configValue, Object contextValue)
        {
            final LorvoriaAction action = (LorvoriaAction) actionValue;
            final StyleSettings config = (StyleSettings) configValue;
            final PlatformInfo editorContext = (PlatformInfo) contextValue;
            return ComboRenderers.createRenderedAction(action, config, editorContext);
        }

       
    };
    
    
    
    /**
     * Wraps createTimesAction, the combo sized for a font-name prototype.
     */
    public static final  QuadMapper timesFactory = new QuadMapper()
    {
        @Override
        public Object apply(Object actionValue, Object unused, 
                Object configValue, Object contextValue)
        {
            final LorvoriaAction action = (LorvoriaAction) actionValue;
            final StyleSettings config = (StyleSettings) configValue;
            final PlatformInfo editorContext = (PlatformInfo) contextValue;
            return ComboRenderers.createTimesAction(action, config, editorContext);
        }
    };
    
    /**
     * Wraps createSizedAction, the combo sized for the "2.5em" prototype.
     */
    public static final QuadMapper sizedFactory =
        new QuadMapper()
        {
            @Override
            public Object apply(Object actionValue, Object unused, 
                Object configValue, Object contextValue)
            {
                final LorvoriaAction action = (LorvoriaAction) actionValue;
                final StyleSettings config = (StyleSettings) configValue;
                final PlatformInfo editorContext = (PlatformInfo) contextValue;
                return ComboRenderers.createSizedAction(action, config, editorContext);
            }
        };

    /**
     * Wraps createPlainCombo, which takes no platform argument because its sizing uses
     * RuntimePlatform.platform.
     */
    public static final QuadMapper plainFactory =
        new QuadMapper()
        {
     
            @Override
            public Object apply(Object actionValue, Object unused, Object configValue, Object contextValue)
            {
                final LorvoriaAction action = (LorvoriaAction) actionValue;
                final StyleSettings config = (StyleSettings) configValue;
                return ComboRenderers.createPlainCombo(action, config);
            }
        };

    
    /**
     * Wraps createTextCombo, which also takes no platform argument.
     */
    public static final QuadMapper textFactory =
        new QuadMapper()
        {

            @Override
            public Object apply(Object actionValue, Object unused, Object configValue, Object contextValue)
            {
                final LorvoriaAction action = (LorvoriaAction) actionValue;
                final StyleSettings config = (StyleSettings) configValue;
                return ComboRenderers.createTextCombo(action, config);
            }
        };

    /**
     * Uses the action-list renderer with no base renderer and the config's look-and-feel flag, and
     * takes its prototype from resource string 1503. Narrow sizing is applied after createCombo
     * has fixed the size.
     */
    public static SubItemComboBox createRenderedAction(LorvoriaAction action, StyleSettings config, PlatformInfo context)
    {                   
        final SubItemComboBox combo = createCombo(
            action,
            config,
            new ActionListCellRenderer(Maybe.<ListCellRenderer>empty(), config.useLorvoriaLookAndFeel),
            ResourceStrings.getString(1503), 
            context);
        // That string ships empty: the width comes from the entries (the configured styles).
        ComponentFactory.sizeComboBoxNarrow(combo, RuntimePlatform.platform);
        return combo;
    }
    
    /**
     * The width of "Times New Roman" in the combo's own font sets the fixed text width; the
     * renderer is the empty action renderer.
     */
    public static SubItemComboBox createTimesAction(LorvoriaAction action, StyleSettings config, PlatformInfo context)
    {
        // prototype string used to size the font combo box
        return createCombo(
            action,
            config,
            ActionComboRenderer.createEmpty(),
            "Times New Roman",
            context);
    }

    /**
     * Same as createTimesAction except for the prototype.
     */
    public static SubItemComboBox createSizedAction(LorvoriaAction action, StyleSettings config, PlatformInfo context)
    {
        // prototype string used to size the font size combo box
        return createCombo(
            action,
            config,
            ActionComboRenderer.createEmpty(),
            "2.5em", context);
    }
    

    /**
     * Sets the prototype, then fixes the width to the prototype's pixel width in the combo's
     * current font plus room for the arrow button. The font is measured right away, so it must
     * already be set when this runs.
     */
    private static SubItemComboBox createCombo(
        LorvoriaAction action, 
        StyleSettings config, 
        ListCellRenderer listRenderer, 
        String layoutProto,
        PlatformInfo context)
    {
        final SubItemComboBox combo = new SubItemComboBox(action, config, listRenderer);

        combo.setPrototypeDisplayValue(layoutProto);

        final FontMetrics fontMetrics = combo.getFontMetrics(combo.getFont());
        final int absoluteWidth = fontMetrics.stringWidth(layoutProto);

        final int W;

        // When the config's look-and-feel flag is off, the margin is 40 pixels on Mac and 19
        // elsewhere; when it is on, it is 19. A prototype 80 pixels wide gives 120 on Mac with the
        // flag off, otherwise 99.
        if (!config.useLorvoriaLookAndFeel)
        {                                
            W = absoluteWidth + (EditorUtils.isMac(context) ? 40 : 19);
        }
        else
        {
            W = absoluteWidth + 19;
        }

        // keep the default preferred height
        final int H = combo.getPreferredSize().height;

        final Dimension preferredSize = new Dimension(W, H);

        ComponentSetup.setFixedSize(combo, preferredSize);

        return combo;
    }

    /**
     * Uses an empty renderer and no prototype; the UI and popup come from SubItemComboBox's
     * constructor.
     */
    public static SubItemComboBox createPlainCombo(LorvoriaAction action, StyleSettings config)
    {                        
        SubItemComboBox combo = new SubItemComboBox(action, config, ActionComboRenderer.createEmpty());

        // Unlike createCombo, the width comes from the items, not from a prototype.
        ComponentFactory.sizeComboBoxNarrow(combo, RuntimePlatform.platform);

        return combo;
    }

    /**
     * The action's "text" value becomes the renderer's default text, and a missing value gives
     * null; the combo then gets the wide sizing.
     */
    public static SubItemComboBox createTextCombo(LorvoriaAction action, StyleSettings config)
    {        
        final String toolTipText = (String) action.getValue("text");                        

        SubItemComboBox combo = new SubItemComboBox(
            action, config, ActionComboRenderer.withDefaultText(toolTipText));
        ComponentFactory.sizeComboBoxWide(combo, RuntimePlatform.platform);

                                
        return combo;
    }
}
