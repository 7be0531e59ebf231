package com.lorvoria.editlive.plugins.linkchecker;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;

import app.editor.ActionProperties;
import app.editor.UrlEncoder;
import app.editor.Mapper;
import app.editor.Predicates;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * The class is used to search through the document and update any links that point
 * to pages that do not exist.
 */
public class LinkChecker extends SafeLoadingPlugin implements EventListener
{

   //Log output
   static final Log log = LogFactory.getLog(LinkChecker.class);

   // Stores the valid and invalid links.
   private Map<String, Boolean> linkValidity = new HashMap<String, Boolean>();

   // This is the thread used to validate hyperlinks
   private Thread checkThread;

   //List of all the hyperlink entries
   HashMap<String, LinkEntry> links = new HashMap<String, LinkEntry>();

   // This set stores the links that have been ignored by the user so that
   // they can be persisted for subsequent invocations of the LinkChecker
   private HashSet<String> ignoredUrls = new HashSet<String>();

   //Boolean is to to stop the thread if the dialog is closed during checking
   boolean stopped;

   // Number of background checks that have started and not yet finished
   private final AtomicInteger runningChecks = new AtomicInteger();

   //The document
   private JTextPane editorPane;

   //The base URL which will have the hyperlink hrefs appended to it to form
   // the url to validate
   private String baseUrl;

   // The translator.
   private Translator translator;

   /**
    * This Notifier notifies its observers when link entries have been validated.
    */
   final Notifier notifier = new Notifier();
   private boolean initialized;
   /**
    * Yields true for any entry whose URL the user has edited, so anyMatch over the entries tells
    * whether anything needs writing back to the document.
    */
   static final Mapper<LinkEntry, Boolean> checkedPredicate = new Mapper<LinkEntry, Boolean>() {
      @Override
      public final Boolean apply(LinkEntry entry) {
         return entry.isEdited();
      }
   };

   /**
    * Package-private constructor with no bean; the base URL is fixed here because
    * editorInitialized, which normally sets it, needs a bean.
    */
   LinkChecker() {
      super(null, "7.2", "BrokenHyperlinkReport");
      baseUrl = "http://localhost/";
   }

   /**
    * The constructor
    *
    * @param bean
    */
   public LinkChecker(ELJBean bean) {
      super(bean, "7.2", "BrokenHyperlinkReport");
      log.debug("Loading BrokenHyperlinkReport plugin");
   }

   /**
    * Determines if a link is pointing to a valid URL
    *
    * @param address
    */
   private boolean isLinkValid(String address)
   {

      // Addresses under this path are accepted without a request; the prefix is matched
      // case-insensitively.
      if (address.toLowerCase().startsWith("/wps/wcm/myconnect")) {
         return true;
      }

      // Mail links cannot be checked with an HTTP request, so they always count as valid.
      if (address.toLowerCase().startsWith("mailto:")) {
         return true;
      }
      
      log.debug("Validating URL: " + address);

      // In-page fragments are treated as valid without looking up the anchor.
      if (address.startsWith("#"))
      {
         log.debug("URL is valid");
         return true;
      }

      try
      {
         // Relative hrefs are resolved against the document base URL before the request.
         URL url = new URL(UrlEncoder.resolveRelative(baseUrl, address));

         int responseCode = getBean().getHttpFactory().getBasicManager().headRequest(url).getResponseCode();

         // Any status below 400, including redirects, counts as valid; 4xx and 5xx count as
         // broken.
         if (responseCode < 400)
         {
            return true;
         }


      }
      catch (MalformedURLException e)
      {
         // Only a malformed URL is caught here; other exceptions from the request pass up to the
         // caller.
         log.debug("URL is invalid", e);
         return false;
      }

      return false;
   }

   /**
    * Runs on the background thread. Results are cached by URL, so a URL that appears twice or is
    * checked again is requested only once per LinkChecker.
    */
   final void validateLinks(Collection<LinkEntry> links) {
      // Step through updating the status of each of the link entries.
      for (LinkEntry link : links)
      {
         String url = link.getUrl();

         // Only do the check if there is not a validity entry for this url
         if (linkValidity.containsKey(url))
         {
            log.debug("Link already checked, not revalidating: " + url);
         }
         else
         {
            // Both valid and invalid results are cached, so a link that was broken and later fixed
            // on the server stays broken until this map is cleared.
            Boolean validityEntry = isLinkValid(url);
            linkValidity.put(url, validityEntry);
         }

         // Set the status of the link
         link.updateStatus(linkValidity.get(link.getUrl()));

         // Notify this LinkEntry as an Observable
         notifier.setChanged();
         // Observers are notified on this background thread; LinkTableModel hands the work on to
         // the Swing event thread.
         notifier.notifyObservers(link);

         // The stop flag is checked only after each link is finished, so closing the dialog waits
         // for the current request to complete.
         if (stopped) {
            checkThread = null;
            return;
         }
      }
   }

