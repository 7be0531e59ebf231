/*
 * On Sun JREs at Java 6 update 10 or later, registers a toolkit-wide listener for window events.
 * Whenever a Dialog closes, the listener removes every occurrence of that dialog from Dialog's
 * modalDialogs collection through reflection. The Field is looked up once, and every event reuses
 * it. If the lookup or the registration fails, the error is logged and no listener is left
 * installed.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Collection;

public final class ComponentInitializer {
   static final Log LOG = LogFactory.getLog(ComponentInitializer.class);

   private ComponentInitializer() {
   }

   /**
    * On matching Sun JREs, places an AWTEventListener on the Toolkit
    * which listens for window closed events and removes every closed
    * dialog from Dialog's static modalDialogs list so it no longer
    * holds a reference to the dialog.
    */
   public static void installModalDialogFix() {
      final PlatformInfo context = Platform.detect();

      if (context.vendor == Vendor.SUN) {
         if (context.javaVersion.isAtLeastJava6Update(10)) {
            try {
               final Field modalDialogsField = Dialog.class.getDeclaredField("modalDialogs");
               // Lets the later get() calls read the field regardless of Dialog's access rules;
               // this happens once, before any event arrives.
               modalDialogsField.setAccessible(true);

               final AWTEventListener eventListener = new AWTEventListener() {
                  @Override
                  public void eventDispatched(AWTEvent event) {
                     if (event.getID() == WindowEvent.WINDOW_CLOSED) {
                        final Object source = event.getSource();
                        if (source instanceof Dialog) {
                           Dialog dialog = (Dialog) source;
                           try {
                              Collection windowList = (Collection) modalDialogsField.get(dialog);

                              // The removal runs while holding the dialog's tree lock, so it
                              // cannot interleave with other code that synchronizes on that lock.
                              synchronized (dialog.getTreeLock()) {
                                 // Collection.remove drops only one occurrence per call, so the
                                 // loop repeats until it returns false, which clears duplicates as
                                 // well.
                                 while (windowList.remove(dialog)) {
                                    // really make sure we've removed all of them
                                 }
                              }
                           } catch (Throwable e) {
                              // A failure for one dialog is only logged, and the listener stays
                              // registered for later events.
                              LOG.error("Error while attempting to fix memory leak", e);
                           }
                        }
                     }
                  }
               };

               Toolkit.getDefaultToolkit().addAWTEventListener(eventListener, AWTEvent.WINDOW_EVENT_MASK);
            } catch (Throwable e) {
               LOG.error("Unable to hook Java 6 memory leak fix", e);
            }
         }
      }
   }
}
