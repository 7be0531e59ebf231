/*
 * Lets an object write a text description of itself to a given PrintStream.
 */
package app.editor;

import java.io.PrintStream;

public interface Dumpable {
	void dump(PrintStream out);
}