   /**
    * This method when raised, pops up the dialog and has all the links
    * ready to present to the user.
    */
   public void raiseEvent(final TextEvent event) { 
      if (event.isRaiseEventAction("BrokenHyperlinkReport"))
      {
         event.setHandled(true);

         final LinkChecker linkChecker = this;

         // The report opens only when the bean reports an enterprise licence; otherwise the event
         // is marked handled and nothing else happens.
         if (getBean().isLicensedForEnterpriseEdition(true)) {
            Document document = editorPane.getDocument();

            // Extract the links from the document
            extractLinks(document);

            // Captures the map that extractLinks has just filled, so the apply listener sees this
            // run's entries.
            final HashMap<String, LinkEntry> links = this.links;
            final JTextPane pane = editorPane;

            // Create the dialog
            final LinkTableModel tableModel = new LinkTableModel(linkChecker.tryInitialize());
            notifier.addObserver(tableModel);
            final LinkCheckerDialog dialog = new LinkCheckerDialog(
                  JOptionPane.getFrameForComponent(pane), linkChecker, tableModel);

            // Stop checking links and return the focus to the editor
            dialog.removeListener(new ActionListener() {
               public final void actionPerformed(ActionEvent e)
               {
                  linkChecker.notifier.deleteObservers();
                  pane.requestFocus();
               }
            });

            dialog.addListener(new ActionListener() {
               public final void actionPerformed(ActionEvent e)
               {
                  // Changes are written back only when at least one URL was edited and the table
                  // still has rows or pending checks.
                  if (Predicates.anyMatch(checkedPredicate, links.values()) &&
                        (tableModel.getRowCount() > 0 || tableModel.getPendingCount() > 0))
                  {
                     EventBroadcaster eventBroadcaster = linkChecker.getBean().getEventBroadcaster();

                     // 199 before the change and 233 after it make the update an undo step of
                     // its own.
                     eventBroadcaster.broadcastSimpleEvent(TextEvent.ADD_UNDO);

                     // Update the links in the document
                     linkChecker.updateLinksInDocument();

                     eventBroadcaster.broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
                  }
                  else
                  {
                     log.debug("No links were changed");
                  }
               }
            });
            
            // Checking starts before the dialog is shown, because setVisible may block if the
            // dialog is modal.
            checkLinksInBackground();

            dialog.setVisible(true);
         }
      }
   }
   
   private void checkLinksInBackground() {
      validateLinksInBackground(new HashMap<String, LinkEntry>(links));
   }
   
   /**
    * Synchronized and guarded by the initialized flag, so listener registration and action setup
    * happen only once even if this is called again.
    */
   protected synchronized void editorInitialized()
   {
      if (!initialized)
      {
         getBean().getEventBroadcaster().registerBeanEditorListener(this);
         translator = new Translator(LinkCheckerDialog.class);
         baseUrl = getBean().getBaseURL();
         editorPane = getBean().getEditorPane();

         final LinkChecker linkChecker = this;
         ActionController actionController = getBean().getActionController();
         actionController.updateAction("BrokenHyperlinkReport",
               new ActionProperties(linkChecker.getClass(), "Hyperlink_Check-16-06.png",
                     translator.getString(11)));
         LorvoriaAction action = actionController.getAction("BrokenHyperlinkReport");

         if (action != null)
         {
            // This filter is registered as an editor listener as well, so it can react to editor
            // events as they are broadcast.
            GenericEnabledFilter filter =
                  new GenericEnabledFilter(TextEvent.DESIGN_VIEW_ACTION, TextEvent.TEXT_VIEW_ACTION, true);

            action.addEnabledFilter(filter);
            linkChecker.getBean().getEventBroadcaster().registerBeanEditorListener(filter);
         }

         initialized = true;

         log.debug("initComplete for BrokenHyperlinkReport plugin");
      }
   }

   /**
    * Returns a new list on every call, so callers may change it without touching the links map.
    */
   final List<LinkEntry> tryInitialize() {
      return new ArrayList<LinkEntry>(links.values());
   }

   final void validateLink(LinkEntry link) {
      // Keyed by the original URL, but validateLinks looks up the current URL, so an edited link
      // is checked at its new address.
      validateLinksInBackground(Collections.singletonMap(link.getOriginalUrl(), link));
   }

   /**
    * A new thread is started on every call without stopping the one before, and stopped is reset
    * to false, so several checks can run at once.
    */
   private void validateLinksInBackground(final Map<String, LinkEntry> links)
   {
      // Launch a thread to interrogate these links
      stopped = false;
      runningChecks.incrementAndGet();

      Runnable validate = new Runnable()
      {
         public final void run()
         {
            try
            {
               validateLinks(links.values());
            }
            finally
            {
               // Set even when validation throws, so the shared flag always ends up true once the
               // last running check finishes.
               if (runningChecks.decrementAndGet() == 0) {
                  stopped = true;
               }
            }
         }
      };

      log.debug("Checking validity of links in the background");
      checkThread = new Thread(validate);
      checkThread.start();
   }

