package com.lorvoria.editlive.applet;

import java.util.Arrays;

/**
 * A call of a named page script function with its arguments.
 */
public final class JSFunctionCall {

    private final String functionName;

    private final Object[] functionParameters;

    public JSFunctionCall(String functionName, Object[] functionParameters) {
        this.functionName = functionName;
        // The array is kept as given, not copied, so changing it afterwards changes equals,
        // hashCode and toString.
        this.functionParameters = functionParameters;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Object[] getFunctionParameters() {
        return functionParameters;
    }

    /** Calls are equal when they name the same function with equal arguments. */
    @Override
    public boolean equals(Object other) {
        // functionName must not be null, since equals and hashCode call it; the arguments are
        // compared element by element.
        return other instanceof JSFunctionCall && functionName.equals(((JSFunctionCall) other).functionName)
                && Arrays.equals(functionParameters, ((JSFunctionCall) other).functionParameters);
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal calls hash alike.
        return functionName.hashCode() * 31 + Arrays.hashCode(functionParameters);
    }

    @Override
    public String toString() {
        // For example, a call of f with 1 and "a" prints as f[1, a].
        return functionName + Arrays.toString(functionParameters);
    }
}
