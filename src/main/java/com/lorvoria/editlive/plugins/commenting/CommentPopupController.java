package com.lorvoria.editlive.plugins.commenting;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Manages listeners on components. Shuffles documents listeners around when the document is replaced.
 * Maintains a consistent notion of which components are focused.
 */
public final class CommentPopupController
{
   /**
    * True while the user works inside the tooltip; every dismissal path resets it to false.
    */
   private boolean pressed = false;
   private final JTextPane textPane;
   private final TooltipHost host;
   private FocusListener focusListener;
   private DismissListener dismissListener;

   /**
    * Creates a controller.
    *
    * @param textPane  the text pane that the comments reside.
    * @param host the host giving access to the tooltip.
    */
   public CommentPopupController(JTextPane textPane, TooltipHost host)
   {
      this.textPane = textPane;
      this.host = host;
      this.focusListener = new FocusLossListener();
      this.dismissListener = new DismissListener();
      // One listener handles clicks, edits and document replacement, and the range manager gets it
      // so it can detach it during its own edits.
      this.textPane.addMouseListener(dismissListener);
      this.textPane.getDocument().addDocumentListener(dismissListener);
      this.textPane.addPropertyChangeListener(dismissListener);
      this.host.commentManager().setDocumentListener(dismissListener);
   }

   public final void setPressed(boolean pressed)
   {
      this.pressed = pressed;
   }

   /**
    * Tracks whether the tooltip cannot be hidden because a form is being used and there is a mouse trapped in the
    * tooltip.
    *
    * @return true implies the new comment creator is active.
    */
   public final boolean isPressed()
   {
      return pressed;
   }

   public final void addFocusListenerTo(Component[] components)
   {
      for (Component component : components)
      {
         component.addFocusListener(focusListener);
      }
   }

   /**
    * Hides the tooltip when the document changes or the mouse is pressed outside the tooltip, and moves its document
    * listener over when the document is replaced.
    */
   final class DismissListener extends MouseAdapter implements PropertyChangeListener, DocumentListener
   {
      private CommentPopupController owner;

      DismissListener()
      {
         owner = CommentPopupController.this;
      }

      @Override
      public final void propertyChange(PropertyChangeEvent evt)
      {
         // When the pane's document is replaced, the listener moves to the new one so edits there
         // still hide the tooltip.
         if ("document".equalsIgnoreCase(evt.getPropertyName()))
         {
            Document oldDocument = (Document) evt.getOldValue();
            oldDocument.removeDocumentListener(this);
            owner.textPane.getDocument().addDocumentListener(this);
         }
      }

      @Override
      public final void changedUpdate(DocumentEvent e)
      {
         if (owner.host.tooltip().isVisible())
         {
            pressed = false;
            owner.host.hideTooltip();
         }
      }

      @Override
      public final void insertUpdate(DocumentEvent e)
      {
         if (owner.host.tooltip().isVisible())
         {
            pressed = false;
            owner.host.hideTooltip();
         }
      }

      @Override
      public final void removeUpdate(DocumentEvent e)
      {
         if (owner.host.tooltip().isVisible())
         {
            pressed = false;
            owner.host.hideTooltip();
         }
      }

      @Override
      public final void mousePressed(MouseEvent e)
      {
         // Clicks inside the tooltip's bounds leave it open.
         if (owner.host.tooltip().isVisible() && !owner.host.containsPoint(e.getX(), e.getY()))
         {
            if (owner.host.tooltip().isVisible())
            {
               pressed = false;
               owner.host.hideTooltip();
            }
         }
      }
   }

   /**
    * Dismisses the popup. This is in charge of hiding the tooltip.
    */
   final class FocusLossListener implements FocusListener
   {
      private CommentPopupController owner;

      FocusLossListener()
      {
         owner = CommentPopupController.this;
      }

      @Override
      public final void focusGained(FocusEvent e)
      {
      }

      @Override
      public final void focusLost(FocusEvent e)
      {
         Component oppositeComponent = e.getOppositeComponent();
         // Focus moving into the tooltip or back to the text pane keeps it open; elsewhere it
         // hides.
         if (owner.host.tooltip().containsComponent(oppositeComponent) ||
             owner.textPane.equals(oppositeComponent))
         {
            // focus moved within the tooltip or to the text pane; keep the tooltip.
         }
         else if (owner.host.tooltip().isVisible())
         {
            CommentPopupController.this.pressed = false;
            owner.host.hideTooltip();
         }
      }
   }

   /**
    * Tracks whether the tooltip cannot be hidden because a form is being used and there is a mouse trapped in the
    * tooltip.
    */
   final class PressTracker extends MouseAdapter
   {
      private CommentPopupController owner;

      PressTracker()
      {
         owner = CommentPopupController.this;
      }

      @Override
      public final void mousePressed(MouseEvent e)
      {
         // Marks the tooltip as in use so hover and mouse-out no longer hide or replace it.
         pressed = true;
      }
   }

   /**
    * Swaps the close and delete icons when the mouse is over the icon.
    */
	final class IconHoverListener extends MouseAdapter
	{
		private CommentPopupController owner;

		IconHoverListener()
		{
			owner = CommentPopupController.this;
		}

		@Override
		public final void mouseEntered(MouseEvent e)
		{
			((JLabel) e.getSource()).setIcon(CommentPanel.DELETE_PRESSED_ICON);
		}

		@Override
		public final void mouseExited(MouseEvent e)
		{
			((JLabel) e.getSource()).setIcon(CommentPanel.DELETE_ICON);
		}

      @Override
      public final void mousePressed(MouseEvent e)
      {
         if (owner.host.tooltip().isVisible())
         {
            pressed = false;
            owner.host.hideTooltip();
         }
      }
   }
}
