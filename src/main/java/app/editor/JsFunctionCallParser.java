/*
 * Parses JavaScript function-call text: null text gives an empty result, and other text is handed
 * to JsCalls.parseFunctionCall through Maybe.map.
 */
package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

final class JsFunctionCallParser implements Mapper<String, Maybe<JSFunctionCall>> {

    @Override
    public Maybe<JSFunctionCall> apply(final String functionStr) {
        return Maybe.ofNullable(functionStr)
                .map(new Mapper<String, JSFunctionCall>() {
                    @Override
                    public JSFunctionCall apply(final String input) {
                        return JsCalls.parseFunctionCall(input);
                    }
                });
    }
}
