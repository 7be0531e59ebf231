package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.spelling.SpellerLoader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * The editor's spell checking. It loads the checker in the background: through the host's
 * SpellerLoader when one is set, otherwise from the dictionary jar that SpellcheckLocator finds.
 * Once loaded it checks the design pane as you type and corrects as you type, as the
 * configuration starts them, and it answers the spelling commands: 46 opens the spelling dialog,
 * 243 turns checking as you type on or off, 333 autocorrect.
 */
public final class SpellingSupport implements EventListener {

	private static final Log log = LogFactory.getLog(SpellingSupport.class);

	/** The dictionary jar for each locale; any other locale gets en_us, the one that ships. */
	private static final SpellcheckLocator locator = SpellcheckLocator.create(Collections.<Locale, String>emptyMap(), "en_us");

	private final EditorController controller;
	private final Editor editor;
	private final LoadableValue<EditableText> checker;
	private final SpellCheckStatusHandler statusHandler;
	private AutoCorrector autoCorrector;

	private SpellingSupport(final EditorController controller, final ELJBean bean) {
		this.controller = controller;
		this.editor = controller.getEditor();
		// The checker is loaded on a background thread, and its result is handed over on the UI
		// thread.
		this.checker = LoadableValue.create(Outcome.of(new AsyncSource<Maybe<EditableText>>() {
			@Override
			public void subscribe(final Mapper<Maybe<EditableText>, Unit> consumer) {
				BackgroundRunner.startThread(new ThunkAction() {
					@Override
					public void run() {
						// loadChecker catches its own exceptions, so the consumer always gets a
						// value, empty on failure.
						final Maybe<EditableText> loaded = loadChecker(bean);
						Dispatch.runLater(new ThunkAction() {
							@Override
							public void run() {
								consumer.apply(loaded);
							}
						});
					}
				});
			}
		}));
		this.statusHandler = new SpellCheckStatusHandler(new ValueConsumer<ValueConsumer<Maybe<EditableText>>>() {
			@Override
			public void accept(ValueConsumer<Maybe<EditableText>> waiter) {
				// The status handler's waiters run once the checker has loaded.
				checker.whenLoaded(waiter);
			}
		}, editor.getPane());
	}

	/**
	 * Starts loading the checker for the bean's editor and listens for the spelling commands.
	 */
	public static SpellingSupport start(final ELJBean bean, final EditorController controller) {
		final SpellingSupport spelling = new SpellingSupport(controller, bean);
		controller.eventBroadcaster.addListener(spelling);
		// attach runs only when a checker was loaded. An empty result leaves the pane unchecked.
		spelling.checker.whenLoaded(new ValueConsumer<Maybe<EditableText>>() {
			@Override
			public void accept(Maybe<EditableText> loaded) {
				loaded.ifPresent(new ValueConsumer<EditableText>() {
					@Override
					public void accept(EditableText text) {
						spelling.attach(text);
					}
				});
			}
		});
		// Loaded once the host's current task is done, so a SpellerLoader it sets on the new bean
		// is the one used.
		Dispatch.runLater(new ThunkAction() {
			@Override
			public void run() {
				spelling.checker.load();
			}
		});
		return spelling;
	}

