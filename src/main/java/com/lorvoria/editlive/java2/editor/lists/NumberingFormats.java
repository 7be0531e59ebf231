/*
 * Supplies the NumberingScheme for each numbering style: decimal, upper and lower Roman numerals,
 * upper and lower column-style letters, and NONE for lists that show no number. The Roman and
 * letter schemes wrap a private base scheme with withCase. That wrapper changes only the case of
 * formatted text and passes parsing, document creation and editability straight to the base.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.NumberParser;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.NumericDocument;
import app.editor.Numerals;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import java.util.Locale;

public final class NumberingFormats
{
  /**
   * Case conversion uses the root locale, independent of the default locale.
   */
  private static Mapper<String, String> UPPER = new Mapper<String, String>()
  {
    @Override
    public String apply(String a)
    {
      return a.toUpperCase(Locale.ROOT);
    }
  };
  private static Mapper<String, String> LOWER = new Mapper<String, String>()
  {
    @Override
    public String apply(String a)
    {
      return a.toLowerCase(Locale.ROOT);
    }
  };
  /**
   * parse and format wrap the Numerals result in Maybe.some, so unlike DECIMAL they never return
   * Maybe.empty. RomanNumeralDocument admits only text that Numerals.fromRoman accepts.
   */
  private static NumberingScheme ROMAN = new NumberingScheme()
  {
    @Override
    public Maybe<Integer> parse(String value)
    {
      return Maybe.some(Numerals.fromRoman(value));
    }

    @Override
    public Maybe<String> format(Integer value)
    {
      return Maybe.some(Numerals.toRoman(value));
    }

    @Override
    public Document createDocument()
    {
      return new RomanNumeralDocument();
    }

    @Override
    public boolean isEditable()
    {
      return true;
    }
  };

  /**
   * Same shape as ROMAN but with column-style letters; LetterOnlyDocument limits the field to
   * ASCII letters.
   */
  private static NumberingScheme ALPHA = new NumberingScheme()
  {
    @Override
    public Maybe<Integer> parse(String value)
    {
      return Maybe.some(Numerals.fromColumnLabel(value));
    }

    @Override
    public Maybe<String> format(Integer value)
    {
      return Maybe.some(Numerals.toColumnLabel(value));
    }

    @Override
    public Document createDocument()
    {
      return new LetterOnlyDocument();
    }

    @Override
    public boolean isEditable()
    {
      return true;
    }
  };

  /**
   * These four must stay below UPPER, LOWER, ROMAN and ALPHA. Static fields initialise in textual
   * order, so withCase would otherwise capture null bases and converters.
   */
  public static final NumberingScheme UPPER_ROMAN = withCase(ROMAN, UPPER);

  public static final NumberingScheme LOWER_ROMAN = withCase(ROMAN, LOWER);

  public static final NumberingScheme UPPER_ALPHA = withCase(ALPHA, UPPER);

  public static final NumberingScheme LOWER_ALPHA = withCase(ALPHA, LOWER);

  public static final NumberingScheme DECIMAL = new NumberingScheme()
  {
    @Override
    public Maybe<Integer> parse(String value)
    {
      // Empty when NumberParser cannot read the text as an integer.
      return NumberParser.parseIntResult(value).value();
    }

    @Override
    public Maybe<String> format(Integer value)
    {
      return Maybe.some(String.valueOf(value));
    }

    @Override
    public Document createDocument()
    {
      return new NumericDocument();
    }

    @Override
    public boolean isEditable()
    {
      return true;
    }
  };

  /**
   * Picked for unordered or missing styles. It formats and parses nothing and is not editable, so
   * ListNumberField shows empty text and disables itself.
   */
  public static final NumberingScheme NONE = new NumberingScheme()
  {
    @Override
    public Maybe<Integer> parse(String value)
    {
      return Maybe.empty();
    }

    @Override
    public Maybe<String> format(Integer value)
    {
      return Maybe.empty();
    }

    @Override
    public Document createDocument()
    {
      return new PlainDocument();
    }

    @Override
    public boolean isEditable()
    {
      return false;
    }
  };

  private static NumberingScheme withCase(final NumberingScheme base,
      final Mapper<String, String> caseConverter)
  {
    return new NumberingScheme()
    {

      @Override
      public Maybe<Integer> parse(String value)
      {
        return base.parse(value);
      }

      @Override
      public Maybe<String> format(Integer value)
      {
        // Only formatted output changes case; parse hands the text to the base exactly as typed.
        return base.format(value).map(caseConverter);
      }

      @Override
      public Document createDocument()
      {
        return base.createDocument();
      }

      @Override
      public boolean isEditable()
      {
        return base.isEditable();
      }
    };
  }

}
