/*
 * Builds a form select while parsing: the SELECT start tag copies its attributes and stores a
 * fresh combo box model in them, each other start tag adds an Option from its attributes to that
 * model, text sets the current option's label, and the SELECT end tag emits the select as one
 * simple tag. The model and current option are held in fields, so a SELECT start must come before
 * its options.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Constructor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

public class SelectHandler extends BlockHandler
{

  private static final Log log = LogFactory.getLog(SelectHandler.class);
  private DefaultComboBoxModel comboModel;
  private MutableAttributeSet selectAttrs;
  private Option currentOption;

  @Override
  public final void handleStartTag(final ElementSpecRulesEngine engine, final HTML.Tag tag, final MutableAttributeSet attrs)
  {
    if (tag == HTML.Tag.SELECT)
    {
      selectAttrs = AttributeCopier.copyOf(attrs);
      final MutableAttributeSet finalSelectAttrs = selectAttrs;
      try
      {
        //noinspection unchecked
        final Constructor<DefaultComboBoxModel> optionComboBoxModelCtor = (Constructor<DefaultComboBoxModel>) Class.forName("javax.swing.text.html.OptionComboBoxModel").getDeclaredConstructor();
        optionComboBoxModelCtor.setAccessible(true);

        comboModel = optionComboBoxModelCtor.newInstance();

        finalSelectAttrs.addAttribute(StyleConstants.ModelAttribute, comboModel);
      }
      catch (Exception e)
      {
        log.fatal("Failed to create OptionComboBoxModel", e);
        comboModel = new DefaultComboBoxModel();
      }
    }
    else
    {
      currentOption = new Option(AttributeCopier.copyOf(attrs));
      comboModel.addElement(currentOption);
      // An option marked SELECTED becomes the model's selection; a later SELECTED option replaces
      // an earlier one.
      if (attrs.getAttribute(HTML.Attribute.SELECTED) != null)
      {
        comboModel.setSelectedItem(currentOption);
      }
    }
  }

  @Override
  public final void handleText(final ElementSpecRulesEngine engine, final char[] characters)
  {
    currentOption.setLabel(new String(characters));
  }

  @Override
  public final void handleEndTag(final ElementSpecRulesEngine engine, final HTML.Tag tag)
  {
    if (tag == HTML.Tag.SELECT)
    {
      handleSimpleTag(engine, tag, selectAttrs);
    }
    currentOption = null;
  }

}
