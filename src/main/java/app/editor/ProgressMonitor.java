package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Allows client code to monitor progress by setting a maximum number of bytes to
 * download and using ProgressInputStream to pass the actual data to the stream.
 */
public class ProgressMonitor {
	private static final Log LOG = LogFactory.getLog(ProgressMonitor.class);

	/**
	 * Read once, when the class is loaded.
	 */
	private static final String CANCEL_TEXT = ResourceStrings.getString(1445);

	private final JProgressBar progressBar = new JProgressBar();
	private JDialog dialog;
	private JOptionPane optionPane;
	{
		// The bar stays indeterminate until setTotal supplies a maximum.
		progressBar.setIndeterminate(true);
	}

	/**
	 * Set the total number of bytes this progress monitor will display progress for. As
	 * data is passed through a ProgressInputStream the progress bar will be updated.
	 * If this value is not set, the progress bar will simply display an indeterminate
	 * amount of progress.
	 * @param bytes The total amount of bytes being monitored.
	 */
	public final void setTotal(final long bytes) {
		progressBar.setIndeterminate(false);
		// Totals above Integer.MAX_VALUE are pinned. For example, 3,000,000,000 bytes gives a
		// maximum of 2,147,483,647.
		progressBar.setMaximum(clampToInt(bytes));
	}

	/**
	 * Wrap the given input stream with a ProgressInputStream, so that it can be
	 * monitored by this ProgressMonitor.
	 * @param in An <code>InputStream</code> for which a <code>ProgressInputStream</code>
	 * will be created.
	 * @return The new <code>ProgressInputStream</code>.
	 */
	public final InputStream wrapStream(final InputStream in) {
		return new ProgressInputStream(in, this);
	}

	/**
	 * Show the monitor, which will be a dialog containing a cancel button and a progress
	 * bar displaying progress.
	 * @param parent The <code>JComponent</code> which will contain this dialog.
	 * @param title The <code>String</code> title for this dialog.
	 * @param message The <code>String</code> informational message to show in this
	 * dialog.
	 */
	public final void showMonitor(
			final JComponent parent,
			final String title,
			final String message) {
		// Only creation is synchronized. setVisible below blocks on the modal dialog, and holding
		// the lock there would block close().
		synchronized (this) {
			// The progress bar and the cancel text are the pane's options, so clicking cancel sets
			// the pane's value to that text.
			optionPane =
				new JOptionPane(
					message,
					JOptionPane.INFORMATION_MESSAGE,
					JOptionPane.DEFAULT_OPTION,
					null,
					new Object[] { progressBar, CANCEL_TEXT });

			dialog = optionPane.createDialog(parent, title);
		}

		LOG.debug("Show progress monitor dialog");
		dialog.setVisible(true);
	}

	/**
	 * Update the progress monitor by indicateing the total number of bytes that have
	 * been downloaded.
	 * @param bytesRead The total number of bytes that have been read, as a total, not as
	 * an increment.
	 */
	public final void updateProgress(final long bytesRead) {
		Dispatch.runLater(new ThunkAction() {
			@Override
			public final void run() {
				// bytesRead is a running total, so the bar value is set, not added to.
				progressBar.setValue(clampToInt(bytesRead));
			}
		});
	}

	private static int clampToInt(final long bytes) {
		return bytes > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)bytes;
	}

	/** Close any monitor that is already showing. */
	public final synchronized void close() {
		// Does nothing if showMonitor was never called.
		if (dialog != null) {
			LOG.debug("Should close dialog.");
			Dispatch.runLater(new ThunkAction() {
				@Override
				public final void run() {
					LOG.debug("Actually disposing of dialog.");
					dialog.dispose();
				}
			});
		}
	}

	/**
	 * Returns true if the monitor was closed without the cancel button being clicked or
	 * the dialog being closed by the user.
	 * @return Not cancelled.
	 */
	public final boolean isNotCancelled() {
		// The value stays uninitialized only when close() disposes the dialog. Cancel sets it to
		// the cancel text, and closing the window sets it to null. showMonitor must have run
		// first.
		return optionPane.getValue() == JOptionPane.UNINITIALIZED_VALUE;
	}
}
