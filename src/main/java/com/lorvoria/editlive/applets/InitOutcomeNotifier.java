package com.lorvoria.editlive.applets;

import app.editor.EditorEventBroadcaster;
import app.editor.EventFactory;
import app.editor.FunctionCalls;
import app.editor.ParamAccessor;
import app.editor.ParamKey;
import app.editor.Thunk;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Tells the page how loading ended: its onInitComplete function (with the onInitCompleteParams
 * value) once the editor is open, its onInitFailed function when it could not load. The call
 * goes out as a script call event (338), which the applet's script bridge makes.
 */
final class InitOutcomeNotifier {

    private InitOutcomeNotifier() {
    }

    /**
     * Sent only when the stage is OPEN at the moment of the call; in any other stage nothing goes
     * out.
     */
    static void apply(Thunk<LifecycleStage> stage, ParamAccessor params, EditorEventBroadcaster broadcaster) {
        if (stage.get() == LifecycleStage.OPEN && params.isSet(ParamKey.onInitComplete)) {
            // onInitCompleteParams is passed as one argument; without it the function is called
            // with none.
            Object[] arguments = params.isSet(ParamKey.onInitCompleteParams)
                    ? new Object[] {params.getValue(ParamKey.onInitCompleteParams)} : new Object[0];
            broadcaster.broadcastEvent(EventFactory.create(TextEvent.CALL_JAVASCRIPT,
                    FunctionCalls.createFunctionCall(params.getValue(ParamKey.onInitComplete), arguments)));
        }
    }

    /**
     * The stage is not checked, so the caller decides when loading has failed. Without
     * onInitFailed nothing is sent.
     */
    static void apply(ParamAccessor params, EditorEventBroadcaster broadcaster) {
        if (params.isSet(ParamKey.onInitFailed)) {
            broadcaster.broadcastEvent(EventFactory.create(TextEvent.CALL_JAVASCRIPT,
                    FunctionCalls.createFunctionCall(params.getValue(ParamKey.onInitFailed))));
        }
    }
}