	/**
	 * The host's loader gets the dictionary jar's path, when there is one; the built-in speller
	 * reads the jar's word lists and the user's own words.
	 */
	private Maybe<EditableText> loadChecker(final ELJBean bean) {
		try {
			final Maybe<File> jar = locator.getSpellcheckLocation(bean).reportErrors(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log))
					.flatMap(new Mapper<URL, Maybe<File>>() {
						@Override
						public Maybe<File> apply(URL url) {
							final CachedDownload download = CachedDownload.get(url);
							download.startDownload();
							// Blocks this background thread until the download ends. A download
							// that is not ready gives empty.
							download.waitForDownload();
							return Maybe.ofIf(download.getFile(), download.isReady());
						}
					});
			final SpellChecker spellChecker;
			final SpellerLoader loader = editor.getSpeller();
			if (loader != null) {
				// When there is no jar, the loader gets an empty path list.
				spellChecker = loader.load(jar.map(new Mapper<File, String>() {
					@Override
					public String apply(File file) {
						return file.getPath();
					}
				}).toList());
				// The host loader gets only jar paths, so the user's own words are added
				// afterwards.
				for (String word : CustomWordStore.loadWords()) {
					spellChecker.addWord(word);
				}
			} else if (jar.isPresent()) {
				final List<DictionarySource> dictionaries;
				final ZipFile zip = new ZipFile(jar.get());
				try {
					dictionaries = DictionaryLoader.loadDictionaries(zip, true, StandardCharsets.UTF_8)
							.handle(com.lorvoria.apache.commons.logging.LogConsumers.debugLines(log));
				} finally {
					// The zip is closed once the dictionaries are read, even when reading fails.
					zip.close();
				}
				spellChecker = new SpellCheckerAdapter(SpellCheckerFactory.create(dictionaries, new Properties(), CustomWordStore.loadWords()));
			} else {
				log.debug("No dictionary for the spell checker.");
				return Maybe.empty();
			}
			// Both kinds of checker are wrapped the same way, with background checking starting as
			// the configuration says.
			return Maybe.some(BackgroundSpellChecker.create(controller, editor.getOperationManager(),
					controller.getConfig().isStartBackgroundChecking(), controller.getConfig().getSpellCheckParser(),
					new IgnoredWordList()).apply(spellChecker));
		} catch (Exception e) {
			log.error("Unable to load the spell checker.", e);
			return Maybe.empty();
		}
	}

	private void attach(final EditableText text) {
		final EditLivePane pane = editor.getPane();
		// The pane is registered before recheckAll, so the first full pass covers it.
		text.addComponent(pane);
		text.recheckAll();
		// Autocorrect is set only once a checker exists.
		setAutoCorrect(text, controller.getConfig().isStartAutoCorrect());
		// Runs before the editor's own listener shows its shortcut menu, so a misspelt word's
		// suggestions, "Ignore All" and "Add" lead that menu; the menu drops them when it hides.
		pane.addMouseListenerAtStart(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Both press and release are handled, since the popup trigger comes on press on
				// some platforms and on release on others.
				addSpellingEntries(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				addSpellingEntries(e);
			}

			private void addSpellingEntries(MouseEvent e) {
				if (e.isPopupTrigger() && editor.getPopupMenu() != null && text.isEnabled() && text.hasMisspellingAt(pane, e.getPoint())) {
					text.showContextMenu(pane, editor.getPopupMenu(), e.getX(), e.getY(),
							ResourceStrings.getString(79), ResourceStrings.getString(1052), null);
				}
			}
		});
	}

	private void setAutoCorrect(final EditableText text, final boolean on) {
		// At most one AutoCorrector is attached, so repeated on or repeated off requests do
		// nothing.
		if (on && autoCorrector == null) {
			autoCorrector = new AutoCorrector(editor.getPane(), text, controller.eventBroadcaster, controller.getConfig().getSpellCheckParser());
			editor.getPane().addKeyListener(autoCorrector);
		} else if (!on && autoCorrector != null) {
			editor.getPane().removeKeyListener(autoCorrector);
			autoCorrector = null;
		}
	}

	/** The spelling dialog over the design pane, or the load state's message while loading. */
	public Maybe<SpellCheckDialog> checkSpelling() {
		final EditLivePane pane = editor.getPane();
		// NullSpellChecker is passed while no checker has been loaded.
		return SpellCheckLauncher.checkSpelling(pane, checker.state(), statusHandler,
				checker.value().orValue(NullSpellChecker.INSTANCE), controller, editor.getOperationManager(), pane);
	}

	/** The loaded checker, if loading has finished without error. */
	public Maybe<EditableText> getChecker() {
		return checker.value();
	}

	@Override
	public void raiseEvent(final TextEvent event) {
		final int id = event.getActionCommand();
		if (id == TextEvent.SPELLING_ACTION) {
			checkSpelling();
		} else if (id == TextEvent.BACKGROUND_SPELL_CHECKING || id == TextEvent.AUTO_CORRECT) {
			// Any extra string other than "true", in any case, turns the feature off.
			final boolean on = Boolean.parseBoolean(event.getExtraString());
			// Toggles that arrive before the checker has loaded are ignored.
			checker.value().ifPresent(new ValueConsumer<EditableText>() {
				@Override
				public void accept(EditableText text) {
					if (id == TextEvent.AUTO_CORRECT) {
						setAutoCorrect(text, on);
					} else if (on) {
						text.setEnabled(true);
						text.resume();
					} else {
						text.setEnabled(false);
						text.stop();
					}
				}
			});
		}
	}
}
