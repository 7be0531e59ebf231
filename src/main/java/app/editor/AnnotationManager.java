package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagSpec;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.View;

/**
 * Holds the view annotations that have been declared for a tag.
 */
public class AnnotationManager {
	private static final Log log = LogFactory.getLog( AnnotationManager.class );

	private final String tagName;

	/**
	 * The list is kept in load order. paint, getToolTipText and getCursor all walk this order, so
	 * earlier annotations win for tooltips and cursors.
	 */
	private final List<ViewAnnotation> annotations = new ArrayList<>(3);

	/** The number of declared specs already processed, including any that could not be loaded. */
	private int processedSpecs;

	private final CustomTagController tagController;

	/**
	 * Create an AnnotationManager for a specific tag name.
	 *
	 * @param tagController The tag controller
	 * @param tagName The tag name
	 */
	public AnnotationManager(CustomTagController tagController, String tagName) {
		this.tagController = tagController;
		this.tagName = tagName;

		// Load any annotations that have already been declared
		loadAnnotations();
	}

	/**
	 * Call the paint method of all ViewAnnotations.
	 * @param g The Graphics context to draw with
	 * @param bounds The rectangle that the View being painted fills
	 */
	public final void paint( Graphics g, Shape bounds ) {
		// Annotations paint in load order, so later ones draw over earlier ones.
		for (ViewAnnotation annotation : annotations) {
			annotation.paint(g, bounds);
		}
	}

	private void addAnnotation( ViewAnnotation annotation ) {
		annotations.add( annotation );
	}

	/**
	 * Loads any newly declared annotations and updates all annotations from the view.
	 * @param view The View the annotations take their properties from
	 */
	public final void refresh(View view) {
		// New annotations are loaded first, so they also receive properties from the view.
		loadAnnotations();
		for (ViewAnnotation annotation : annotations) {
			annotation.setPropertiesFromAttributes(view);
		}
	}

	/**
	 * This method queries all registered annotations and returns the first non-null tooltip.
	 * @param x The x coordinate relative to Component
	 * @param y The y coordinate relative to Component
	 * @param alloc The Rectangle that the View model coordinates are mapped into
	 * @return The View's tooltip text
	 */
	public final String getToolTipText( float x, float y, Rectangle alloc ) {
		String tip;
		for (ViewAnnotation annotation : annotations) {
			// Some annotations may return null, so we give other annotations a chance
			if ((tip = annotation.getToolTipText(new Point((int) x, (int) y), alloc)) != null) {
				return tip;
			}
		}
		return null;
	}

	/**
	 * This method queries all registered annotations and returns the first non-null Cursor.
	 * @param event The MOUSE_MOVED event
	 * @param pos The position relative to the HTML document
	 * @param alloc The Rectangle that the View model coordinates are mapped into
	 * @param loc The Point that was clicked on, relative to Component
	 * @return A Cursor or null if the base cursor should be used
	 */
	public final Cursor getCursor( MouseEvent event, int pos, Rectangle alloc, Point loc ) {
		Cursor cursor;
		for (ViewAnnotation annotation : annotations) {
			// Some annotations may return null, so we give other annotations a chance
			if ((cursor = annotation.getCursorFor(event, pos, loc, alloc)) != null) {
				return cursor;
			}
		}
		return null;
	}

	/**
	 * Asks the tag controller for any view annotations that have been declared and creates those not yet loaded.
	 * An annotation is created with a constructor taking an Object, or else with its no-argument constructor,
	 * and is only kept if it is a ViewAnnotation.
	 */
	private void loadAnnotations() {
		// Load any annotations that have already been declared
		List annotations = tagController.getViewAnnotationsForTag(tagName);

		// This assumes the controller's list only grows. Specs at positions below the number
		// already processed are skipped, and only the tail is instantiated.
		if (annotations != null && annotations.size() != processedSpecs) {
			Class cls;	// The class of the annotation
			Object data;

			for (int loop = processedSpecs; loop < annotations.size(); loop++) {
				Object annotation;
				cls = ((CustomTagSpec) annotations.get(loop)).getTagClass();
				data = ((CustomTagSpec) annotations.get(loop)).getData();

				try {
					// The constructor taking an Object is tried first and receives the spec's
					// data. A NoSuchMethodException falls back to the no-argument constructor.
					annotation = cls.getConstructor(Object.class).newInstance(data);

					// An instance that is not a ViewAnnotation is dropped without logging.
					if (annotation instanceof ViewAnnotation) {
						addAnnotation((ViewAnnotation) annotation);
					}
				} catch (NoSuchMethodException e) {
					try {
						annotation = cls.getConstructor().newInstance();

						if (annotation instanceof ViewAnnotation) {
							addAnnotation((ViewAnnotation) annotation);
						}
					} catch (Exception ex) {
						// A failure is only logged at debug level, and that spec is skipped.
						log.debug("Unable to create ViewAnnotation", ex);
					}
				} catch (Exception e) {
					log.debug("Unable to create ViewAnnotation", e);
				}
			}
			processedSpecs = annotations.size();
		}
	}
}
