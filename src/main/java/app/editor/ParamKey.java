/*
 * Names the parameters the editor reads, each constant carrying its parameter string for
 * getParamName. Every constant's Java name matches its string exactly, case included, so each
 * lookup uses the name as written, such as Cookie or hideDialogs.
 */
package app.editor;

public enum ParamKey {

    NAME("NAME"),
    Cookie("Cookie"),
    downloadDir("downloadDir"),
    LorvoriaBaseURL("LorvoriaBaseURL"),
    UserAgent("UserAgent"),
    hideDialogs("hideDialogs"),
    focusOnLoad("focusOnLoad"),
    onInitComplete("onInitComplete"),
    onInitCompleteParams("onInitCompleteParams"),
    onInitFailed("onInitFailed"),
    DebugLevel("DebugLevel"),
    integrationType("integrationType"),
    IBMFieldName("IBMFieldName"),
    IBMBuildNo("IBMBuildNo"),
    IBMLorvoriaVersion("IBMLorvoriaVersion"),
    IntegrationVersion("IntegrationVersion"),
    startupMode("startupMode"),
    focusCallback("focusCallback"),
    hideTabsInBrowser("hideTabsInBrowser"),

    printCallback("printCallback"),
    switchModeCallback("switchModeCallback"),
    heightCallback("heightCallback"),
    jsCallback("jsCallback"),

    crashActionFunction("crashActionFunction"),
    crashActionText("crashActionText"),
    minCrashTimeout("minCrashTimeout"),

    setXML("setXML"),
    setReadOnly("setReadOnly"),
    setUsername("setUsername"),
    setReturnBodyOnly("setReturnBodyOnly"),
    outputCharset("outputCharset"),
    Direction("Direction"),
    setLocale("setLocale"),

    PluginUrls("PluginUrls"),
    PluginText("PluginText"),
    PluginTextBaseUrls("PluginTextBaseUrls"),
    rawConfigurationFile("rawConfigurationFile"),
    appletStoppedCallback("appletStoppedCallback");


    /**
     * getParamName returns this field rather than name(), and the two agree for every constant.
     */
    private final String value;

    ParamKey(final String value) {
        this.value = value;
    }

    public String getParamName() {
        return value;
    }
}
