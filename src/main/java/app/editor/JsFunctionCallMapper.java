/*
 * Pairs a fixed JavaScript function call with each string it is applied to, giving a JsCallKey.
 */
package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

final class JsFunctionCallMapper implements Mapper {
	private JSFunctionCall call;

	JsFunctionCallMapper(JSFunctionCall call) {
		this.call = call;
	}

	@Override
	public final Object apply(Object value) {
		String whichAction = (String) value;
		return JsCallKey.create(whichAction, call);
	}
}
