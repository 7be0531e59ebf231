package app.editor;

import com.lorvoria.editlive.applet.JSFunctionCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page script call written as a page parameter: a function name, optionally followed by
 * its arguments in brackets, separated by commas, each taken as text without surrounding quotes.
 */
final class JsCalls {

    private JsCalls() {
    }

    static JSFunctionCall parseFunctionCall(String text) {
        final String call = text.trim();
        final int open = call.indexOf('(');
        // Without a '(' and a closing ')', the whole trimmed text is the name, called with no
        // arguments.
        if (open < 0 || !call.endsWith(")")) {
            return new JSFunctionCall(call, new Object[0]);
        }
        final String arguments = call.substring(open + 1, call.length() - 1).trim();
        final List<String> parameters = new ArrayList<String>();
        if (!arguments.isEmpty()) {
            for (String argument : arguments.split(",")) {
                // Quotes are removed only when both ends match: 'a' gives a, while 'a" is kept as
                // it is.
                parameters.add(argument.trim().replaceAll("^(['\"])(.*)\\1$", "$2"));
            }
        }
        return new JSFunctionCall(call.substring(0, open).trim(), parameters.toArray());
    }
}
