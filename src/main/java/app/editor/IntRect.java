/*
 * An immutable integer rectangle. The with methods return new instances instead of changing this
 * one. It converts to and from AWT Rectangle by copying the four fields.
 */
package app.editor;

import java.awt.Rectangle;

public final class IntRect {

  private IntRect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public static IntRect of(int x, int y, int width, int height) {
    return new IntRect(x, y, width, height);
  }

  public static IntRect of(IntPoint origin, IntSize size) {
    return new IntRect(origin.getX(), origin.getY(), size.getWidth(), size.getHeight());
  }

  /**
   * Copies the fields, so later changes to the Rectangle do not affect this value.
   */
  public static IntRect fromRectangle(Rectangle r) {
    return new IntRect(r.x, r.y, r.width, r.height);
  }

  public final int getX() {
    return this.x;
  }

  public final int getY() {
    return this.y;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  /**
   * The exclusive bottom edge: with y 10 and height 5 the result is 15; a very large sum would
   * overflow int.
   */
  public final int getBottom() {
    return this.y + this.height;
  }

  public final IntPoint getOrigin() {
    return IntPoint.of(x, y);
  }

  public final IntSize getSize() {
    return IntSize.of(width, height);
  }

  public final IntRect withWidth(int newWidth) {
    return new IntRect(x, y, newWidth, height);
  }

  public final IntRect withOrigin(IntPoint newOrigin) {
    return new IntRect(newOrigin.getX(), newOrigin.getY(), width, height);
  }

  /**
   * Returns a new mutable Rectangle on each call, so callers can change it without affecting this
   * rectangle.
   */
  public final Rectangle toRectangle() {
    return new Rectangle(x, y, width, height);
  }

  @Override
  public final String toString() {
    // Gives text such as IntRect(1,2,3,4) in x, y, width, height order.
    return (new StringBuilder()).append("IntRect(").append(x).append(",").append(y).append(",").append(width).append(",").append(height).append(")").toString();
  }

  @Override
  public final boolean equals(Object other) {
    final boolean answer;
    if(other instanceof IntRect){
      IntRect otherRect = (IntRect)other;
      answer = this.x == otherRect.x && this.y == otherRect.y && this.width == otherRect.width && this.height == otherRect.height;
    }else{
      answer = false;
    }
    return answer;
  }

  private final int x;
  private final int y;
  private final int width;
  private final int height;
}
