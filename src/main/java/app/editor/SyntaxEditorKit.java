/*
 * Editor kit that creates SyntaxDocument instances wired back to itself and builds their views: a
 * vertical box for the root and a SyntaxParagraphView for each line. install and deinstall track
 * the pane it serves. The document content calls repaintRange after a rescan, which queues a
 * damageRange on that pane's UI.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import javax.swing.JEditorPane;
import javax.swing.plaf.TextUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class SyntaxEditorKit extends DefaultEditorKit implements ViewFactory
{
	private static final Log log = LogFactory.getLog(SyntaxEditorKit.class);

	private JEditorPane pane;

	@Override
	public Document createDefaultDocument()
	{
		return new SyntaxDocument(this);
	}

	public final void repaintRange(final int start, final int end)
	{
		if (null != pane)
		{
			// The pane is checked again inside the queued action, because it may have been
			// deinstalled before the action runs.
			Dispatch.runLater(new ThunkAction()
			{
				public final void run()
				{
					if (null != pane)
					{
						try
						{
							final TextUI ui = pane.getUI();
							ui.damageRange(pane, start, end);
						}
						catch (Exception e)
						{
							log.error("Exception painting Syntax highlights, removing painter", e);
							// After any failure the pane is dropped, so later repaint requests do
							// nothing until the kit is installed again.
							SyntaxEditorKit.this.pane = null;
						}
					}
				}
			});
		}
	}

	@Override
	public void install(JEditorPane pane)
	{
		super.install(pane);
		this.pane = pane;
	}

	@Override
	public void deinstall(JEditorPane pane)
	{
		super.deinstall(pane);
		this.pane = null;
	}

	public ViewFactory getViewFactory()
	{
		return this;
	}

	public View create(final Element element)
	{
		// In a PlainDocument the root is a paragraph element and each line a content element, so
		// lines become SyntaxParagraphViews stacked in a vertical BoxView; other names get no
		// view.
		final String n = element.getName();
		if (n != null)
		{
			if (n.equals(AbstractDocument.ContentElementName))
			{
				return SyntaxParagraphView.create(element);
			}
			else if (n.equals(AbstractDocument.ParagraphElementName))
			{
				return new BoxView(element, View.Y_AXIS);
			}
		}

		return null;
	}
}
