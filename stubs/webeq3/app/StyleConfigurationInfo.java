package webeq3.app;

/**
 * Stand-in for the outside equation library the editor loads by reflection (MathFlowReflector):
 * the settings of its editor dialog, with only the members the editor reaches.
 */
public class StyleConfigurationInfo {

    private boolean treatWindowClosingAsOk;
    private String helpUrl;

    public StyleConfigurationInfo() {
    }

    /** Whether closing the dialog's window counts as OK. */
    public void setTreatWindowClosingAsOK(boolean ok) {
        this.treatWindowClosingAsOk = ok;
    }

    public boolean isTreatWindowClosingAsOK() {
        return treatWindowClosingAsOk;
    }

    /** The help page of the given kind (HelpInfo), shown by the dialog's help button. */
    public void setHelp(int kind, String url) {
        this.helpUrl = url;
    }

    public String getHelpUrl() {
        return helpUrl;
    }
}
