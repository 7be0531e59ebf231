package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser Java plug-in's JSObject, the page's script window that an applet
 * reaches. There is no browser here: the window prints each script it is asked to evaluate and
 * answers null, and each member it is asked for is another such object, so a named function can
 * always be reached.
 */
public class JSObject {

    private final String name;

    private JSObject(String name) {
        this.name = name;
    }

    /** The window of the page that hosts the applet. */
    public static JSObject getWindow(Applet applet) {
        // Ignores applet; the plug-in uses the applet's page.
        return new JSObject("window");
    }

    public Object getMember(String member) {
        return new JSObject(name + "." + member);
    }

    public Object eval(String script) {
        System.out.println("[" + name + "] eval: " + script);
        return null;
    }
}
