/*
 * Names the CSS border styles, with label() and toString() returning the CSS keyword; declaration
 * order makes the ordinals 0 to 9 equal CssValues.parseBorderStyle's codes.
 */
package app.editor;

public enum BorderStyle implements Labeled {
    NONE("none"), DASHED("dashed"), OUTSET("outset"), DOTTED("dotted"), DOUBLE("double"), GROOVE("groove"), HIDDEN("hidden"),
    INSET("inset"), RIDGE("ridge"), SOLID("solid");

    private final String cssName;

    BorderStyle(String cssName) {
        this.cssName = cssName;
    }

    @Override
    public final String label() {
        return cssName;
    }

    @Override
    public final String toString() {
        return cssName;
    }
}
