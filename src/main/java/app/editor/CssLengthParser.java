/*
 * Turns a font-size style value into a FontSizeLength built by CssLengths. The text is trimmed and
 * lower-cased, then matched by unit suffix, then by size keyword, then as a bare number. Any value
 * that cannot be parsed yields CssLengths.EMPTY instead of an exception.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public final class CssLengthParser
{
  private CssLengthParser()
  {
  }

  private static final Log log = LogFactory.getLog(CssLengthParser.class);

  /**
   * Null maps to EMPTY; anything else is parsed from its toString(). enableCorrection is only read
   * for bare numbers.
   */
  public static FontSizeLength parse(Object value, Thunk<Boolean> enableCorrection)
  {
    FontSizeLength result;
    if (value == null)
    {
      result = CssLengths.EMPTY;
    }
    else
    {
      result = parseString(value.toString(), enableCorrection);
    }
    return result;
  }

  /**
   * Example: " 12PT " becomes "12pt", so the pt branch parses 12 and calls CssLengths.scaled(12.0,
   * "12pt"), with the lower-cased text as the label.
   */
  private static FontSizeLength parseString(String text, Thunk<Boolean> enableCorrection)
  {
    try
    {
      String lower = text.trim().toLowerCase();
      if (lower.endsWith("pt"))
      {
        return CssLengths.scaled(Double.parseDouble(trimSuffix(lower, 2)), lower);
      }
      else if (lower.endsWith("px"))
      {
        return CssLengths.absolute(Double.parseDouble(trimSuffix(lower, 2)), lower);
      }
      else if (lower.endsWith("%"))
      {
        return CssLengths.percent(Double.parseDouble(trimSuffix(lower, 1)), lower);
      }
      else if (lower.endsWith("ex"))
      {
        return CssLengths.ofEx(Double.parseDouble(trimSuffix(lower, 2)), lower);
      }
      else if (lower.endsWith("em"))
      {
        return CssLengths.ofEm(Double.parseDouble(trimSuffix(lower, 2)), lower);
      }
      else
      {
        // Text with no known suffix is first looked up as a size keyword, and only then tried as a
        // plain number.
        FontSizeLength length = CssLengths.SIZE_KEYWORDS.get(lower);
        if (length == null)
        {
          return parseNumber(lower, enableCorrection);
        }
        else
        {
          return length;
        }
      }
    }
    catch (NumberFormatException e)
    {
      // A suffix with no usable number in front of it, such as "px" alone or "bigem", ends up
      // here.
      if (log.isDebugEnabled())
        log.debug("Invalid font size: " + text + ".  This style attribute will be ignored. ");
      return CssLengths.EMPTY;
    }
  }

  private static FontSizeLength parseNumber(String text, Thunk<Boolean> enableCorrection)
  {
    try
    {
      double value = Double.parseDouble(text);
      // The thunk is consulted only after the number parses; with correction on, "3.7" goes to
      // CssLengths.forLevel(3), otherwise to an absolute length of 3.7.
      if (enableCorrection.get().booleanValue()) return CssLengths.forLevel((int)Math.floor(value));
      return CssLengths.absolute(value, text);
    }
    catch (NumberFormatException e)
    {
      // A failure here returns EMPTY without logging.
      return CssLengths.EMPTY;
    }
  }

  /**
   * Callers pass text only after endsWith confirmed the suffix, so size never exceeds the length.
   */
  private static String trimSuffix(String text, int size)
  {
    return text.substring(0, text.length() - size);
  }

}
