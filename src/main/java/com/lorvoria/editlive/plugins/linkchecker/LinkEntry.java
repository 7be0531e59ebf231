package com.lorvoria.editlive.plugins.linkchecker;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Class to represent a link found in the document. Every link keeps track of its url,
 * its status and its original url. IF a link has been edited (has had its url changed
 * by the user) then the edited flag is set to true.
 * The status is 0 while pending, 1 when valid, 2 when invalid and 3 when ignored.
 */
public class LinkEntry {

   private static final Log log = LogFactory.getLog(LinkEntry.class);

   //The hypertext reference url
   private String currentUrl;

   private final String originalUrl;

   private int status;

   private boolean edited;

   private int previousStatus;

   /**
    * Creates an entry for the given url.
    */
   public LinkEntry(String url) {
      currentUrl = url;
      status = 0;
      originalUrl = url;
      edited = false;
      previousStatus = 0;
   }

   /**
    * Returns the URL
    */
   public final String getUrl() {
      return currentUrl;
   }

   /**
    * Returns the original URL - this will differ from the current url
    * if the user has edited the link.
    * @return
    */
   public final String getOriginalUrl() {
      return originalUrl;
   }

   /**
    * Sets the Url.
    */
   public final void setUrl(final String currentUrl) {
      log.debug(originalUrl + " changed to " + currentUrl);
      this.currentUrl = currentUrl;
      // Any edit resets the entry to pending and marks it edited, even if the new URL matches the
      // old one.
      this.status = 0;
      edited = true;
   }

   /**
    * Get the state of the link entry
    * @return the state
    */
   public final int getStatus() {
      return status;
   }

   /**
    * Sets whether the link is valid or not.
    */
   public final void updateStatus(boolean isValid) {
      // Make sure that this link isn't being ignored at the time the update
      // is done.
      if (status != 3) {
         status = isValid ? 1 : 2;
      }
   }

   /**
    * This method allows us to ignore broken links so that they are not
    * touched by this component.
    * @param ignore
    */
   public final void setIgnored(boolean ignore) {
      if (ignore) {
         log.debug("Link ignored: " + currentUrl);
         // The status is saved so unignoring can restore it; ignoring twice saves 3 and would
         // restore 3.
         previousStatus = status;
         status = 3;
      }
      else {
         // Unignore only happens if the link status is currently ignored
         if (status == 3) {
            log.debug("Link unignored: " + currentUrl);
            // A status restored this way is not rechecked, so it may be from before the last
            // validation.
            status = previousStatus;
         }
      }
   }

   /**
    * Determines if the link has been edited by the user
    * @return
    */
   public final boolean isEdited() {
      return edited;
   }
}
