package com.lorvoria.editlive.plugins.commenting;

/**
 * Exposes parts of the tooltip listener to the popup controller.
 */
final class TooltipHost
{
   /**
    * Gives the popup controller only hide, lookup, hit test and range manager access.
    */
   private final CommentTooltipListener tooltipManager;

   /**
    * Creates a host for the given tooltip listener.
    *
    * @param tooltipManager the tooltipManager to administer the tooltip.
    */
   public TooltipHost(CommentTooltipListener tooltipManager)
   {
      this.tooltipManager = tooltipManager;
   }

   /**
    * Hides the tooltip. This does not dispose of the tooltip panel.
    */
   public final void hideTooltip()
   {
      tooltipManager.hideTooltip();
   }

   public final CommentPanel tooltip()
   {
      return tooltipManager.getTooltip();
   }

   final boolean containsPoint(int x, int y)
   {
      return tooltipManager.isOverTooltip(x, y);
   }

   final CommentRangeManager commentManager()
   {
      return tooltipManager.getCommentManager();
   }
}
