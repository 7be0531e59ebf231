/*
 * Shows a comment tooltip panel over commented text in the editor pane. mouseMoved, on a character
 * whose attributes hold an AttributeSet under the tag, schedules a HoverTimerTask on a daemon
 * timer. An AreaExitListener cancels that task if the pointer leaves the comment's area;
 * otherwise, after one second, the task posts work to Dispatch that resolves the comment range,
 * selects it in CommentRangeManager, builds a new CommentPanel and places it near the point. A
 * CommentPopupController shares a pressed flag: while it is set, updateTooltip keeps the current
 * tooltip and hideIfOutside does not hide it. Undo and redo rebuild a visible tooltip in place.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.data.Range;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;

import app.editor.Dispatch;
import app.editor.EditLivePane;
import app.editor.ThunkAction;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class CommentTooltipListener extends MouseAdapter implements EventListener
{
   private static final Log log = LogFactory.getLog(CommentTooltipListener.class);

   protected LorvoriaEditorPane editorPane;
   private final ViewManager viewManager;
   private final HTML.Tag tag;
   /**
    * A daemon timer, so pending hovers do not keep the JVM alive; restartHover() replaces it
    * because a cancelled java.util.Timer cannot schedule again.
    */
   private Timer timer = new Timer(true);
   protected HoverTimerTask hoverTask;
   protected Point hoverPoint;
   protected CommentPanel tooltip;
   final CommentRangeManager commentManager;
   private final UsernameResolver usernameResolver;
   private Point selectionPoint;
   private CommentPopupController popupController;
   /**
    * Passed unchanged to every CommentPanel this class builds.
    */
   private final boolean selectionOnly;

   public CommentTooltipListener(CommentRangeManager commentManager, LorvoriaEditorPane editorPane, ViewManager viewManager, HTML.Tag tag, UsernameResolver usernameResolver, boolean selectionOnly)
   {
      this.editorPane = editorPane;
      this.viewManager = viewManager;
      this.tag = tag;
      this.commentManager = commentManager;
      this.usernameResolver = usernameResolver;
      this.selectionOnly = selectionOnly;

      this.tooltip = new CommentPanel();
      // A stand-in until the first comment shows; it is not shown, so no range is taken as covered.
      this.tooltip.setVisible(false);

      // commentManager must already be assigned, because the controller's constructor fetches it
      // through TooltipHost to register its dismiss listener for setComments to detach.
      this.popupController = new CommentPopupController(this.editorPane, new TooltipHost(this));
   }

   @Override
   public void raiseEvent(TextEvent event)
   {
      int eventCode = event.getActionCommand();
      // Undo and redo change the comment attributes, so a visible tooltip's comment list may be
      // stale; it is rebuilt from the stored range and put back at its old location.
      if (eventCode == TextEvent.UNDO_ACTION || eventCode == TextEvent.REDO_ACTION)
      {
         Dispatch.runLater(new ThunkAction()
         {
            @Override
            public final void run()
            {
               if (tooltip.isVisible())
               {
                  Point tooltipLocation = tooltip.getLocation();
                  // Hiding first removes the old panel from the pane before the field points at
                  // the new one.
                  hideTooltip();
                  tooltip = createTooltip(commentManager.getStartOffset(), commentManager.getEndOffset());
                  positionTooltip(tooltipLocation);
               }
            }
         });
      }
   }

   final CommentPanel createTooltip(int tooltipStart, int tooltipEnd)
   {
      // Comments come back sorted; resolving the username may broadcast SET_USERNAME if none is
      // set yet.
      List<CommentData> comments = commentManager.getCommentsInRange(tooltipStart, tooltipEnd);
      return new CommentPanel(commentManager, comments, usernameResolver.resolveUsername(), this.popupController, selectionOnly);
   }

   /**
    * Abandons any waiting hover's delay timer and shows the tooltip for the current selection.
    */
   protected final void restartHover()
   {
      if (hoverTask != null)
      {
         hoverTask.cancel();
      }
      timer.cancel();

      timer = new Timer(true);
      updateTooltip(false, true);
   }

   protected final void showSelectionTooltip()
   {
      // Reads the hover point and keeps the current pressed state unchanged.
      updateTooltip(true, popupController.isPressed());
   }

   private synchronized void updateTooltip(boolean useHoverPoint, boolean pressed)
   {
      try
      {
         Range commentRange = resolveRange(useHoverPoint);

         // The shown tooltip already covers the new range when the stored range contains it, e.g.
         // stored 10-20 and new 12-15, so no rebuild is needed.
         boolean newTooltipNotNeeded = tooltip.isVisible() && isWithinRange(commentRange);

         if (!newTooltipNotNeeded && !popupController.isPressed())
         {
            popupController.setPressed(pressed);
            // Widens the range to the whole tag and stores it as the range setComments and
            // hideIfOutside later use.
            commentManager.selectCommentAt(commentRange.getStart(), commentRange.getEnd());

            int startTooltipSelection = commentRange.getStart();
            int endTooltipSelection = commentRange.getEnd();

            replaceTooltip(startTooltipSelection, endTooltipSelection);

            // positionTooltip adds the panel to the pane and makes it visible again at
            // selectionPoint, which resolveRange just set.
            tooltip.setVisible(false);

            positionTooltip(selectionPoint);

         }
      }
      catch (BadLocationException e)
      {
         /**
          * Ignore and do not create a tooltip.
          */
         log.debug("Unable to determine the location for the comment tooltip using the selection.", e);
      }
   }

   final void positionTooltip(Point tooltipStart)
   {
      editorPane.add(tooltip);
      ((EditLivePane) editorPane).setRevalidateListener(tooltip);
      tooltip.setSize(tooltip.getPreferredSize());

      int tx = tooltipStart.x;
      int ty = tooltipStart.y + 10;
      Rectangle edBounds = editorPane.getVisibleRect();
      int edRight = edBounds.x + edBounds.width;

      // Example: visible rect from x=0 with width 500, point x=450, tooltip width 200; 650 >= 500,
      // so tx becomes 250 and the tooltip opens left of the point.
      if (tx + tooltip.getWidth() >= edRight)
      {
         tx = Math.max(tx - tooltip.getWidth(), 0);
      }
      int edBottom = edBounds.y + edBounds.height;
      if (ty + tooltip.getHeight() >= edBottom)
      {
         // When flipped above, the bottom edge lands 10 pixels above the point, mirroring the
         // 10-pixel gap below.
         ty = Math.max(ty - tooltip.getHeight() - 20, 0);
      }
      tooltip.setLocation(tx, ty);
      tooltip.setVisible(true);
   }

   protected final Range resolveRange(boolean useHoverPoint) throws BadLocationException
   {
      Range range;
      if (useHoverPoint)
      {
         // Records the point as the anchor for positionTooltip.
         range = findRangeAt(hoverPoint);
         selectionPoint = hoverPoint;
      }
      else
      {
         Rectangle selectionRectangle;

         range = Range.range(editorPane.getSelectionStart(), editorPane.getSelectionEnd());

         // Uses the last selected character, not the end offset, and anchors at the bottom-right
         // of its caret rectangle.
         int strayNewLine = range.getEnd() - 1;
         selectionRectangle = editorPane.modelToView(strayNewLine);
         selectionPoint = new Point((int) selectionRectangle.getMaxX(), (int) selectionRectangle.getMaxY());
      }
      return range;
   }

   final Range findRangeAt(Point hoverPoint)
   {
      // A zero-width range at the pointer's offset; findTagRange widens it to the surrounding tag.
      int offset = editorPane.viewToModel(hoverPoint);
      return commentManager.findTagRange(offset, offset);
   }

   /**
    * This is here to make us hide as soon as the mouse moves off the comment image but not the tooltip.
    *
    * @param e the mouse event
    */
   private void hideIfOutside(MouseEvent e)
   {
      if (tooltip.isVisible() && !popupController.isPressed())
      {
         Rectangle tooltipBounds = getTooltipBounds();

         // area is the same Rectangle as tooltipBounds, so the enlarged bounds are what get
         // tested; e.g. a tooltip at (100,50) sized 200x80 becomes (90,40) sized 220x100.
         Rectangle area = tooltipBounds;
         tooltipBounds.x = Math.max(tooltipBounds.x - 10, 0);
         tooltipBounds.y = Math.max(tooltipBounds.y - 10, 0);
         tooltipBounds.height = tooltipBounds.height + 20;
         tooltipBounds.width = tooltipBounds.width + 20;

         // The text area of the current comment is joined to the tooltip bounds, so the pointer
         // can travel between the two without hiding it.
         Area coveredArea = buildHoverArea(commentManager.getStartOffset(), commentManager.getEndOffset());
         if (coveredArea == null)
         {
            coveredArea = new Area(area);
         }
         else
         {
            coveredArea.add(new Area(area));
         }

         if (!coveredArea.contains(e.getX(), e.getY()))
         {
            hideTooltip();
         }
      }
   }

   private boolean isWithinRange(Range range)
   {
      // True when the stored comment range contains the given range at both ends.
      return commentManager.getStartOffset() <= range.getStart() && commentManager.getEndOffset() >= range.getEnd();
   }

   final Area buildHoverArea(int tooltipStart, int tooltipEnd)
   {
      // Starts from the allocation at the first offset; when that first view already reaches the
      // comment's end, the allocation at tooltipEnd is added too.
      Area coveredArea = new Area(viewManager.getViewAllocationAt(tooltipStart));

      View view = viewManager.getViewAt(tooltipStart);

      if (view.getEndOffset() >= commentManager.getEndOffset())
      {
         coveredArea.add(new Area(viewManager.getViewAllocationAt(tooltipEnd).getBounds()));
      }

      // Adds each view's bounds while it ends at or before tooltipEnd, stepping to the view at its
      // end offset.
      while (view.getEndOffset() <= tooltipEnd)
      {
         Rectangle bounds = viewManager.getViewAllocationFor(view).getBounds();
         coveredArea.add(new Area(bounds));
         View previousView = view;
         view = viewManager.getViewAt(view.getEndOffset());
         // Stops when the next view does not start later, which is what getViewAt gives near the
         // document end; without this the loop would not terminate.
         if (view.getStartOffset() <= previousView.getStartOffset())
         {
            break;
         }
      }
      return coveredArea;
   }

   private Rectangle getTooltipBounds()
   {
      return new Rectangle(tooltip.getLocation(), tooltip.getSize());
   }

   final boolean isOverTooltip(int x, int y)
   {
      return getTooltipBounds().contains(x, y);
   }

   @Override
   public void mouseMoved(MouseEvent e)
   {
      Point mousePosition = e.getPoint();

      HTMLDocument document = (HTMLDocument) editorPane.getDocument();

      Element currentCharElement;
      currentCharElement = document.getCharacterElement(editorPane.viewToModel(mousePosition));

      // With no character element, only the hide test runs.
      if (currentCharElement == null)
      {
         hideIfOutside(e);
         return;
      }

      AttributeSet attributeSet = currentCharElement.getAttributes();

      // Hide testing comes first, so leaving the current tooltip's area hides it even when a new
      // comment is under the pointer.
      if (tooltip.isVisible())
      {
         hideIfOutside(e);
      }

      Object o = attributeSet.getAttribute(tag);
      // Each move over commented text restarts the timer, so the tooltip only appears once the
      // pointer rests for a second.
      if (o instanceof AttributeSet)
      {
         restartHover(mousePosition);
      }
   }

   /**
    * Cancels any previous hover timer and start one off for the given point.
    */
   private void restartHover(Point hoverPoint)
   {
      // Cancelling keeps at most one hover pending.
      if (hoverTask != null)
      {
         hoverTask.cancel();
      }
      this.hoverPoint = hoverPoint;
      hoverTask = new HoverTimerTask(hoverPoint);
      // Runs on the timer thread after 1000 ms, which is why run() hands its work to Dispatch.
      timer.schedule(hoverTask, 1000);
   }

   protected final void hideTooltip()
   {
      if (tooltip.isVisible())
      {
         // isVisible() false is what updateTooltip and the listeners take to mean no range is
         // shown; the panel object stays in the field.
         tooltip.setVisible(false);
         editorPane.remove(tooltip);
      }
   }

   private void replaceTooltip(int startTooltipRange, int endTooltipRange)
   {
      if (tooltip != null && tooltip.isVisible())
      {
         hideTooltip();
      }
      // Comments are read at creation, so the panel reflects the document as of this call.
      tooltip = createTooltip(startTooltipRange, endTooltipRange);
   }

   final class HoverTimerTask extends TimerTask
   {
      private AreaExitListener exitListener;
      private Area hoverArea;
      final Point anchor;

      public HoverTimerTask(Point anchor)
      {
         // Built on the constructing thread; resolveRange also overwrites hoverPoint and
         // selectionPoint as a side effect.
         hoverArea = computeHoverArea(anchor);
         this.anchor = anchor;
         this.exitListener = new AreaExitListener(hoverArea);
         // Watches the pointer while the delay runs; run() removes it once the task fires.
         editorPane.addMouseMotionListener(exitListener);
      }

      private Area computeHoverArea(Point hoverPoint)
      {
         Area selectionArea;
         try
         {
            CommentTooltipListener.this.hoverPoint = hoverPoint;
            Range range = resolveRange(true);
            selectionArea = buildHoverArea(range.getStart(), range.getEnd());
         }
         catch (BadLocationException ble)
         {
            log.debug("Could not get original selection for comment.");
            selectionArea = new Area();
         }
         return selectionArea;
      }

      @Override
      public final void run()
      {
         editorPane.removeMouseMotionListener(exitListener);
         Dispatch.runLater(new ThunkAction()
         {
            @Override
            public final void run()
            {
               CommentTooltipListener.this.hoverPoint = anchor;
               Range range = findRangeAt(anchor);
               int oldStart = editorPane.getSelectionStart();
               int oldEnd = editorPane.getSelectionEnd();
               Range commentRange = commentManager.findTagRange(oldStart, oldEnd);

               // The tooltip is skipped only for a non-empty selection whose tag range covers the
               // comment under the anchor, e.g. selection 5-9 inside a tag spanning 0-20 with the
               // hovered comment also 0-20.
               boolean hasNewSelection = oldStart != oldEnd;
               boolean selectionIsSame = commentRange.getStart() <= range.getStart() && commentRange.getEnd() >= range.getEnd();
               boolean shouldCreateNewTooltip = !(hasNewSelection && selectionIsSame);
               if (shouldCreateNewTooltip)
               {
                  showSelectionTooltip();
               }
            }
         });
      }
   }

   /**
    * A Mouse Motion Listener that constantly tests itself for whether it should still be listening.
    */
   final class AreaExitListener extends MouseMotionAdapter
   {
      private final Area area;

      public AreaExitListener(Area area)
      {
         this.area = area;
      }

      @Override
      public final void mouseMoved(MouseEvent e)
      {
         Point location = e.getPoint();
         // Leaving the area removes this listener and cancels whatever hover task the field holds
         // at that moment.
         if (!area.contains(location.x, location.y))
         {
            Dispatch.runLater(new ThunkAction()
            {
               @Override
               public final void run()
               {
                  editorPane.removeMouseMotionListener(AreaExitListener.this);
                  hoverTask.cancel();
               }
            });

         }
      }
   }

   public final void focusTooltip()
   {
      // Focus moving into the panel is not treated as a loss by the controller's focus listener,
      // so the tooltip stays up.
      tooltip.requestFocus();
   }

   protected final CommentPanel getTooltip()
   {
      return tooltip;
   }

   protected final CommentRangeManager getCommentManager()
   {
      return commentManager;
   }
}
