/*
 * Builds Swing combo box models and a styles drop-down from the configured style names. The
 * constructor collects style names from the given document, filters them by the configuration's
 * style visibility, and resolves them to style entries once. createStyleCombo later hands those
 * entries and a tag list to the shared style lookup. Each model starts from actionsForTag, which
 * puts an entry for the plain tag first. A given string selects the entry whose "value" matches
 * it, or a new leading entry when none matches; with no string, the model keeps its default
 * selection.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.StyleNames;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.html.HTML.Tag;

public final class AttributeModelBuilder
{

    /**
     * Returns the tag name, followed by '.' and the class name when one is given.
     */
    public static String qualifiedTagName(final Tag tag, final String className)
    {
        if (className == null)
        {
            return tag.toString();
        }
        else
        {
            // For tag p and class "intro" this returns "p.intro".
            return tag.toString() + '.' + className;
        }
    }

    /**
     * All style state is built here: the action factory and the style lookup share the editor and
     * its action event listener, and every later createStyleCombo call reuses the entries resolved
     * here.
     */
    public AttributeModelBuilder(final ActionManager actionManager,final  EditorDocument styleNamesConfig)
    {

        EditorController editor = actionManager.getEditor();
        
        EventListener listener = actionManager.getActionEventListener();

        actions = new FontConfigActions(editor, 0, listener);
        
        styleLookup = new StyleActionManager(actions, false);

        final ConfigSettings properties = actionManager.getEditor().getConfig();
        final StyleFilter filterPrivate = properties.getStylesVisibility();

        List<String> styleNames = StyleNames.collectStyleNames(styleNamesConfig,filterPrivate);


        // The output-markup setting is passed as the heading-filter flag to lookupStyles.
        final boolean filterHeadingStyles = properties.isOutputMarkup();
        styleActions = StyleActionManager.lookupStyles(styleNames, filterHeadingStyles, actions);

        

    }

    /**
     * Style entries resolved once in the constructor and pushed into styleLookup on each
     * createStyleCombo call.
     */
    private final ArrayList<ClassItem> styleActions;

    private final StyleActionManager styleLookup;

    /**
     * Package-private so the combo-model helpers can create entries with the same factory.
     */
    final FontConfigActions actions;




    /**
     * styleLookup is shared, so each call replaces the styles and tags set by the previous call
     * before sorting and creating a new drop-down.
     */
    public JComboBox createStyleCombo(List<Tag> attributes)
    {        
        styleLookup.setStyles(styleActions);
        styleLookup.setTags(attributes);
        styleLookup.sortStyles();

        return StylesDropDown.create();
    }


    /**
     * The plain-tag entry uses the tag's text as both name and value and goes in at index 0. The
     * list returned by getActions is modified in place, so it must be mutable.
     */
    public List<LorvoriaAction> actionsForTag(Tag attr)
    {
        final List<LorvoriaAction> styles = styleLookup.getActions(attr);

        // entry for the plain tag
        styles.add(0, actions.createAction(attr.toString(), attr.toString()));

        
        return styles;
    }

    /**
     * The value is wrapped as present, so the model either selects a matching entry or adds one
     * for the value.
     */
    public DefaultComboBoxModel createComboModel(List<LorvoriaAction> styles, String selectedValue)
    {
        return buildComboModel(styles, Maybe.some(selectedValue));
    }






    /**
     * The mapper handles a present value and the thunk the empty case; both build a
     * DefaultComboBoxModel, hence the cast.
     */
    private DefaultComboBoxModel buildComboModel(final List<LorvoriaAction> styles, final Maybe<String> selectedValue)
    {        
        return                
            (DefaultComboBoxModel) selectedValue.fold(
                new ComboModelMapper(this, styles),
                new ComboModelThunk(styles));
    }
    

    /**
     * The attribute value selAttr goes to whichever element currentAttr names, and the other model
     * selects its own tag name. If currentAttr is some(currentElement), the first model selects
     * selAttr and the second selects selElement's name; this branch wins when both elements are
     * equal. If currentAttr names neither element, both models keep their default selection.
     */
    public Pair<DefaultComboBoxModel, DefaultComboBoxModel> createSelectionModels(Maybe<Tag> currentAttr,
        Maybe<String> selAttr, Tag currentElement, Tag selElement)
    {
        final Maybe<String> currentElementValue;
        final Maybe<String> selElementValue;
        if (currentAttr.equals(Maybe.some(currentElement)))
        {
            currentElementValue = selAttr;
            selElementValue = Maybe.some(selElement.toString());
        }
        else if (currentAttr.equals(Maybe.some(selElement)))
        {
            currentElementValue = Maybe.some(currentElement.toString());
            selElementValue = selAttr;
        }
        else
        {
            currentElementValue = Maybe.empty();
            selElementValue = Maybe.empty();
        }

        return Pair.of(
            createComboModelForSet(currentElementValue, currentElement),
            createComboModelForSet(selElementValue, selElement));
    }

    public DefaultComboBoxModel createComboModelForName(String styleName, Tag element)
    {
        return createComboModelForSet(Maybe.some(styleName), element);
    }
    
    /**
     * The entries come from actionsForTag, so the plain-tag entry is always first.
     */
    public DefaultComboBoxModel createComboModelForSet(Maybe<String> selectedValue, Tag element)
    {
        List<LorvoriaAction> values = actionsForTag(element);
        
        return buildComboModel(values, selectedValue);
    }
    
    
}
