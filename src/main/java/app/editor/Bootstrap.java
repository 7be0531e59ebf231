/*
 * Hands one fixed pair of Integer values to SuggestionEngine.putSetting whenever run is called.
 */
package app.editor;

public final class Bootstrap {
	
	public final static void run() {
		SuggestionEngine.putSetting(new Integer(32), new Integer(1791840857));
	}
}
