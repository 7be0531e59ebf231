package com.lorvoria.editlive.java2.editor;

import app.editor.HtmlConverter;
import app.editor.ThunkAction;

import java.net.URL;

final class DocumentLoadTask extends ThunkAction {

  private Editor.TaskContext owner; 
  private String styleText;
  private URL baseUrl;

  DocumentLoadTask(final Editor.TaskContext owner, final String styleText, final URL baseUrl) {
    this.owner = owner;
    this.styleText = styleText;
    this.baseUrl = baseUrl;
  }

  @Override
  public final void run() {
    //Set the text into the document
    owner.editor.setDocumentText(styleText);

    // Shows progress in the status bar while the document styles and base are set up.
    owner.editor.getStatusBar().setMessage("Document Parser");

    //load the document's style rules unless the configuration overrides them
    if (owner.styleSource != null) {
        // A style node in the configuration takes precedence over the document's own style rules.
        if (owner.editor.controller.getConfig().getNode("document.html.head.style") == null) {
            owner.editor.document.getStyleSheet().addRule(HtmlConverter.extractStyleContent(owner.styleSource));
        }
        else {
          Editor.log.debug("Not loading document styles, configuration file has overriding styles set");
        }
    }

    owner.editor.document.addUndoableEditListener(owner.editor);

    //set base URL if not defined in the document
    if(!styleText.contains("<base")){
      owner.editor.document.setBase(baseUrl);
    }
    // baseUrl must not be null, since toExternalForm is called without a check.
    owner.editor.controller.setBaseUrl(baseUrl.toExternalForm(), owner.editor.controller.getCodeBase());

    // install the document into the text pane.
    Editor.log.debug("Setting document on JTextPane");
    // Installation comes last, after the listener, styles and base are set on the document.
    owner.editor.installDocument(owner.editor.document);
  }
}