   /**
    * This method updates any links marked as requiring updating in the document.
    * @return the mod count
    */
   final int updateLinksInDocument()
   {
      ElementIterator elements = new ElementIterator(editorPane.getDocument());

      int modCount = 0;
      DocumentModifier modifier = getBean().getDocumentModifier();

      log.debug("Updating links in the document");

      // The first call to next places the iterator on the root element; the loop ends when current
      // returns null.
      elements.next();
      while (elements.current() != null)
      {
         // Get the element's attributes
         Element e = elements.current();
         // Get the element's attributes
         AttributeSet attributeSet = e.getAttributes();
         // Get their href attribute

         AttributeSet anchor = (AttributeSet) attributeSet.getAttribute(HTML.Tag.A);
         if (anchor != null)
         {
            String href = (String)anchor.getAttribute(HTML.Attribute.HREF);

            LinkEntry fix;
            // The lookup uses the href in the document, which matches the original URL used as the
            // map key.
            if (links.containsKey(href) && (fix = links.get(href)).isEdited())
            {
               // Change it

               log.debug("Changing " + href + " to " + fix.getUrl());

               // Copy the a tag's attribute set
               AttributeSet oldAS = (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A);
               // The existing anchor attributes, such as target or name, are copied so that only
               // the href changes.
               SimpleAttributeSet newA = new SimpleAttributeSet(oldAS);

               // Set its href
               newA.addAttribute(HTML.Attribute.HREF, fix.getUrl());

               SimpleAttributeSet newAS = new SimpleAttributeSet();
               newAS.addAttribute(HTML.Tag.A, newA);
              
               // Apply the new attributes to the element
               modifier.setElementAttributes(e, newAS, Collections.emptySet());
               // One is counted per anchor element changed, so an href that appears in several
               // places adds once for each.
               modCount++;
            }

         }

         elements.next();
      }

      if (modCount == 0) {
         log.debug("No links were changed");
      }

      return modCount;
   }

   /**
    * Extracts the links from the document and populates the links list.
    *
    * @param document
    */
   private void extractLinks(Document document)
   {
      log.debug("Extracting links from document.");
      // Clearing the map makes each report open with fresh entries; cached validity results and
      // ignored URLs are kept.
      links.clear();
      // Iterator is for hrefs
      // Base iterator
      ElementIterator elements = new ElementIterator(document);
      // Move it to the first element
      elements.next();
      // Get the elements until there is no more
      while (elements.current() != null)
      {
         // Get the element's attributes
         Element e = elements.current();
         // Get the element's attributes
         AttributeSet attributeSet = e.getAttributes();
         // Now we get anchor attributes
         AttributeSet anchor =
               (AttributeSet) attributeSet.getAttribute(HTML.Tag.A);
         // If the anchor isn't null
         if (anchor != null)
         {
            // If it contains a href
            if (anchor.isDefined(HTML.Attribute.HREF))
            {
               // Add a new link
               LinkEntry entry = new LinkEntry((String) anchor.getAttribute(HTML.Attribute.HREF));

               // Only store it if it hasn't been flagged to ignore it
               if (!ignoredUrls.contains(entry.getOriginalUrl())) {
                  // Keyed by href, so duplicate links collapse into one entry, and the last
                  // element found wins.
                  links.put(entry.getOriginalUrl(), entry);
               }
            }
         }
         // Move to the next element
         elements.next();
      }
      log.debug(links.size() + " links found in the document");
   }


   /**
    * This method stores the links that the user has ignored
    */
   final void storeIgnoredLinks() {
      for (LinkEntry link : links.values()) {
         // 3 is the ignored status
         if (link.getStatus() == 3) {
            // Ignored URLs are only ever added here, never removed, so unignoring a link in a
            // later session does not bring it back.
            ignoredUrls.add(link.getOriginalUrl());
         }
      }
      log.debug(ignoredUrls.size() + " ignored links stored");
   }

   /**
    * This class allows us to be notified when link entries are validated
    */
   final class Notifier extends Observable
   {
      private LinkChecker owner;

      Notifier()
      {
         owner = LinkChecker.this;
      }

      /**
       * Made public because Observable.setChanged is protected and LinkChecker calls it from
       * outside this class.
       */
      public final void setChanged()
      {
         super.setChanged();
      }

      public final synchronized void deleteObservers()
      {
         super.deleteObservers();
         // Deleting observers also signals the background validation loop to stop.
         owner.stopped = true;
      }
   }

}
