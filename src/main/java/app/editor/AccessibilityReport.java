package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.config.ConfigItem;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

/**
 * The accessibility report (event 283, or the checker menu's "Accessibility" action): runs the checkers over the bean's document and lists
 * what it breaks in the accessibility dialog, which checks again as the document changes while
 * it shows.
 */
public final class AccessibilityReport implements EventListener {

	private static final Log log = LogFactory.getLog(AccessibilityReport.class);

	private final ELJBean bean;
	private final StyleChangeOption asYouType;

	private AccessibilityReport(ELJBean bean, StyleChangeOption asYouType) {
		this.bean = bean;
		this.asYouType = asYouType;
	}

	/**
	 * Sets up the as-you-type views and the report listener for one bean; call it once per bean.
	 */
	public static void register(ELJBean bean) {
		// As you type: the checkers' views mark the elements they check while the checker menu's
		// "AccessibilityAsYouType" toggle is on; toggling it redraws the views.
		final StyleChangeOption asYouType = new StyleChangeOption(bean.getConfig(), bean);
		// Starts off, so no view is marked until the toggle turns it on.
		asYouType.setEnabled(false);
		asYouType.setDocumentManager(bean.getDocumentManager());
		final CustomTagController tags = bean.getCustomTagController();
		tags.registerViewAnnotation("img", ImageAltView.class, asYouType);
		tags.registerViewAnnotation("input", InputCheckView.class, asYouType);
		tags.registerViewAnnotation("textarea", InputCheckView.class, asYouType);
		tags.registerViewAnnotation("select", SelectCheckView.class, asYouType);
		tags.registerViewAnnotation("form", ElementCheckView.class, asYouType);
		final AccessibilityReport report = new AccessibilityReport(bean, asYouType);
		// The listener is registered before the load check, so a bean still loading gets its
		// toggle from the load-complete event.
		bean.getEventBroadcaster().registerBeanEditorListener(report);
		// the toggle can only be made once the editor has loaded (event 228)
		if (bean.isInitFinished()) {
			report.makeToggle();
		}
	}

	private void makeToggle() {
		new ToggleAction(bean, bean.getHTMLPane(), asYouType, "AccessibilityAsYouType", null, null, null);
	}

	@Override
	public void raiseEvent(TextEvent event) {
		if (event.getActionCommand() == TextEvent.LOADING_COMPLETE) {
			makeToggle();
		} else if (event.getActionCommand() == TextEvent.DISPLAY_ACCESSIBILITY_REPORT_ACTION || event.isRaiseEventAction("Accessibility")) {
			// Each request opens a new dialog with fresh checkers.
			show();
		}
	}

	/** Each report gets new checkers: some keep state while they walk one document. */
	private static AccessibilityChecker[] checkers() {
		return new AccessibilityChecker[] {
				new HtmlRootChecker(), new TitleChecker(), new BlockContentChecker(), new ImageAltChecker(),
				new ServerImageMapChecker(), new LinkTextChecker(), new ListChecker(), new TableChecker(),
				new AttributeLabelChecker(ExtraHtmlTag.label), new SelectChecker(), new ObjectChecker(),
				new EmbedChecker(), new VideoEmbedChecker(), new FrameTitleChecker(), new InlineStyleChecker(),
				new InlineScriptChecker(), new DeprecatedMarkupChecker(), new EmphasisChecker() };
	}

	/**
	 * Gives the shown dialog, or null when the document could not be read. The null case is
	 * logged, and callers must allow for it.
	 */
	public AccessibilityDialog show() {
		final JTextPane pane = bean.getHTMLPane();
		final ConfigItem config = bean.getConfig();
		// Fresh checkers each time, because a checker that has walked one document keeps state
		// from it.
		final DocumentChecker checker = new DocumentChecker(bean.getDocumentManager(), true, config, checkers());
		try {
			final List<AccessibilityIssue> results = checker.collectErrors(pane.getDocument());
			final AccessibilityDialog dialog = new AccessibilityDialog(bean.getEventBroadcaster(), pane,
					JOptionPane.getFrameForComponent(pane), results, config, EditorController.getRegistry());
			// The dialog rechecks with this same checker whenever the document changes.
			pane.getDocument().addDocumentListener(new DocumentRecheckListener(dialog, checker));
			dialog.setVisible(true);
			return dialog;
		} catch (BadLocationException e) {
			log.error("Unable to check the document's accessibility.", e);
			return null;
		}
	}
}
