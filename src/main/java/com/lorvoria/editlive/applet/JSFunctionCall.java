package com.lorvoria.editlive.applet;

/**
 * A call of a named page script function with its arguments.
 */
public final class JSFunctionCall {

    private final String functionName;

    private final Object[] functionParameters;

    public JSFunctionCall(String functionName, Object[] functionParameters) {
        this.functionName = functionName;
        this.functionParameters = functionParameters;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Object[] getFunctionParameters() {
        return functionParameters;
    }
}
