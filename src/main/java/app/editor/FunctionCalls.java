package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

import java.util.Collection;

/**
 * Utility methods relating to JavaScript function call
 */
public final class FunctionCalls
{
    /**
     * The collection is copied to an array in its iteration order.
     */
    public static JSFunctionCall createFunctionCall(String functionName, Collection<?> parameters)
    {
        return new JSFunctionCall(functionName, parameters.toArray());
    }

    /**
     * Create a JSFunctionCall for the function <code>name</code> with parameters <code>params</code>.
     *
     * Convenience for writing <code>FunctionCalls.createFunctionCall(name,
     * new Object[] {args})</code>. 
     */
    public static JSFunctionCall createFunctionCall(String functionName, Object... parameters)
    {
        return new JSFunctionCall(functionName, parameters);
    }
}
