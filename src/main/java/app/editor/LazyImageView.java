/*
 * An image view that renders a math image for its element. It looks up the element's id in the
 * controller's custom tag configuration, wraps the found name in angle brackets, and renders it
 * through MathMlImageRenderer, memoizing each tag string. create returns the view at once and
 * loads the image on a background thread, which runs ReloadImageTask once the math component
 * loads. If there is no tag or no rendered image, loadImage falls back to the superclass load with
 * source set to "mathml".
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigSettings;

import java.awt.Container;
import java.awt.Image;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public final class LazyImageView extends TooltipImageView {
	private final EditorController c;
	final MathMlImageRenderer imageLoader;
	/**
	 * Rendered images keyed by tag string, so a tag is rendered once per view.
	 */
	private final Memoizer<String, Maybe<Image>> imageCache;

	public static LazyImageView create(final Element e, final EditorController c, final ConfigSettings settings) {
	    final LazyImageView view = new LazyImageView(e, c, settings);
	    // The component check and reload happen off the calling thread, so create does not wait on
	    // them.
	    BackgroundRunner.startThread(SafeExecution.guardAction(new ThunkAction() {
		    public void run() {
			    if (MathFlowReflector.ensureLoaded(c, false)) {
				    Dispatch.awaitValue((Thunk) new ReloadImageTask(view));
			    }
		    }
	    }));
	    return view;
	}
	

	private LazyImageView(Element elem, EditorController c, final ConfigSettings settings) {
		super(elem);
		this.c = c;
		this.imageLoader = new MathMlImageRenderer(MathFlowReflector.getComposerKey(c.getLicence(), c.getConfig()));
		this.imageCache = Memoizer.memoize(new Mapper<String, Maybe<Image>>() {
		    public Maybe<Image> apply(String tag) {
		        return imageLoader.renderImage(tag, getContainer(), new MathImageOptions(settings));
		    }
		});
	}

	@Override
    public void loadImage() {
		final LazyImageView self = this;
		

		Maybe<String> maybeTag;
		if (MathFlowReflector.isLoaded()) {
			maybeTag = ElementUtils.getAttributeValue(getElement(), HTML.Attribute.ID).flatMap(new Mapper<Object, Maybe<String>>() {
				public Maybe<String> apply(Object id) {
					return Maybe.ofNullable(c.getTagConfig().getCustomTags().get(id.toString())).map(new TagWrapper());
				}
			});
		} else {
			// Before the math component is loaded no tag is looked up, which sends loadImage to
			// the fallback branch.
			maybeTag = Maybe.emptyString;
		}
		
		maybeTag.flatMap(new Mapper<String, Maybe<Image>>() {
			public Maybe<Image> apply(String tag) {
				return imageCache.apply(tag);
			}
		}).consume(new Mapper<Image, Unit>() {
			public Unit apply(Image img) {
		        // On success the image replaces any earlier one and clears the failure flag before
		        // sizes are taken from it.
		        self.image = img;
		        self.imgLoaded = true;
		        self.failed = false;

				Container c = self.getContainer();
				self.width = self.image.getWidth(c);
				self.height = self.image.getHeight(c);
				// Top-level children are told to lay out again for the new width and height.
				for (View child : ViewUtils.getTopLevelChild(self)) {
					child.preferenceChanged(null, true, true);
				}
				if (c != null) {
					c.repaint();
				}
				self.safePreferenceChanged();
				return Unit.INSTANCE;
			}
		}, new ThunkAction() {
			// Fallback when no tag is found or rendering yields no image.
			@Override
			public void run() {
				self.source = "mathml";
				LazyImageView.super.loadImage();
			}
			
		});
	}
	

	@Override
    public float getAlignment(int axis) {
	    if (axis == View.Y_AXIS) {
	    	float preferredSpan = getPreferredSpan(View.Y_AXIS);
	    	// Places the baseline at the renderer's ascent. Example: a span of 30 with ascent 20
	    	// gives (30 - 20) / 30 ≈ 0.33.
	    	return (preferredSpan - imageLoader.getAscent()) / preferredSpan;
	    } else {
	    	return super.getAlignment(axis);
	    }
    }
}
