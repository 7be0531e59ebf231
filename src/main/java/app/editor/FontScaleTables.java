package app.editor;

public final class FontScaleTables
{
  /**
   * Rows of {threshold, scale} for FontSizeLength.table. Thresholds ascend and end with MAX_VALUE, so
   * every finite size matches some row.
   */
  public static final double[][] ptScaleTable =
    {
      {10, 1.10d},
      {12, 1.20d},
      {15, 1.16d},
      {17, 1.10d},
      {18, 1.23d},
      {20, 1.30d},
      {21, 1.35d},
      {26, 1.30d},
      {28, 1.38d},
      {31, 1.41d},
      {32, 1.48d},
      {Double.MAX_VALUE, 1.50d}
    };
  static final double[][] sizeScaleTable =
    {
      {11, 0.86d},
      {13, 0.81d},
      {15, 0.76d},
      {17, 0.81d},
      {21, 0.84d},
      {24, 0.77d},
      {25, 0.78d},
      {40, 0.74d},
      {50, 0.70d},
      {Double.MAX_VALUE, 0.66d}
    };

}
