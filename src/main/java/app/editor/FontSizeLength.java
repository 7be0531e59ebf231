/*
 * Models a font size whose value may depend on the document font size, which evaluate reads lazily
 * through a Thunk. The label is the toString text and the sole basis of equality, so lengths with
 * equal labels are equal whatever they compute.
 */
package app.editor;

public abstract class FontSizeLength
{
  private final String label;

  protected FontSizeLength(String label)
  {
    this.label = label;
  }

  public abstract double evaluate(Thunk<Double> docFontSize);

  public final String toString()
  {
    return label;
  }

  public boolean equals(Object o)
  {
    if (o instanceof FontSizeLength)
    {
      FontSizeLength other = (FontSizeLength)o;
      if (label.equals(other.label)) return true;
    }
    return false;
  }

  /**
   * Returns value without ever reading docFontSize.
   */
  public static FontSizeLength fixed(final double value, String label)
  {
    return new FontSizeLength(label)
    {
      public final double evaluate(Thunk<Double> docFontSize)
      {
        return value;
      }
    };
  }

  public static FontSizeLength scaled(final double factor, String label)
  {
    return new FontSizeLength(label)
    {
      public final double evaluate(Thunk<Double> docFontSize)
      {
        return factor * docFontSize.get();
      }
    };
  }

  /**
   * Uses the scale of the first row whose threshold exceeds the document size, falling back to the
   * last row; with ptScaleTable, 12 picks 1.16 and gives 13.92. The table must not be empty.
   */
  public static FontSizeLength table(final double[][] table, String label)
  {
    return new FontSizeLength(label)
    {
      public final double evaluate(Thunk<Double> docFontSize)
      {
        double doc = docFontSize.get();
        double scale = table[table.length - 1][1];
        for (double[] row : table)
        {
          if (doc < row[0])
          {
            scale = row[1];
            break;
          }
        }
        return doc * scale;
      }
    };
  }

  public static FontSizeLength identity(String label)
  {
    return new FontSizeLength(label)
    {
      public final double evaluate(Thunk<Double> docFontSize)
      {
        return docFontSize.get();
      }
    };
  }
}
