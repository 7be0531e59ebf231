package app.editor;

import com.lorvoria.date.DateUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.RuleSource;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.Change;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationComparator;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.View;

/**
 * A class containing common operation merging functionality
 * and helper methods.
 */
public final class OperationMerger {

   /**
    * Builds one HTML entry per operation in iteration order. An empty collection yields just
    * "<html>".
    */
   public final static String describeOperations(Collection<Operation> operations) {
      final StringBuilder sb = new StringBuilder();
      sb.append("<html>");

      final Iterator<Operation> iterator = operations.iterator();
      for (; iterator.hasNext();) {
         Operation operation = iterator.next();

         sb.append("<b>").append(operation.getAuthor()).append("</b>, ");
         sb.append(DateUtils.getReadableDate(operation.getDate())).append(":<br>");
         sb.append("&nbsp;&nbsp;-&nbsp;").append(operation.getDescription());
         // Entries are separated by <br>, with none after the last one.
         if (iterator.hasNext()) {
            sb.append("<br>");
         }
      }

      return sb.toString();
   }


   /**
    * Merges all compatible Changes in a Collection of Changes with
    * the specified base Change, placing the result into the results collection.
    * If any merge does not keep the base Change, the base Change is removed
    * from the results.
    */
   public static void mergeOperations(
      final EditorDocument document, final Change baseChange,
      boolean alterRejectedChangeDate, final Collection<Operation> operations,
      final Collection<Operation> results, final Collection<Operation> rejects
   ) throws BadLocationException {
      // Every operation must be a Change, because of the cast. baseChange itself is skipped.
      boolean foundAuthorConflict = false;
      for (Operation operation : operations) {
         Change change = (Change) operation;
         if (change != baseChange) {
            boolean fromSameAuthor = sameAuthor(baseChange, change);

            // Dates may only be altered while alterRejectedChangeDate is still true and both
            // changes share an author.
            Collection<Operation> result = change.mergeWith(
               document, baseChange, alterRejectedChangeDate && fromSameAuthor, rejects
            );

            if (!result.contains(baseChange)) {
               // The merge did not keep the base change.
               foundAuthorConflict = true;
               if (alterRejectedChangeDate && result.contains(change)) {
                  // Give the change that wasn't merged the base change's date.
                  change.setDate(baseChange.getDate());
               }
               // After the first merge that drops the base change, no later merge in this call
               // alters dates, even for the same author.
               alterRejectedChangeDate = false;
            }
            results.addAll(result);
         }
      }

      if (foundAuthorConflict) {
         // Don't include the operation being merged with if there
         // were conflicts.
         results.remove(baseChange);
      }
   }

   /**
    * Merges the operation with each operation of the set, which then holds the merge's results.
    */
   public static void mergeInto(final EditorDocument document, final Operation operation, final Collection<Operation> operations) {
      final Collection<Operation> results = new TreeSet<Operation>(OperationComparator.FORWARD);
      try {
         mergeOperations(document, (Change) operation, false, operations, results, new ArrayList<Operation>());
      } catch (BadLocationException e) {
         throw new IllegalStateException(e);
      }
      results.remove(operation);
      operations.clear();
      operations.addAll(results);
   }

   /**
    * Puts the other operations back in step with the document once a change to it has been
    * undone: each moves back by the change's length where it lies after it.
    */
   public static void restoreInto(final EditorDocument document, final Change change, final Collection<Operation> operations) {
      for (Operation operation : operations) {
         ((Change) operation).adjustForEdit(document, change);
      }
   }

   /**
    * Whether two operations can be joined into one: only the operations of one author can.
    */
   public static boolean canMerge(Operation operation, Operation otherOperation) {
      return sameAuthor(operation, otherOperation);
   }

   /**
    * Returns true if both operations have the same author.
    */
   public static boolean sameAuthor(Operation operation, Operation otherOperation) {
      // A null author on the first operation never matches, even when the other author is also
      // null.
      String author = operation.getAuthor();
      return (author != null && author.equals(otherOperation.getAuthor()));
   }

   /**
    * Removes all incompatible operations from the passed in collection
    * of operations.
    */
   public static void retainCompatible(EditorDocument document, Operation base, Collection<Operation> operations) {
      // base is always kept. Every other element must be a Change.
      for (Iterator<Operation> iterator = operations.iterator(); iterator.hasNext();) {
         final Change change = (Change) iterator.next();
         if (change != base) {
            if (change.isCompatibleWith(document, base)) {
               // LEAVE THIS ONE IN
            } else {
               iterator.remove();
            }
         }
      }
   }

   public static void runWithTrackingPaused(Component window, OperationManager operationManager, DocumentModifier modifier, final ThunkAction action) {
      
     // If the user declines, the action never runs and tracking is not paused.
     if (!confirmTrackedChange(window, operationManager)) {
        return;
     }

     // resumeTracking runs in finally, so tracking comes back even when the action throws.
     modifier.pauseTracking();
     try {
        action.run();
     } finally {
        modifier.resumeTracking();
     }
   }
   
   public static boolean confirmTrackedChange(
      Component window, OperationManager operationManager
   ) {
      // Delegates with a fixed message key.
      return confirmTrackedChangeWithMessage(window, operationManager, 1525);
   }

   public static boolean confirmTrackedChangeWithMessage(
      Component window, OperationManager operationManager, int messageKey
   ) {
      String message = ResourceStrings.getString(messageKey);
      // The user is asked only while track changes is enabled; otherwise the change goes ahead.
      // Closing the dialog counts as No.
      if (operationManager.isTrackChangesEnabled()) {
         int option = JOptionPane.showConfirmDialog(
            window,
            message,
            ResourceStrings.getString(1526),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE
         );
         
         return option == JOptionPane.YES_OPTION;
      } else {
         return true;
      }
   }
   
   /**
    * On the provided view, render a strike through if the
    * range this view is rendering is contained in a style that has the
    * strike through style for the underlying text bounded by the
    * starting and end indexes of the view.
    */
   public static void paintChangeMarker(View view, Graphics graphics, Rectangle rectangle) {
      // The view's document must be an EditorDocument whose style sheet is an RuleSource, or
      // the casts throw ClassCastException.
      final RuleSource styleSheet = (RuleSource) ((EditorDocument) view.getDocument()).getStyleSheet();
      if (styleSheet.hasStrikeThroughInRange(view.getStartOffset(), view.getEndOffset())) {
         graphics.setColor(styleSheet.getColorForRange(view.getStartOffset(), view.getEndOffset()));
         // Integer division: y=10 and height=15 give a line at 17.
         int middle = rectangle.y + rectangle.height / 2;
         graphics.drawLine(rectangle.x, middle, rectangle.x + rectangle.width, middle);
      }
   }

}
