/*
 * Image-picking panel for an image dialog: it shows an HTML page in an editor pane, with Back,
 * Forward and Home buttons, and when the user activates a link to an image it writes that URL into
 * the dialog's src field instead of navigating. A link counts as an image first by its path
 * extension, then by fetching it and checking its Content-Type. Other links load in the pane on
 * the dispatch thread, which updates the backStack and forwardStack that the navigation classes
 * share.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.http.manager.HttpManager;
import com.lorvoria.editlive.java2.editor.Editor;

import app.editor.BackgroundRunner;
import app.editor.CachedHttpManager;
import app.editor.ComponentFactory;
import app.editor.Dispatch;
import app.editor.UrlEncoder;
import app.editor.HttpCacheManager;
import app.editor.LazyUrlIcon;
import app.editor.ResourceStrings;
import app.editor.SafeExecution;
import app.editor.TextUtils;
import app.editor.ThunkAction;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

public class ImageBrowser implements ImageDialogComponent, PropertyChangeListener, HyperlinkListener {

  static final Log log = LogFactory.getLog(ImageBrowser.class);
  /**
   * These are matched case-insensitively against the URL path only, so a query or fragment never
   * affects the test; a match selects the link with no request, and BrowserPane.setPage refuses to
   * load it.
   */
  private static final String[] IMAGE_EXTENSIONS = new String[]{
  ".jpg", ".jpeg", ".gif", ".png", ".tiff"};
  BrowserPane browserPane;
  URL homeUrl;
  private boolean forceAbsolute;
  private ImageDialog imageDialog;
  private final JPanel container = new JPanel();
  /**
   * Base URL of the editor document; it is used to resolve href and imageURL and as the root for
   * relative image URLs, and makeRelativeUrl may append a slash to it.
   */
  private String baseUrlString = "";
  JButton backButton, forwardButton;
  /**
   * Each navigation path enables a button when it pushes onto that button's stack and disables it
   * when the stack is emptied or cleared.
   */
  final java.util.Stack<URL> backStack = new java.util.Stack<URL>();
  final java.util.Stack<URL> forwardStack = new java.util.Stack<URL>();
  private final JLabel titleLabel = ComponentFactory.newLabel();
  private Map<String, String> attributes;
  /**
   * getHeader takes no URL, so each header read reflects whichever get ran last on this manager.
   */
  private HttpCacheManager connectionManager;

  /**
   * args[0] must be the EditorController and args[1] the attribute map; all setup after the pane
   * is created sits in one try, so a missing href, a non-HTML document or a malformed URL is
   * logged and leaves the panel unbuilt.
   */
  public ImageBrowser(Object[] args) {
    connectionManager = new CachedHttpManager();
    final EditorController controller = (EditorController) args[0];
    attributes = (Map<String, String>) args[1];

    browserPane = new BrowserPane();
    browserPane.addPropertyChangeListener(this);

    try {
      String url = attributes.get("href");

      Object docObj = controller.getEditor().getEditorPane().getDocument();

      baseUrlString = ((HTMLDocument) docObj).getBase().toExternalForm();

      String homeUrlString = UrlEncoder.resolveRelative(baseUrlString, url);

      Object forceAbsoluteValue = attributes.get("forceAbsolute");
      // Only the string true, in any case, turns on absolute output.
      if(forceAbsoluteValue != null && "true".equalsIgnoreCase((String) forceAbsoluteValue)) {
        forceAbsolute = true;
      }

      homeUrl = new URL(homeUrlString);

      browserPane.addHyperlinkListener(this);
      browserPane.setEditable(false);

      // The home page load is handed to BackgroundRunner rather than run inline; a setPage failure
      // there is logged with the initialisation message.
      BackgroundRunner.startThread(SafeExecution.guardAction(new ThunkAction() {
        @Override
        public void run() {
          try {
            browserPane.setPage(homeUrl);
          }
          catch(Exception ex) {
            logInitError(ex);
          }
        }
      }));

      final JScrollPane scrollPane = new JScrollPane(browserPane);

      JPanel buttonBox = new JPanel();
      buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.LINE_AXIS));

      final JButton homeBtn = ComponentFactory.newButton("Home");
      homeBtn.addActionListener(new HomeButtonListener(this));

      backButton = ComponentFactory.newButton("Back");
      backButton.addActionListener(new BackButtonListener(this));
      backButton.setEnabled(false);

      forwardButton = ComponentFactory.newButton("Forward");
      forwardButton.addActionListener(new ForwardButtonListener(this));
      forwardButton.setEnabled(false);

      buttonBox.add(backButton);
      buttonBox.add(forwardButton);
      buttonBox.add(homeBtn);
      // A zero minimum size lets BoxLayout shrink the title label, so a long page title does not
      // hold the row wide.
      titleLabel.setMinimumSize(new Dimension(0, 0));
      buttonBox.add(titleLabel);

      buttonBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      scrollPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);

      BoxLayout boxLayout = new BoxLayout(container, BoxLayout.Y_AXIS);
      container.setLayout(boxLayout);
      container.add(buttonBox);
      container.add(scrollPane);
    }
    catch(Exception ex) {
      logInitError(ex);
    }
  }

  private static void logInitError(Exception ex) {
    log.error("Unable to initialise image browser.", ex);
  }

  ImageBrowser() {
  }

  @Override
  public void setImageDialog(ImageDialog imageDialog) {
    this.imageDialog = imageDialog;
  }

  @Override
  public Map<String, ?> getAttributeMap(Map<String, ?> initialMap) {
    //Nothing additional to add.
    return initialMap;
  }

  @Override
  public String getButtonText() {
    return attributes.containsKey("name")?attributes.get("name"):ResourceStrings.getString(1232);
  }

  /**
   * Falls back to the bundled icon when imageURL is absent or resolving it throws; imageURL is
   * resolved against the same base as href.
   */
  @Override
  public ImageIcon getButtonImage() {
    try {
      if(attributes.containsKey("imageURL")) {
        String relIconUrl = attributes.get("imageURL");
        String absoluteIconUrl = UrlEncoder.resolveRelative(baseUrlString, relIconUrl);
        URL iconUrl = new URL(absoluteIconUrl);
        return LazyUrlIcon.create(iconUrl);
      }
    }
    catch(Exception ex) {
      log.error("Unable to download image specified for Image Browser icon", ex);
    }

    return new ImageIcon(Editor.class.getResource("images/image_browser_32.png"));
  }

  @Override
  public JComponent getJComponent() {
    return container;
  }

  @Override
  public void cleanUp() {
  }

  /**
   * Reacts only to clicks, not to hover. A link is selected as an image by extension or by an
   * image Content-Type; otherwise, or if the check throws, the pane navigates to it on the
   * dispatch thread.
   */
  @Override
  public void hyperlinkUpdate(HyperlinkEvent event) {
    if(event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
      return;
    }
    final URL url = event.getURL();
    if(url == null) {
      return;
    }
    String urlPath = url.getPath();
    for(String extension : IMAGE_EXTENSIONS) {
      if(urlPath.toLowerCase().endsWith(extension.toLowerCase())) {
        applySelectedUrl(url);
        return;
      }
    }

    try {
      HttpResponse urlConnection = connectionManager.get(url);
      InputStream in = urlConnection.getInputStream();
      String contentType = connectionManager.getHeader(HttpManager.CONTENT_TYPE);
      // Only the header is needed, so the body is closed unread; a null Content-Type makes the
      // next call throw, which falls through to plain navigation.
      in.close();

      //attempt the link
      final boolean setImageIfMimeTypeIsImage = setLinkImageIfMimeTypeIsImage(contentType, url);

      if(setImageIfMimeTypeIsImage) {
        return;
      }
    }
    catch(Exception ex) {
      log.debug("Unable to open URL while browsing images.", ex);
    }

    Dispatch.runLater(new ThunkAction() {
      @Override
      public void run() {
        try {
          URL oldURL = browserPane.getPage();
          browserPane.setPage(url);
          // sameFile ignores the fragment, so following an in-page anchor does not grow backStack;
          // a real move clears forward history.
          if(!oldURL.sameFile(url)) {
            backStack.push(oldURL);
            backButton.setEnabled(true);
            forwardStack.clear();
            forwardButton.setEnabled(false);
          }
        }
        catch(Exception ex) {
          log.debug("Unable to open URL while browsing images.", ex);
        }
      }
    });
  }

    /**
     * Tests by prefix, so image/png selects the link and text/html does not; mimeType must be
     * non-null.
     */
    protected boolean setLinkImageIfMimeTypeIsImage(final String mimeType, final URL url) {
        if (mimeType.startsWith("image")) {
            applySelectedUrl(url);
            return true;
        }
        else {
            return false;
        }
    }

  final class BrowserPane extends JEditorPane {

    private final Map<Object, Object> headers = new HashMap<Object, Object>();

    BrowserPane() {
      super();
    }

    /**
     * Image paths return before super.setPage, so the pane never switches to a bare image;
     * otherwise the headers that getStream stored during the load are copied onto the new
     * document.
     */
    @Override
    public final void setPage(URL url) throws IOException {
      if(url != null) {
        String urlPath = url.getPath();
        for(String extension : IMAGE_EXTENSIONS) {
          if(urlPath.toLowerCase().endsWith(extension.toLowerCase())) {
            //Image URLs are not loaded into the pane
            return;
          }
        }

      }
      super.setPage(url);
      Document d = getDocument();
      for(Map.Entry<Object, Object> entry : headers.entrySet()) {
        d.putProperty(entry.getKey(), entry.getValue());
      }
    }

    @Override
    protected final InputStream getStream(URL page) throws IOException {
      log.debug("using a http manager to get the stream");
      HttpResponse urlConnection = connectionManager.get(page);
      InputStream in = urlConnection.getInputStream();
      String contentType = getPageContentType();
      setContentType(contentType);
      headers.put("content-type", contentType);
      headers.put("stream", page);

      final String encoding = connectionManager.getHeader(HttpManager.CONTENT_ENCODING);
      if(encoding != null) {
        headers.put("content-encoding", encoding);
      }


      return in;
    }
  }

  /**
   * Defaults to text/html when the last response had no Content-Type, so pages without that header
   * still render as HTML.
   */
  public String getPageContentType() {
    String contentType = connectionManager.getHeader(HttpManager.CONTENT_TYPE);
    if(contentType == null) {
      contentType = "text/html";
    }
    return contentType;
  }

  /**
   * Requires setImageDialog to have been called first.
   */
  private void applySelectedUrl(URL url) {
    if(forceAbsolute) {
      log.debug("Absolute URL selected: " + url.toExternalForm());
      imageDialog.setSrcFieldText(url.toExternalForm());
    }
    else{
      imageDialog.setSrcFieldText(makeRelativeUrl(url));
    }
  }

  /**
   * Relativises only when protocol, host and port match; e.g. base path /a/b/ and URL path
   * /a/c/x.png share /a/, so commonLength is 3, the remainder b/ has one slash, and the result is
   * ../c/x.png.
   */
  private String makeRelativeUrl(URL url) {
    URL baseUrl;
    try {
      if(!baseUrlString.endsWith("/")) {
        // This changes the field itself, so later getButtonImage calls resolve against the
        // slash-ended base.
        baseUrlString += '/';
      }
      baseUrl = new URL(baseUrlString);
    }
    catch(Exception ex) {
      log.debug("Unable to create BASE url for comparison", ex);
      return url.toExternalForm();
    }


    String urlAsString;
    // getPort is -1 when no port is written, so a URL with an explicit :80 and one without count
    // as different and give an absolute result.
    if(
    url.getProtocol().equalsIgnoreCase(baseUrl.getProtocol()) &&
    url.getHost().equalsIgnoreCase(baseUrl.getHost()) &&
    url.getPort() == baseUrl.getPort()
    ) { //Only relativise when protocol, host and port match
      String urlPath = url.getPath();
      String homePath = baseUrl.getPath();
      int commonPrefixLength = TextUtils.commonPrefixLength(urlPath, homePath);
      // Cuts the shared prefix back to just after its last slash so a partly shared segment name
      // is not split; if nothing is shared, lastIndexOf gets -1 and commonLength is 0.
      int commonLength = urlPath.lastIndexOf('/', commonPrefixLength - 1) + 1;

      String homePathRemaining = homePath.substring(commonLength);
      int sepCount = TextUtils.countOccurrences(homePathRemaining, "/");
      StringBuilder relativeUrl = new StringBuilder();
      for(int k = 0; k < sepCount; k++) {
        relativeUrl.append("../");
      }
      relativeUrl.append(urlPath.substring(commonLength));

      log.debug("Combined '" + homePath + "' and '" + urlPath + "' to get: '" + relativeUrl + '\'');

      urlAsString = relativeUrl.toString();
    }
    else{
      urlAsString = url.toExternalForm();
    }
    return urlAsString;
  }

  /**
   * JEditorPane fires page after each load; the label then shows resource string 1231 followed by
   * the title, or goes blank when the page has none.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if("page".equals(evt.getPropertyName())) {
      if(browserPane.getDocument().getProperty(Document.TitleProperty) == null) {
        titleLabel.setText("");
      } else {
        titleLabel.setText(" " + ResourceStrings.getString(1231) + browserPane.getDocument().getProperty(Document.TitleProperty).toString());
      }
    }
  }
}
