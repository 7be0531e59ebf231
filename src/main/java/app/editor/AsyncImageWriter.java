/*
 * Writes images to disk with ImageIO, one new thread per call, and lets callers block until every
 * pending write has ended. Each thread is listed in the shared pendingWriters before it starts and
 * removes itself when its write finishes or fails, and awaitWriters waits until that list is
 * empty.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class AsyncImageWriter {

	private static final Log log = LogFactory.getLog(AsyncImageWriter.class);
	
	private AsyncImageWriter() {
		super();
	}
	
	/**
	 * Guarded by locking on the list itself for adds and removes.
	 */
	static final List<Thread> pendingWriters = new ArrayList<>();

	public static void writeAsync(final BufferedImage img, final File file, final String formatName) {
		
		Runnable writeImage = new Runnable() {
			private File outputFile = file;
			private BufferedImage outputImage = img;
			private String outputFormat = formatName;
			
			private static void unregister(Thread thread) {
				synchronized (pendingWriters) {
					pendingWriters.remove(thread);
				}
			}
			
			@Override
			public final void run() {
				try {
					if (log.isDebugEnabled()) {
						log.debug("Writing " + outputFile + " on background thread");
					}
					ImageIO.write(outputImage, outputFormat, outputFile);
					if (log.isDebugEnabled()) {
						log.debug("Finished writing " + outputFile + " to disk");
					}
				}
				catch (Exception e) {
					log.error("Unable to write image " + outputFile + " to disk", e);
				}
				finally {
					// Removal sits in finally so a failed write still lets awaitWriters return.
					unregister(Thread.currentThread());
				}
				
			}
		};
		
		Thread thread = new Thread(writeImage);
		// Listing the thread before starting it means it cannot reach its own removal first and
		// leave a stale entry that awaitWriters would wait on forever.
		synchronized (pendingWriters) {
	    	pendingWriters.add(thread);
	    }
		
		thread.start();
	}

	public static void awaitWriters() {
		// Polls every 100 ms; an interrupt is only logged, and the wait goes on.
		while (!pendingWriters.isEmpty()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				log.trace("Exception waiting for Image Writers to finish", e);
			}
		}
	}

}
