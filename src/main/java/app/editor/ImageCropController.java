/*
 * Lets the user drag out a crop rectangle over one image in a text pane. beginCrop must run first:
 * it captures the image element, its view and bounds, and starts with a centred selection.
 * mouseMoved decides whether the pointer is over that image and sets the cursor from the handle
 * under it; press, drag and release act only while that flag is set. A press picks a drag mode and
 * snapshots the selection, and each drag rebuilds the selection from that snapshot. The view gets
 * a preview during drags and a final selection on release, and endCrop clears all of this state.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.View;

public class ImageCropController extends MouseAdapter {

  private static final Log log = LogFactory.getLog(ImageCropController.class);
  /**
   * Side length in pixels of the square corner handles, and the thickness of the edge handles.
   */
  private static final int SELECTION_SIZE = 20;

  // drag modes
  private static final int MODE_SELECT = 0;
  private static final int MODE_MOVE = 1;
  private static final int MODE_RESIZE_HORIZONTAL = 2;
  private static final int MODE_RESIZE_VERTICAL = 3;
  private static final int MODE_RESIZE_CORNER = 4;

  private JTextPane textPane;
  private Element imageElement;
  private ImageElementView imageView;
  /**
   * Set by mouseMoved; mousePressed, mouseDragged and mouseReleased do nothing while it is false.
   */
  private boolean overImage;
  private Rectangle cropRect;
  private Rectangle imageBounds;
  private int dragMode;
  /**
   * Which edges a resize moves: true moves the top or left edge, false moves the bottom or right
   * edge.
   */
  private boolean dragTop;
  private boolean dragLeft;
  private Point pressPoint;
  /**
   * Copy of the selection at the press; drags are computed from it and the press point, not from
   * the previous drag event.
   */
  private Rectangle startCropRect;
  private SizeTooltip cropOverlay;
  private ViewManager viewManager;
  private ImageManager imageManager;

  ImageCropController() {
  }

  public ImageCropController(JTextPane textPane, ViewManager viewManager, ImageManager imageManager) {
    this.textPane = textPane;
    this.viewManager = viewManager;
    this.imageManager = imageManager;
    cropOverlay = new SizeTooltip(textPane);
  }

  public final void beginCrop() {
    imageElement = imageManager.getImageElement();
    try {
      int startOffset = imageElement.getStartOffset();
      imageView = (ImageElementView) viewManager.getViewAt(startOffset);
      imageBounds = viewManager.getViewAllocationAt(startOffset).getBounds();
      cropRect = new Rectangle(imageBounds);
      // Negative growth shrinks each side by a sixth, so a 600x300 image starts with a 400x200
      // selection centred on it.
      int dx = cropRect.width / -6;
      int dy = cropRect.height / -6;
      cropRect.grow(dx, dy);
      applyCropSelection(false);
    } catch (Exception ex) {
      log.debug("Unable to hide resize handles during image crop", ex);
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (overImage) {
      pressPoint = e.getPoint();
      // A press outside every handle and outside the selection starts a new selection as an empty
      // rectangle at the press point, and imageBounds is re-read from the view's current
      // allocation.
      if (cropRect == null || !navigateCrop(hitTestHandle(pressPoint))) {
        dragMode = MODE_SELECT;
        cropRect = new Rectangle(pressPoint);
        startCropRect = new Rectangle(pressPoint);
        imageBounds = viewManager.getViewAllocationFor(imageView).getBounds();
      }
      e.consume();
    }
  }

  private boolean navigateCrop(int hitTest) {
    // The snapshot is taken before the switch, so it is refreshed even when no handle is hit.
    startCropRect = new Rectangle(cropRect);
    boolean navigated = true;
    switch (hitTest) {
      case Cursor.SW_RESIZE_CURSOR:
        setDragMode(MODE_RESIZE_CORNER, true, false);
        break;

      case Cursor.SE_RESIZE_CURSOR:
        setDragMode(MODE_RESIZE_CORNER, false, false);
        break;

      case Cursor.NW_RESIZE_CURSOR:
        setDragMode(MODE_RESIZE_CORNER, true, true);
        break;

      case Cursor.NE_RESIZE_CURSOR:
        setDragMode(MODE_RESIZE_CORNER, false, true);
        break;

      // Top and bottom edges use the horizontal-edge mode and left and right edges the
      // vertical-edge mode, matching the handle strip being dragged.
      case Cursor.N_RESIZE_CURSOR:
        setDragMode(MODE_RESIZE_HORIZONTAL, false, true);
        break;

      case Cursor.S_RESIZE_CURSOR:
        setDragMode(MODE_RESIZE_HORIZONTAL, false, false);
        break;

      case Cursor.W_RESIZE_CURSOR:
        setDragMode(MODE_RESIZE_VERTICAL, true, false);
        break;

      case Cursor.E_RESIZE_CURSOR:
        setDragMode(MODE_RESIZE_VERTICAL, false, false);
        break;

      case Cursor.MOVE_CURSOR:
        dragMode = MODE_MOVE;
        break;

      default:
        navigated = false;
        break;
    }
    return navigated;
  }

  private void setDragMode(int dragMode, boolean dragLeft, boolean dragTop) {
    this.dragMode = dragMode;
    this.dragLeft = dragLeft;
    this.dragTop = dragTop;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (overImage) {
      Point loc = e.getPoint();
      int dx, dy;
      switch (dragMode) {
        // Any unknown mode is handled as a fresh selection; taking the min and max of both points
        // lets the selection be dragged in any direction.
        default:
        case MODE_SELECT:
          int x1 = Math.min(pressPoint.x, loc.x);
          int y1 = Math.min(pressPoint.y, loc.y);
          int x2 = Math.max(pressPoint.x, loc.x);
          int y2 = Math.max(pressPoint.y, loc.y);
          setCropBounds(x1, y1, x2 - x1, y2 - y1);
          break;

        case MODE_MOVE:
          dx = loc.x - pressPoint.x;
          dy = loc.y - pressPoint.y;

          // Distances from the snapshot to each image edge clamp the move: with image
          // (0,0,400,300) and selection (50,50,100,100), a drag of dx=400 is cut to 250, placing
          // the selection at x=300.
          int leftDX = startCropRect.x - imageBounds.x;
          int topDY = startCropRect.y - imageBounds.y;
          int rightDX = imageBounds.width - startCropRect.width - leftDX;
          int bottomDY = imageBounds.height - startCropRect.height - topDY;

          dx = Math.min(dx, rightDX);
          dy = Math.min(dy, bottomDY);
          dx = Math.max(dx, -leftDX);
          dy = Math.max(dy, -topDY);
          cropRect.setLocation(startCropRect.x + dx, startCropRect.y + dy);
          break;

        case MODE_RESIZE_HORIZONTAL:
        case MODE_RESIZE_VERTICAL:
        case MODE_RESIZE_CORNER:
          dx = loc.x - pressPoint.x;
          dy = loc.y - pressPoint.y;

          if (dragMode == MODE_RESIZE_HORIZONTAL) {
            // horizontal edge: only vertical dragging possible
            dx = 0;
          } else if (dragMode == MODE_RESIZE_VERTICAL) {
            // vertical edge: only horizontal dragging possible
            dy = 0;
          }

          int x = startCropRect.x;
          int y = startCropRect.y;
          int w = startCropRect.width;
          int h = startCropRect.height;

          if (dragLeft) {
            x += dx;
            w -= dx;
          } else {
            w += dx;
          }
          if (dragTop) {
            y += dy;
            h -= dy;
          } else {
            h += dy;
          }

          // Dragging an edge past the opposite one flips the rectangle: x=100, w=50 with the left
          // edge dragged by 80 gives x=180, w=-30, which becomes x=150, w=30.
          if (w < 0) {
            x += w;
            w = -w;
          }
          if (h < 0) {
            y += h;
            h = -h;
          }
          setCropBounds(x, y, w, h);
          break;
      }
      applyCropSelection(true);
      e.consume();
    }
  }

  private void setCropBounds(int x, int y, int w, int h) {
    cropRect.setBounds(x, y, w, h);
    // The selection is clipped to the image in place.
    Rectangle2D.intersect(imageBounds, cropRect, cropRect);
    // The overlay is anchored at the moving corner, which is the far edge when x or y still equals
    // the snapshot's and the near edge otherwise; the last two values passed are offsets from the
    // press point.
    x = (cropRect.x == startCropRect.x) ? (int) cropRect.getMaxX() : cropRect.x;
    y = (cropRect.y == startCropRect.y) ? (int) cropRect.getMaxY() : cropRect.y;
    Point where = new Point(x, y);
    w = cropRect.width;
    h = cropRect.height;
    x -= pressPoint.x;
    y -= pressPoint.y;
    cropOverlay.showSize(where, w, h, x, y);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (overImage) {
      applyCropSelection(false);
      e.consume();
    }
    // The size overlay is hidden on every release, even one away from the image.
    cropOverlay.hide();
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    Point loc = e.getPoint();
    // Only the element captured by beginCrop counts as the image. Moving over anything else just
    // clears overImage. The view is found by the point: the offset of a point in the image's right
    // half is the one after the image.
    View view = viewManager.getViewAtPoint(loc);
    Element el = view.getElement();
    boolean isImage = view instanceof ImageElementView && el == imageElement;
    if (isImage) {
      imageView = (ImageElementView) view;
      int type = hitTestHandle(loc);
      textPane.setCursor(Cursor.getPredefinedCursor(type));
      overImage = true;
      e.consume();
    } else {
      overImage = false;
    }
  }

  /**
   * Returns the predefined cursor type for the crop handle under the given point.
   */
  private int hitTestHandle(Point p) {
    int hit;
    // Corners are tested before edges because the edge strips run the full length of each side and
    // overlap the corner squares; the interior gives MOVE and anything else gives CROSSHAIR.
    if (cropRect != null) {
      if (getCornerHandle(true, true).contains(p)) {
        hit = Cursor.NW_RESIZE_CURSOR;
      } else if (getCornerHandle(false, true).contains(p)) {
        hit = Cursor.NE_RESIZE_CURSOR;
      } else if (getCornerHandle(true, false).contains(p)) {
        hit = Cursor.SW_RESIZE_CURSOR;
      } else if (getCornerHandle(false, false).contains(p)) {
        hit = Cursor.SE_RESIZE_CURSOR;
      } else if (getHorizontalEdgeHandle(true).contains(p)) {
        hit = Cursor.N_RESIZE_CURSOR;
      } else if (getHorizontalEdgeHandle(false).contains(p)) {
        hit = Cursor.S_RESIZE_CURSOR;
      } else if (getVerticalEdgeHandle(true).contains(p)) {
        hit = Cursor.W_RESIZE_CURSOR;
      } else if (getVerticalEdgeHandle(false).contains(p)) {
        hit = Cursor.E_RESIZE_CURSOR;
      } else if (cropRect.contains(p)) {
        hit = Cursor.MOVE_CURSOR;
      } else {
        hit = Cursor.CROSSHAIR_CURSOR;
      }
    } else {
      hit = Cursor.CROSSHAIR_CURSOR;
    }
    return hit;
  }

  private void applyCropSelection(boolean preview) {
    // The view draws the selection from the image's corner, so it is given relative to that.
    imageView.setCropSelection(cropRect == null ? null : new Rectangle(cropRect.x - imageBounds.x, cropRect.y - imageBounds.y,
        cropRect.width, cropRect.height), preview);
    textPane.repaint(imageBounds);
  }

  public final void endCrop() {
    // Does nothing if no crop was begun or it has already ended.
    if (imageElement == null) {
      return;
    }
    // cropRect is cleared before applyCropSelection so the view receives a null selection;
    // imageBounds and imageView are cleared only afterwards because that call still uses them.
    cropRect = null;
    applyCropSelection(false);
    imageBounds = null;
    imageElement = null;
    imageView = null;
    cropOverlay.hide();
  }

  private Rectangle getCornerHandle(boolean left, boolean top) {
    int hx = getHandleCoord(left, cropRect.x, cropRect.width);
    int hy = getHandleCoord(top, cropRect.y, cropRect.height);
    return new Rectangle(hx, hy, SELECTION_SIZE, SELECTION_SIZE);
  }

  private Rectangle getHorizontalEdgeHandle(boolean top) {
    int hy = getHandleCoord(top, cropRect.y, cropRect.height);
    return new Rectangle(cropRect.x, hy, cropRect.width, SELECTION_SIZE);
  }

  private Rectangle getVerticalEdgeHandle(boolean left) {
    int hx = getHandleCoord(left, cropRect.x, cropRect.width);
    return new Rectangle(hx, cropRect.y, SELECTION_SIZE, cropRect.height);
  }

  private static int getHandleCoord(boolean top, int position, int size) {
    // Handles sit 2 pixels outside the selection: for x=100 and width 200 the left handle starts
    // at 88 and the right one at 292, each 20 wide.
    return top ? position - SELECTION_SIZE / 2 - 2 : position + size - SELECTION_SIZE / 2 + 2;
  }

  public final Element getImageElement() {
    return imageElement;
  }

  /**
   * Returns the live rectangle, which drags keep changing; endCrop sets it to null.
   */
  public final Rectangle getCropRect() {
    return cropRect;
  }

  public final Rectangle getImageBounds() {
    return imageBounds;
  }
}
