/*
 * Downloads a URL to a temporary file once per URL: get returns a shared instance, startDownload
 * runs download on a background thread, and callers block in waitForDownload or show a cancellable
 * progress dialog through isAvailable. When a download ends, listeners learn whether a valid zip
 * is ready and waiters are woken. A file-like URL is never fetched; its file is used in place.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.http.manager.HttpManager;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class CachedDownload {
	private static final Log LOG = LogFactory.getLog(CachedDownload.class);

	private volatile boolean downloading;
	private final URL url;
	private final ProgressMonitor progressMonitor;
	private volatile File cachedFile;
	private final List<Listener> listeners = new ArrayList<>(0);
	/**
	 * One instance per URL string after UrlFixer.fixUrl, looked up and filled while holding the
	 * map's own lock, so two callers cannot create separate downloads for one URL.
	 */
	private static final Map<String, CachedDownload> CACHE = new WeakValueMap<>();
	private int contentLength;
	private final String fileName;

	public static CachedDownload get(final URL theURL) {
		final URL url = UrlFixer.fixUrl(theURL, RuntimePlatform.platform);
		synchronized (CACHE) {
			CachedDownload existing = CACHE.get(url.toString());
			if (existing != null)
				return existing;

			CachedDownload cachedDownload = new CachedDownload(url);
			CACHE.put(url.toString(), cachedDownload);
			return cachedDownload;
		}

	}

	// true when the URL already points at a file, so nothing needs downloading
	private boolean local;

	private CachedDownload(final URL url) {
		this.url = url;
		local = UrlEncoder.isFileLikeProtocol(url.getProtocol());

		if (local)
			cachedFile = FileUtils.pathToFile(url.toString(), RuntimePlatform.platform);

		progressMonitor = new ProgressMonitor();

		String urlStr = url.toString();

		// Text after the last slash, used only in log messages; for "a/b/c.zip" this is "c.zip",
		// and with no slash the whole string is kept.
		fileName = urlStr.substring(urlStr.lastIndexOf('/') + 1, urlStr.length());
	}

	/**
	 * A download still running, or a file missing or not openable as a zip, gives false.
	 */
	public final synchronized boolean isReady() {
		return !isDownloading() && isValidZip(cachedFile);
	}

	public final synchronized void startDownload() {
		if (isDownloading())
			return;

		BackgroundRunner.startThread(SafeExecution.guardAction(new ThunkAction() {
			@Override
			public final void run() {
				download();
			}
		}));
		// Setting this after the thread starts still works: download's finally block needs this
		// lock, so it cannot clear the flag before this method returns.
		downloading = true;
	}

	/**
	 * Returns true unless the user cancelled waiting for the download. Waits for the
	 * download only if the current thread is not the AWT event dispatch thread; on that
	 * thread a progress dialog is shown while a download is running.
	 * @param parent A <code>JComponent</code> parent for this display.
	 * @return Available for display.
	 */
	public final boolean isAvailable(final JComponent parent) {
		if (!SwingUtilities.isEventDispatchThread()) {
			waitForDownload();
			return true;
		}

		// showMonitor blocks until the modal dialog closes, either by download's close call or by
		// the user; only a user choice sets a value, which isNotCancelled then reports as false.
		if (isDownloading()) {
			progressMonitor.showMonitor(
				parent, ResourceStrings.getString(1441), ResourceStrings.getString(1444));

			return progressMonitor.isNotCancelled();
		}
		return true;
	}

	private synchronized boolean isDownloading() {
		return downloading;
	}

	public final synchronized File getFile() {
		return cachedFile;
	}

	public final synchronized void addListener(Listener listener) {
		listeners.add(listener);
	}

	public final void download() {
		try {
			// A local file needs no fetch, but the finally block still clears the flag and
			// notifies listeners and waiters.
			if (local)
				return;
			final URL url = this.url;
			final CachedDownload selfCopy = CachedDownload.this;

			final UrlStreamLoader loader = new UrlStreamLoader(url);
			final InputStream in = loader.getInputStream();
			// A null stream ends the attempt without touching cachedFile; the finally block still
			// runs.
			if (in == null) {
				LOG.debug(
					"Did not download "
						+ fileName
						+ ", cache up to date or unable to connect");
				return;
			}

			final String contentLengthHeader = loader.getResponseHeader(HttpManager.CONTENT_LENGTH);
			// The total stays 0 when the header is absent or not a number.
			selfCopy.contentLength = 0;
			if (contentLengthHeader != null) {
				try {
					selfCopy.contentLength = Integer.parseInt(contentLengthHeader);
				} catch (NumberFormatException e) {
					LOG.debug(
						"Progress bar will be inaccurate because an invalid "
							+ "content length specified.",
						e);
				}
			}

			Dispatch.runLater(new ThunkAction() {
				@Override
				public final void run() {
					selfCopy.progressMonitor.setTotal(selfCopy.contentLength);
				}
			});

			final InputStream wrappedIn = selfCopy.progressMonitor.wrapStream(in);
			LOG.debug("Beginning download for " + fileName);
			cachedFile =
				StreamUtils.copyToTempFileResult(wrappedIn)
					.withError("Failed to download " + fileName + '.')
					.reportErrors(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(LOG))
					.get();

			// An invalid file is deleted, so isValidZip, and hence isReady, reports false for it
			// afterwards.
			if (isValidZip(cachedFile)) {
				LOG.debug("Download of " + fileName + " successful");
			} else {
				LOG.debug("Deleting invalid download");
				cachedFile.delete();
			}
		} finally {
			// Clearing the flag and notifying listeners under one lock means a listener calling
			// isReady sees the finished state.
			synchronized (this) {
				downloading = false;
				notifyListeners();
			}
			Dispatch.runLater(new ThunkAction() {
				@Override
				public final void run() {
					progressMonitor.close();
				}
			});
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/**
	 * Valid means the file exists and java.util.zip can open it; any exception counts as invalid.
	 */
	private static boolean isValidZip(File f) {
		LOG.debug("Checking file: " + f);

		if (f == null || !f.exists()) {
			LOG.debug("File does not exist");
			return false;
		}

		try {
			// CGLIB-enhanced files are accepted without unzipping
			if (f.getClass().getName().contains("EnhancerByCGLIB"))
				return true;

			final ZipFile zf = new ZipFile(f);
			zf.close();
			LOG.debug("Zip file is valid");
			return true;
		} catch (Exception ex) {
			LOG.debug("Invalid zip file detected", ex);
			return false;
		}
	}

	private void notifyListeners() {
		for (final Listener listener : listeners) {
			listener.onComplete(this, isReady());
		}
	}

	/**
	 * The lock is released during each wait; an interrupt is rethrown as ApplicationError instead
	 * of ending the wait.
	 */
	public final synchronized void waitForDownload() {
		while (isDownloading()) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new ApplicationError(e);
			}
		}
	}

	public interface Listener {
		void onComplete(CachedDownload download, boolean downloadSuccess);
	}
}
