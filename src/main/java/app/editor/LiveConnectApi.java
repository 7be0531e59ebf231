package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.TextEvent;

/**
 * The script-facing API. Every call goes through one dispatcher, so calls are serialised and
 * checked against the applet's initialisation state.
 */
public final class LiveConnectApi {

    private final LiveConnectDispatcher liveConnect = new LiveConnectDispatcher();
    private final EditorApplet applet;
    private final ValueCall<String> bodyGetter = new GetBodyCall();
    private final ValueCall<String> documentGetter = new GetDocumentCall();
    private final TypedCall<String> insertHtmlCall = new InsertHtmlAtCursorCall();
    private final TypedCall<String> switchModeCall = new SwitchModeCall();
    private final LiveConnectCall<Boolean, String> hyperlinkCall = new GetHyperlinkAtCursorCall();
    private final ValueCall<Boolean> isDirtyGetter = new IsDirtyCall();
    private final TypedCall<Boolean> isDirtySetter = new SetIsDirtyCall();
    private final ValueCall<String> completeStylesGetter = new GetCompleteStylesCall();
    private final ValueCall<String> selectedTextGetter = new GetSelectedTextCall();
    private final TypedCall<String> setDocumentCall = new SetDocumentCall();
    /**
     * The encoded setters reuse separate instances of the plain calls, wrapped so that their input
     * is transcoded first.
     */
    private final TypedCall<String> setDocumentEncodedCall = EncodedStringCall.create(new SetDocumentCall());
    private final VoidCall uploadImagesCall = new UploadImagesCall();
    private final TypedCall<String> setBodyCall = new SetBodyCall();
    private final TypedCall<String> setBodyEncodedCall = EncodedStringCall.create(new SetBodyCall());
    private final VoidCall clearUndosCall = new ClearUndosCall();
    private final TypedCall<String> performCustomActionCall = new PerformCustomActionCall();
    private final VoidCall triggerCrashScreenCall = new TriggerCrashScreenCall();

    /**
     * Initialise the LiveConnect "API" to the current editor.
     *
     * @param editorApplet The current editor.
     */
    public LiveConnectApi(EditorApplet editorApplet) {
        this.applet = editorApplet;
    }

    private <A, B> B invoke(LiveConnectCall<A, B> call, A arg) {
        return liveConnect.invoke(applet, call, arg);
    }

    /**
     * For calls that take no argument, Unit.INSTANCE is passed, which also tells the dispatcher's
     * log to say "no argument".
     */
    private <T> T invokeNoArg(LiveConnectCall<Unit, T> noArgCall) {
        return invoke(noArgCall, Unit.INSTANCE);
    }

    /**
     * API: switch into the specified mode.
     *
     * @param modeName The mode name.
     */
    public void switchMode(final String modeName) {
        invoke(switchModeCall, modeName);
    }

    /**
     * API: Insert an HTML fragment at the cursor.
     *
     * @param html The html to insert.
     */
    public void insertHtmlAtCursor(final String html) {
        invoke(insertHtmlCall, html);
    }

    /**
     * API: set the Document.
     *
     * @param document The encoded document.
     */
    public void setDocumentEncoded(String document) {
        invoke(setDocumentEncodedCall, document);
    }

    /**
     * API: get the Document.
     *
     * @return The document.
     */
    public String getDocument() {
        // Throws IllegalStateException if the applet is not initialised.
        return invokeNoArg(documentGetter);
    }

    /**
     * API: set the body text.
     *
     * @param body The encoded body text.
     */
    public void setBodyEncoded(String body) {
        invoke(setBodyEncodedCall, body);
    }

    public void triggerCrashScreen() {
        invokeNoArg(triggerCrashScreenCall);
    }


    /**
     * API: get the body text.
     *
     * @return The body text.
     */
    public String getBody() {
        // Throws IllegalStateException if the applet is not initialised.
        return invokeNoArg(bodyGetter);
    }

    /**
     * API: get the hyperlink at the cursor.
     *
     * @return The hyperlink.
     */
    public String getHyperlinkAtCursor(boolean resolveUrl) {
        return invoke(hyperlinkCall, resolveUrl);
    }

    /**
     * API: returns a boolean indicating whether or not the editor has been modified.
     *
     * @return true or false
     */
    public boolean isDirty() {
        return invokeNoArg(isDirtyGetter);
    }

    /**
     * API: Sets whether the editor has been modified.
     *
     * @param isDirty whether the editor has been modified.
     */
    public void setIsDirty(boolean isDirty) {
        invoke(isDirtySetter, isDirty);
    }

    /**
     * API: Returns a stylesheet of the editor's styles.
     *
     * @return the stylesheet.
     */
    public String getCompleteStyles() {
        return invokeNoArg(completeStylesGetter);
    }

    /**
     * API: Returns the text contained in the selection
     *
     * @return the selected text.
     */
    public String getSelectedText() {
        return invokeNoArg(selectedTextGetter);
    }

    /**
     * Old API: set the Document.
     *
     * @param documentText The document text.
     */
    public void setDocument(String documentText) {
        // Throws IllegalStateException if the applet is not initialised; the same holds for
        // setBody and the encoded setters.
        invoke(setDocumentCall, documentText);
    }

    /**
     * Old API: upload images.
     *
     */
    public void uploadImages() {
        invokeNoArg(uploadImagesCall);
    }

    /**
     * Old API: set the body text.
     *
     * @param text The body text.
     */
    public void setBody(String text) {
        invoke(setBodyCall, text);
    }

    public void clearUndos() {
        invokeNoArg(clearUndosCall);
    }

    /**
     * Reads the flag directly without going through the dispatcher.
     */
    public boolean isEditorInitialized() {
        return applet.isInitialised();
    }

    public void performCustomAction(String actionName) {
        invoke(performCustomActionCall, actionName);
    }

    public void setBrowserMode() {
        broadcastMode("browserMode", TextEvent.BROWSER_MODE);
    }

    public void setWindowMode() {
        broadcastMode("windowMode", TextEvent.WINDOW_MODE);
    }


    /**
     * Broadcasts a simple event with the given id, using a one-off call that does nothing before
     * the editor is initialised.
     */
    private void broadcastMode(final String name, final int eventId) {
        invokeNoArg(new VoidCall(name) {
            @Override
            public void onActive(EditorApplet editorApplet) {
                applet.getEventBroadcaster().broadcastSimpleEvent(eventId);
            }

            @Override
            public void onInactive(EditorApplet editorApplet) {
            }
        });
    }

}
