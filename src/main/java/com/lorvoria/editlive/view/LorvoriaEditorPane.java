/*
 * Replaces the component's mouse and mouse-motion listener registration with two lists of its own,
 * so the at-start methods can put listeners first while an EditorMouseHandler, if present, keeps
 * the last place against ordinary adds. Each list is created on first use, and the getters expose
 * them only as unmodifiable views. Adding a listener enables the matching AWT event mask, since
 * nothing is registered with the superclass.
 */
package com.lorvoria.editlive.view;

import com.lorvoria.editlive.java2.editor.EditorMouseHandler;

import java.awt.AWTEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import javax.swing.JTextPane;

/**
 * Keeps its own lists of mouse and mouse motion listeners, so that
 * listeners can be added at the start, while an editor mouse listener
 * stays at the end.
 *
 */
public abstract class LorvoriaEditorPane extends JTextPane
{
	private List<MouseListener> mouseListeners;
	private List<MouseMotionListener> mouseMotionListeners;

	/**
	 * A duplicate listener is ignored. When an EditorMouseHandler is registered, new listeners go
	 * just before the last entry so that entry stays last.
	 */
	public synchronized void addMouseListener(final MouseListener l)
	{
		if (ensureMouseListeners().contains(l))
		{
			return;
		}
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		if (hasEditorListener(mouseListeners))
		{
			// Example: with [a, handler], adding b gives [a, b, handler]; the check scans the
			// whole list, so any handler present diverts the insert to before the final entry.
			mouseListeners.add(mouseListeners.size()-1, l);
		}
		else
		{
			mouseListeners.add(l);
		}
	}

	private static boolean hasEditorListener(final List<? extends EventListener> listeners)
	{
		for (final EventListener e : listeners)
		{
			if (e instanceof EditorMouseHandler)
			{
				return true;
			}
		}
		return false;
	}

	public void addMouseListenerAtStart(MouseListener listener)
	{
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		// Goes in front of every entry with no duplicate check, so the same listener can end up
		// listed twice.
		ensureMouseListeners().add(0, listener);
	}

	public synchronized void removeMouseListener(MouseListener l)
	{
		ensureMouseListeners().remove(l);
	}

	public List<MouseListener> getMouseListenerList()
	{
		// The view is live, so later adds and removes show through it, but callers cannot change
		// the list.
		return Collections.unmodifiableList(ensureMouseListeners());
	}

	private List<MouseListener> ensureMouseListeners()
	{
		if (mouseListeners == null)
		{
			mouseListeners = new ArrayList<MouseListener>(1);
		}
		return mouseListeners;
	}

	public synchronized void addMouseMotionListener(MouseMotionListener l)
	{
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		final List<MouseMotionListener> local = ensureMouseMotionListeners();
		// Unlike addMouseListener, a listener already in the list is added again.
		if (hasEditorListener(local))
		{
			local.add(local.size()-1, l);
		}
		else
		{
			local.add(l);
		}
	}

	public void addMouseMotionListenerAtStart(final MouseMotionListener ml) {
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		final List<MouseMotionListener> list = ensureMouseMotionListeners();
		list.add(0, ml);
	}

	public synchronized void removeMouseMotionListener(MouseMotionListener l) {
		final List<MouseMotionListener> list = ensureMouseMotionListeners();
		list.remove(l);
	}

	public List<MouseMotionListener> getMouseMotionListenerList()
	{
		return Collections.unmodifiableList(ensureMouseMotionListeners());
	}

	private List<MouseMotionListener> ensureMouseMotionListeners()
	{
		if (mouseMotionListeners == null)
		{
			mouseMotionListeners = new ArrayList<MouseMotionListener>(1);
		}
		return mouseMotionListeners;
	}

	/**
	 * Removes every registered mouse listener.
	 */
	public void removeAllMouseListeners()
	{
		// Iterating a copy lets removeMouseListener shrink the real list without a
		// ConcurrentModificationException.
		for (final MouseListener ml : new ArrayList<MouseListener>(ensureMouseListeners()))
		{
			removeMouseListener(ml);
		}
	}

	/**
	 * Removes every registered mouse motion listener.
	 */
	public void removeAllMouseMotionListeners()
	{
		for (final MouseMotionListener ml : new ArrayList<MouseMotionListener>(ensureMouseMotionListeners()))
		{
			removeMouseMotionListener(ml);
		}
	}
}
