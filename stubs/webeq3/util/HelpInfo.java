package webeq3.util;

/**
 * Stand-in for the outside equation library the editor loads by reflection (MathFlowReflector):
 * the kinds of help page its dialog can show.
 */
public final class HelpInfo {

    /** Help given as an HTML page. */
    public static final int HTML_HELP = 1;

    private HelpInfo() {
    }
}
