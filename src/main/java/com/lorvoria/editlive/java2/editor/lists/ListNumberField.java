/*
 * Text field that shows a list's starting number in the style of the chosen list, converting
 * between the number and its text through the current NumberingScheme. setListStyle changes the
 * scheme, the field's document and its enabled state together, and carries the current number over
 * into the new format. getValue and setValue read and write through whichever scheme is current.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.ArgumentCheck;
import app.editor.ComponentSetup;
import app.editor.Dispatch;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.StyledTextField;
import app.editor.TextUtils;
import app.editor.ThunkAction;

public final class ListNumberField extends StyledTextField
{
  /**
   * Starts as decimal and is replaced only at the end of setListStyle.
   */
  private NumberingScheme numbering = NumberingFormats.DECIMAL;

  public ListNumberField()
  {
    this(0);
  }

  public ListNumberField(int i)
  {
    super(i);
    setListStyle(Maybe.some(ListStyle.olDefault));
    ComponentSetup.addClipboardShortcuts(this);
    ComponentSetup.addContextMenu(this);
  }

  public final void setListStyle(final Maybe<ListStyle> style)
  {
    Dispatch.awaitValue(new ThunkAction()
    {
      @Override
      public final void run()
      {
        ArgumentCheck.requireNonNull(style);
        final NumberingScheme scheme = style.map(new Mapper<ListStyle, NumberingScheme>()
        {
          @Override
          public NumberingScheme apply(ListStyle a)
          {
            if(a == ListStyle.olDefault || a == ListStyle.olDecimal)
              return NumberingFormats.DECIMAL;
            if(a == ListStyle.olLowerAlpha) return NumberingFormats.LOWER_ALPHA;
            if(a == ListStyle.olUpperAlpha) return NumberingFormats.UPPER_ALPHA;
            if(a == ListStyle.olLowerRoman) return NumberingFormats.LOWER_ROMAN;
            if(a == ListStyle.olUpperRoman) return NumberingFormats.UPPER_ROMAN;
            // Any other style, which here means every unordered one, gets NONE; an empty style
            // gets NONE through orValue below.
            return NumberingFormats.NONE;
          }
        }).orValue(NumberingFormats.NONE);
        // re-format the current value (parsed with the previous scheme) in the new scheme
        Maybe<String> text = getValue().flatMap(
          new Mapper<Integer, Maybe<String>>()
          {
            @Override
            public Maybe<String> apply(Integer a)
            {
              return scheme.format(a);
            }
          }
        );
        // The value is read before this line because a freshly created document is empty, so the
        // old text is gone once it is installed. With NONE, format is empty, the text becomes ""
        // and the field is disabled.
        setDocument(scheme.createDocument());
        setText(text.orValue(""));
        setEnabled(scheme.isEditable());
        numbering = scheme;
      }
    });
  }

  public final Maybe<Integer> getValue()
  {
    final NumberingScheme resolved = numbering;
    String text = getText();
    return TextUtils.isNullOrEmpty(text) ? Maybe.<Integer>empty() : resolved.parse(text);
  }

  public final void setValue(int value)
  {
    setText(numbering.format(value).orValue(""));
  }

}
