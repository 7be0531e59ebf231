/*
 * Tabbed pane whose tabs share one content component, which is moved into whichever tab is
 * selected; it can also paint a rendered text watermark beside the tabs. Selecting a tab empties
 * it and shows a wait cursor. Through Dispatch it then moves the shared component into that tab
 * and, unless told otherwise, broadcasts a TAB_CHANGED_ACTION event. TAB_CHANGED_UPDATE events
 * from the editor run the same loading path without broadcasting, and the adding flag mutes that
 * broadcast while a tab is being inserted.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

public final class ImageTabPane extends StyledTabbedPane
{
	private static final Color transparent = new Color( 0, 0, 0, 0);
	final EditorController editor;
	final Component contentComponent;
	boolean adding;
	private String imagePath;
	private static Color tabBackground = new Color( 0xe0dfe3);
	private static Color sideTabBackground = new Color( 0xaeaeae);
	final Rectangle visibleRect = new Rectangle();
	private final boolean customBackground;
	BufferedImage watermark;

	public ImageTabPane( final EditorController editor, final Component contentComponent, String contentType)
	{
		// The flag from the style configuration decides whether paintComponent fills in its own
		// background colour.
		this( editor, contentComponent,
			StyleFactory.fromConfig( editor.getConfig().getRootItem(), RuntimePlatform.platform).useLorvoriaLookAndFeel,
			contentType
		);
	}

	private ImageTabPane( final EditorController editor, final Component contentComponent, boolean consumed, String contentType)
	{
		this.editor = editor;
		this.contentComponent = contentComponent;
		this.customBackground = consumed;

		final ImageTabPane tabPane = this;
		ComponentFactory.applyOrientation( this);
		// On an update event, scans entry indexes from zero until getEntry returns null and finds
		// the entry that is the very object carried by the event. It loads that tab with fireEvent
		// false, so the change is not broadcast back out as an action.
		tabPane.editor.eventBroadcaster.addListener(
			EventListenerFactory.createListener( TextEvent.TAB_CHANGED_UPDATE, new ValueConsumer()
			{
				@Override
				public final void accept( Object state)
				{
					TextEvent e = (TextEvent)state;

					for ( int i = 0; tabPane.editor.getEntry( i) != null; i++)
					{
						if ( tabPane.editor.getEntry( i) == e.getExtraObject())
						{
							tabPane.loadTabContent( i, false);
							return;
						}
					}
				}
			})
		);
		// A null message means no watermark: the image is not rendered here, and paint skips
		// drawing it.
		tabPane.imagePath = License.getTrialMessage( tabPane.editor.getLicence(), tabPane.editor.getPageUrl().getHost(), null);
		if ( imagePath != null)
		{
			this.watermark = TextImageRenderer.renderText(
				imagePath, Color.black, transparent, ComponentFactory.newLabel().getFont(), Allocation.EMPTY, Maybe.empty()
			);
		}
		setName( contentType);
	}

	@Override
	public final void paint( Graphics rgraphics)
	{
		super.paint( rgraphics);

		if ( this.imagePath != null)
		{
			// draw water mark
			final Graphics2D g = (Graphics2D)rgraphics;
			final ImageTabPane tabPane = this;

			// With no tabs the Maybe is empty and nothing is drawn.
			int lastIndex = tabPane.getTabCount();

			(lastIndex <= 0 ? Maybe.empty() : Maybe.some( Integer.valueOf( lastIndex - 1)))
				.ifPresent( new ValueConsumer()
				{
					@Override
					public final void accept( Object state)
					{
						Integer lastIndex = (Integer)state;
						tabPane.computeVisibleRect( tabPane.visibleRect);

						// The watermark is right-aligned in the visible area and drawn only if it
						// clears the last tab. With a width of 600 and a 120-pixel image, x is
						// 479: a last tab ending at 400 leaves room, while one ending at 500 hides
						// the watermark.
						int x = tabPane.visibleRect.width - tabPane.watermark.getWidth() - 1;
						Rectangle lastTab = tabPane.getUI().getTabBounds( tabPane, lastIndex);

						if ( x > lastTab.x + lastTab.width)
						{
							int y;
							if ( EditorUtils.isMac( RuntimePlatform.platform))
							{
								// The image goes 1 px inside the bottom or top of the visible area.
								y = tabPane.getTabPlacement() == JTabbedPane.BOTTOM
									? tabPane.visibleRect.y + tabPane.visibleRect.height - tabPane.watermark.getHeight() - 1
									: tabPane.visibleRect.y + 1;
							}
							else
							{
								// On other platforms the image is centred vertically on the
								// selected tab's bounds and moved 2 pixels down when the tabs sit
								// at the bottom.
								Rectangle r = tabPane.getUI().getTabBounds( tabPane, tabPane.getSelectedIndex());
								y = r.y + (r.height - tabPane.watermark.getHeight()) / 2;
								if ( tabPane.getTabPlacement() == JTabbedPane.BOTTOM)
								{
									y += 2;
								}
							}
							g.drawImage( tabPane.watermark, null, x, y);
						}
					}
				})
			;
		}
	}

	@Override
	protected final void paintComponent( Graphics g)
	{
		if ( customBackground)
		{
			Color consumed = getTabPlacement() == JTabbedPane.TOP ? sideTabBackground : tabBackground;

			GraphicsUtil.fillRectangleColor( g, 0, 0, getWidth(), getHeight(), consumed);
		}

		super.paintComponent( g);
	}

	public final void addEditableTab( final String contentType)
	{
		// adding is cleared again here and also inside the loading thunk, so a selection made
		// while the tab is inserted does not broadcast.
		adding = true;
		// Each tab starts as a one-cell panel whose placeholder text pane shows until the shared
		// content is moved in.
		addTab( contentType, null, new TabContentPanel( new GridLayout( 1, 1)));

		adding = false;
	}

	@Override
	public final void setSelectedIndex( int index)
	{
		// Routes selection through loadTabContent with fireEvent true.
		loadTabContent( index, true);
	}

	public final void loadTabContent( final int index, final boolean fireEvent)
	{
		super.setSelectedIndex( index);

		final int selectedIndex = getSelectedIndex();

		if ( selectedIndex >= 0 && getTabCount() > 0)
		{
			JComponent tab = (JComponent)getComponentAt( selectedIndex);
			// Emptying the newly selected tab lets TabContentPanel paint its placeholder while the
			// content loads.
			tab.removeAll();
			tab.revalidate();
			tab.repaint();
		}

		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
		// The rest runs as a ThunkAction handed to Dispatch.awaitValue; the wait cursor set above
		// is restored at its end.
		Dispatch.awaitValue( new ThunkAction()
		{
			@Override
			public final void run()
			{
				if ( !adding && fireEvent)
				{
					editor.eventBroadcaster.broadcastEvent(
						new TextEvent( this, TextEvent.TAB_CHANGED_ACTION, String.valueOf( index), index)
					);
				}

				adding = false;

				if ( index >= 0 && getTabCount() > 0)
				{
					JComponent tab = (JComponent)getComponentAt( index);
					tab.removeAll();
					// A Swing component has only one parent, so adding the shared component here
					// takes it out of the previously selected tab.
					tab.add( contentComponent);
					tab.revalidate();
					tab.repaint();
				}

				setCursor( Cursor.getDefaultCursor());
				// Only loads not started through setSelectedIndex move focus into the content, and
				// that request is queued with runLater.
				if ( !fireEvent)
				{
					Dispatch.runLater( new ThunkAction()
					{
						@Override
						public final void run()
						{
							contentComponent.requestFocus();
						}
					});
				}
			}
		});
	}

	public final void applyPlacement( ToolbarPosition pos)
	{
		// Uses the position's sortOrder value directly as the JTabbedPane placement constant.
		setTabPlacement( pos.sortOrder);
    }

    /**
     * One-cell tab body that holds a placeholder text pane with a wait cursor.
     */
    static final class TabContentPanel extends JPanel
    {
		private final JTextPane textPane;

		public TabContentPanel( LayoutManager layout)
		{
			super( layout);
			final JTextPane textPane = ComponentFactory.newTextPane();
			this.textPane = textPane;
			textPane.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
			add( textPane);
		}

		@Override
		public final void paint( Graphics g)
		{
			super.paint( g);
			// Once removeAll has left the panel empty, the detached placeholder is sized to the
			// panel and painted by hand.
			if ( getComponentCount() == 0)
			{
				textPane.setLocation( getLocation());
				textPane.setSize( getSize());
				textPane.paint( g);
			}
		}
    }
}
