/*
 * Turns whatever is written to a PrintStream into a String. Both dumpToString and
 * stackTraceToString hand a writing consumer to capture, which buffers the text in memory.
 */
package app.editor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class Dumps {
	public static String dumpToString(final Dumpable dumpable) {
		return capture(new ValueConsumer<PrintStream>() {
			@Override
			public void accept(PrintStream printStream) {
				dumpable.dump(printStream);
			}
		});
	}

	private static String capture(final ValueConsumer<PrintStream> fn) {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Encodes with the platform default charset, and output.toString decodes with that same
		// default.
		final PrintStream out = new PrintStream(output);
		try {
			fn.accept(out);
			return output.toString();
		}
		finally {
			out.close();
		}
	}

	public static String stackTraceToString(final Throwable throwable) {
		return capture(new ValueConsumer<PrintStream>() {
			@Override
			public void accept(PrintStream printStream) {
				throwable.printStackTrace(printStream);
			}
		});
	}
}
