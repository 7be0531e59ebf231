/*
 * Lazily builds a single thesaurus handle from a file fetched through CachedDownload and opens the
 * replace-word dialog once the thesaurus is ready. initialise either starts the download or picks
 * up a file that is already cached. The shared DownloadListener records a finished file, and
 * getInstance turns a recorded file into the instance. showDialog drives this on demand, starting
 * the download and returning null while it is still in progress. findSynonyms gives the instance's
 * lookups for the word at the caret.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;

public class ThesaurusManager
{
	private static final Log log = LogFactory.getLog( ThesaurusManager.class);
	private static ThesaurusManager instance;
	private static final Mapper<LicenseStore,ThesaurusManager> wrapperFactory = new Mapper()
	{
		@Override
		public final Object apply( Object arg0)
		{
			return new ThesaurusManager((LicenseStore)arg0);
		}
	};

	private final LicenseStore provider;
	/**
	 * One listener is shared by every download, so the owner set by showDialog is the one told
	 * when any download finishes.
	 */
	private static final DownloadListener downloadListener;
	private static File cachedFile;

	static
    {
        downloadListener =  new DownloadListener();
    }

    static final class DownloadListener implements CachedDownload.Listener
    {
        private Component parent;
        private String title;

        public final void setOwner( Component parent, String title)
        {
            this.parent = parent;
            this.title = title;
        }

		/**
		 * Looks up the jar file and sets it if its been downloaded
		 */
		@Override
		public final void onComplete( CachedDownload file, boolean success)
        {
            if ( success)
            {
                ThesaurusManager.cachedFile = file.getFile();
                // getInstance here consumes the new file and builds the instance. The notice is
                // shown only when that works and a dialog request was waiting, and clearing parent
                // stops it from repeating.
                if ( ThesaurusManager.getInstance() != null && parent != null)
                {
                    JOptionPane.showMessageDialog( parent,
                    	ResourceStrings.getString( 1443), title, JOptionPane.INFORMATION_MESSAGE);
                    parent = null;
                }
            }
        }
    }

	/**
	 *  Build a handle to the thesaurus
	 *
	 * @param  ed  the word provider
	 */
	protected ThesaurusManager( LicenseStore ed)
	{
		provider = ed;
	}

	/**
	 *  Get the instance of the thesaurus
	 *
	 * @return   ThesaurusManager
	 */
	public static ThesaurusManager getInstance()
	{
		// The recorded file is dropped even when loading yields nothing, so a failed load is not
		// retried until another file is recorded.
		if ( instance == null && cachedFile != null)
		{
			ThesaurusLoader.loadThesaurus( cachedFile)
				.map( wrapperFactory)
				.ifPresent( new ValueConsumer()
				{
					@Override
					public final void accept( Object arg0)
					{
						instance = (ThesaurusManager)arg0;
					}
				})
			;
			cachedFile = null;
		}
		return instance;
	}

	private static synchronized CachedDownload findDownload( EditorController ed)
	{
		// Any error resolving the URL is logged at debug level and treated as no URL.
		URL url = ed.getConfig().getThesaurusDownloadUrl( ed.getCodeBase(), ed.getPageUrl())
			.reportErrors( com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log))
			.orValue( null)
		;
		if ( url == null)
		{
			return null;
		}
		CachedDownload file = CachedDownload.get( url);
		// The listener is attached on every call, so it hears about each download looked up here.
		file.addListener( downloadListener);
		return file;
	}

	/**
	 *  Show the replace word dialog
	 */
	public static ThesaurusDialog showDialog( EditorController ed, EditLivePane cpv)
	{
		log.debug( "Showing Thesaurus Dialog");
		CachedDownload download = findDownload( ed);
		if ( download == null)
		{
			log.error( "No thesaurus available, has the download URL been specified in the config file incorrectly or are the thesaurus files missing?");
			return null;
		}

		ThesaurusManager inst = getInstance();
		if ( inst == null)
		{
			log.debug( "Dialog has not been initialised, downloading jar");
			downloadJar( ed);
			// While the file is not yet available, the listener remembers this pane so a notice
			// appears once the download completes, and the caller gets null.
			if ( !download.isAvailable( cpv))
			{
				downloadListener.setOwner( cpv, EditorController.getAppName());
				return null;
			}

			// The file is available, but no instance could be built from it.
			if ( getInstance() == null)
			{
				log.error( "Unable to download jar");
				JOptionPane.showMessageDialog( cpv, ResourceStrings.getString( 1442),
					EditorController.getAppName(), JOptionPane.ERROR_MESSAGE);
				return null;
			}
			log.debug( "Download successful, showing dialog");
		}
		// Selects the word at the caret first, so its text is what the dialog starts from.
		new SelectWordAction()
				.actionPerformed( new ActionEvent( cpv, ActionEvent.ACTION_PERFORMED, "selectwordaction"));

		SelectionReplacer replacer = new SelectionReplacer( cpv);
		return ThesaurusDialog.show( ed.getEditor(), cpv.getSelectedText(), replacer, cpv);
	}

	/**
	 *  Gets the provider associated with the thesaurus
	 *
	 * @return   The provider
	 */
	public final LicenseStore getProvider()
	{
		return this.provider;
	}

	/**
	 *  Starts downloading the thesaurus jar
	 */
	private static void downloadJar( EditorController ed)
	{
		CachedDownload file = findDownload( ed);
		if ( file != null)
		{
			file.startDownload();
		}
	}

	/**
	 *  Initialise the thesaurus
	 *
	 * @param  ed  a controller
	 */
	public static void initialise( EditorController ed)
	{
		// Preloading starts the download at once; otherwise only a file already in the cache is
		// used, and no download begins.
		if ( ed.getConfig().isThesaurusPreload())
		{
			log.debug( "Preloading Thesaurus");
			downloadJar( ed);
		}
		else
		{
			CachedDownload file = findDownload( ed);
			if ( file != null && file.isReady())
			{
				log.debug( "Found cached Thesaurus, initialising");
				cachedFile = file.getFile();
			}
		}
	}

	/**
	 *  Get the synonyms of the word at the caret position
	 *
	 * @return   synonyms
	 */
	public final Iterator<String> getSynonyms( EditLivePane cpv)
	{
		return findSynonyms( cpv, this.provider);
	}

	private static Iterator<String> findSynonyms( EditLivePane cpv, LicenseStore p)
	{
		try
		{
			int start = CaretBeginWordAction.findWordStart( cpv, cpv.getCaretPosition());
			int end = CaretEndWordAction.findWordEnd( cpv, cpv.getCaretPosition());
			String word = cpv.getDocument().getText( start, end - start);
			log.debug( new StringBuilder( "Looking up: ").append( word).toString());
			if ( word == null)
			{
				log.debug( "No word found to lookup.");
				return null;
			}

			// A TreeSet keeps the suggestions sorted and free of duplicates.
			Set<String> allWords = new TreeSet<String>();

			// Lookup the possible words for the selected word
			for ( Enumeration<String> words = p.lookupWords( word); words.hasMoreElements();)
			{
				String w = words.nextElement();
				// A single match from lookupWords counts as the word itself and is expanded into
				// its synonyms; with several matches, the matches themselves are offered instead.
				if ( allWords.isEmpty() && !words.hasMoreElements())
				{
					// The word was found directly so we should look it up in the synonyms
					for ( Enumeration<String> synonyms = p.lookupSynonyms( w); synonyms.hasMoreElements();)
					{
						allWords.add( synonyms.nextElement());
					}
				}
				else
				{
					// There were multiple words, add them to the result
					allWords.add( new ThesaurusWord( w, true).getWord());
				}
			}

			// The looked-up word itself is not offered as its own replacement.
			allWords.remove( word);

			return allWords.iterator();
		}
		catch ( BadLocationException ble)
		{
			log.debug( "No valid words at the current caret position.", ble);
			// Callers get null, not an empty iterator, when there is no word at the caret.
			return null;
		}
	}
}
