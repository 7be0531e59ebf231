/*
 * Forwards selected editor events to page JavaScript. raiseEvent maps each handled action command
 * to a call on jsEngine. The function names come either from fields set at construction, from
 * fixed names in the switch, or from the event itself. The optional stateSink names a function
 * that receives the new EditorMode when the view switches, and commands not listed in the switch
 * are ignored.
 */
package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.mode.EditorMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsEventBridge implements EventListener {
  /**
   * Maps Boolean.TRUE to "forwards" and Boolean.FALSE to "backwards" for focus-transfer events; it
   * is filled in the static block at the end.
   */
  private static final Map<Boolean, String> DIRECTION_NAMES;
  private final JsInvoker jsEngine;
  private final String notesFunction;
  private final String rtfFunction;
  private final String pickerFunction;
  private final String inputFunction;
  private final Maybe<String> stateSink;
  /**
   * Field initializers run before the constructor body, which is safe here because the listener
   * only captures the mode and reaches jsEngine when accept is called.
   */
  private final Sink<String> designModeListener = createModeListener(EditorMode.DESIGN);
  private final Sink<String> codeModeListener = createModeListener(EditorMode.CODE);

  private Sink<String> createModeListener(final EditorMode mode) {
    return new Sink() {
      public final void accept(Object modeFn) {
        final String fn = (String) modeFn;
        invokeFunction(fn, Collections.singletonList(mode));
      }
    };
  }

  public JsEventBridge(JsInvoker jsEngine, String notesFunction, String rtfFunction, String pickerFunction,
                       String inputFunction, Maybe<String> stateSink) {
    this.jsEngine = jsEngine;
    this.notesFunction = notesFunction;
    this.rtfFunction = rtfFunction;
    this.pickerFunction = pickerFunction;
    this.inputFunction = inputFunction;
    this.stateSink = stateSink;
  }

  /**
   * extraObject is read once up front and used by the print, JavaScript-call and focus cases.
   */
  public final void raiseEvent(TextEvent event) {
    final Object extraObject = event.getExtraObject();
    switch (event.getActionCommand()) {
      case TextEvent.DESIGN_VIEW_ACTION:
        // Without a state function name, the mode change is not reported to the page.
        stateSink.ifPresent(designModeListener);
        break;
      case TextEvent.TEXT_VIEW_ACTION:
        stateSink.ifPresent(codeModeListener);
        break;
      case TextEvent.CUSTOM_ACTION:
        // Custom actions other than RAISE_EVENT fall through to break without being handled.
        if (event.getExtraInt() == TextEvent.CustomAction.RAISE_EVENT) {
          final String functionName = event.getExtraString();
          if (functionName == null)
            throw new RuntimeException("Raising TextEvent to JavaScript. TextEvent has no 'extra string', " +
                                       "so I don't know what function to call.");
          List parameters = new ArrayList();
          String fname = functionName;
          // parameters are appended to the function name behind delimiters; split them off from the end
          while (fname.contains("##ephoxdelim##")) {
            final int k = fname.lastIndexOf("##ephoxdelim##");
            // 14 is the length of "##ephoxdelim##". For example, "f##ephoxdelim##a##ephoxdelim##b"
            // gives the name "f" and the parameters ["a", "b"].
            final int j = fname.lastIndexOf("##ephoxdelim##") + 14;
            parameters.add(0, fname.substring(j));
            fname = fname.substring(0, k);
          }
          // The name is cut at the first colon after the split, for example "doIt:x" becomes
          // "doIt"; a colon at index 0 is kept, and colons inside split-off parameters stay
          // untouched.
          if (fname.indexOf(':') > 0) fname = fname.substring(0, fname.indexOf(':'));
          invokeFunction(fname, parameters);
          // Only this branch marks the event handled; the other cases leave the flag as it was.
          event.setHandled(true);
        }
        break;
      case TextEvent.PRINT_ACTION:
        // The event's extra object is the only argument passed to inputFunction.
        invokeFunction(inputFunction, Collections.singletonList(extraObject));
        break;
      case TextEvent.IWWCM_IMAGE_DIALOG:
        // The dialog cases call fixed page functions, passing either rtfFunction or notesFunction
        // as the single argument.
        invokeRtfFunction("lorvoria_performInsertImgIntoRTF");
        break;
      case TextEvent.IWWCM_HYPERLINK_DIALOG:
        invokeRtfFunction("lorvoria_performInsertLinkIntoRTF");
        break;
      case TextEvent.IWWCM_DOMINO_IMAGE:
        invokeNotesFunction("InsertNotesImage");
        break;
      case TextEvent.IWWCM_DOMINO_HYPERLINK:
        invokeNotesFunction("InsertNotesHyperlink");
        break;
      case TextEvent.IWWCM_DOMINO_FILE:
        invokeNotesFunction("InsertNotesFile");
        break;
      case TextEvent.QUICKR_IMAGE_DIALOG:
        invokeRtfFunction("performInsertImgIntoRTF");
        break;
      case TextEvent.QUICKR_HYPERLINK_DIALOG:
        invokeRtfFunction("performInsertLinkIntoRTFWithoutLinkPickerURL");
        break;
      case TextEvent.QUICKR_LOCAL_DOCUMENT_PICKER:
        invokeRtfFunction("doDocumentPickerLocal");
        break;
      case TextEvent.QUICKR_EXTERNAL_HYPERLINK_DIALOG:
        invokeRtfFunction("performInsertExternaLinkIntoRTFWithoutLinkPickerURL");
        break;
      case TextEvent.QUICKR_REMOTE_DOCUMENT_PICKER:
        invokeRtfFunction("doDocumentPickerRemote");
        break;
      case TextEvent.CALL_JAVASCRIPT:
        // The extra object must be a JSFunctionCall; any other type throws ClassCastException, and
        // a null is passed on unchanged.
        final JSFunctionCall functionCall = (JSFunctionCall) extraObject;
        jsEngine.invoke(functionCall);
        break;
      case TextEvent.TRANSFER_FOCUS: {
        // A non-Boolean extra object is passed as its string form, so a null becomes "null".
        final String stateName = DIRECTION_NAMES.containsKey(extraObject) ? DIRECTION_NAMES.get(extraObject) : String.valueOf(extraObject);
        invokeFunction(pickerFunction, Collections.singletonList(stateName));
        break;
      }
    }
  }

  private void invokeNotesFunction(String functionName) {
    invokeFunction(functionName, Collections.singletonList(notesFunction));
  }

  private void invokeRtfFunction(String functionName) {
    invokeFunction(functionName, Collections.singletonList(rtfFunction));
  }

  /**
   * Wraps the name and arguments into a call with FunctionCalls.createFunctionCall and hands it to
   * jsEngine.
   */
  public final void invokeFunction(String s, List<?> list) {
    // A callback the page did not name (focusCallback, printCallback) calls nothing.
    if (s != null)
      jsEngine.invoke(FunctionCalls.createFunctionCall(s, list));
  }

  static {
    final Map<Boolean, String> directions = new HashMap(2);
    directions.put(Boolean.TRUE, "forwards");
    directions.put(Boolean.FALSE, "backwards");
    DIRECTION_NAMES = directions;
  }
}
