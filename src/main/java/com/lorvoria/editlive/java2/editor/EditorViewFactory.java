/*
 * Picks the Swing View that renders each element of the editor's HTML document. create keeps the
 * default HTMLFactory view for elements with a "$ename" attribute or no resolvable tag. Otherwise
 * createTagView first tries a custom view class registered with the editor's custom tag
 * controller, built by reflection, and then falls back on a chain of tag checks that maps tags to
 * the editor's own view classes. Images take a separate route through createImageView. Failures
 * while building custom views are logged and fall through to the built-in views. After a view is
 * chosen, an Annotatable view is given its own AnnotationManager.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagSpec;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.view.AView;

import app.editor.ImageElementView;
import app.editor.Annotatable;
import app.editor.AnnotationManager;
import app.editor.BlockTagView;
import app.editor.CaptionView;
import app.editor.CellView;
import app.editor.DecoratedView;
import app.editor.ExtraHtmlTag;
import app.editor.EmbeddedObjectView;
import app.editor.EmbedView;
import app.editor.FloatedSectionView;
import app.editor.FloatingFlowView;
import app.editor.FloatingParagraphView;
import app.editor.FormControlView;
import app.editor.HorizontalRuleView;
import app.editor.ImageViews;
import app.editor.ListItemView;
import app.editor.LoadTracker;
import app.editor.NullHtmlView;
import app.editor.RowView;
import app.editor.TableView;
import app.editor.TooltipImageView;
import app.editor.ViewportBoxView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class EditorViewFactory extends HTMLEditorKit.HTMLFactory {

  private static final Log log
          = LogFactory.getLog(EditorViewFactory.class);

  /**
   * Source of the custom tag controller, configuration, load tracker, event broadcaster and
   * content flag that the created views need.
   */
  private final EditorController editor;

  public EditorViewFactory(EditorController editor) {
    this.editor = editor;
  }


  @Override
  public View create(Element e) {
    AttributeSet attr = e.getAttributes();
    // elements carrying an element name attribute get the default view
    boolean hasName = attr.getAttribute("$ename") != null;
    View view;
    if (hasName) {
      view = super.create(e);
    } else {
      HTML.Tag k = ElementUtils.getTag(e);
      if (k == null) { // unexpected
        view = super.create(e);
      } else {
        // check for and handle custom tag less common views
        view = createTagView(e, attr, k);
      }
    }

    // This runs on every path, default views included, so any Annotatable view receives a manager.
    addAnnotationManager(e, view);


    return view;
  }

  @SuppressWarnings("unchecked")
  private View createTagView(Element e, AttributeSet attr, HTML.Tag k) {
    // check for and handle custom tag less common views
    CustomTagController customTagEnabler
            = editor.getCustomTagController();
    Map<HTML.Tag, CustomTagSpec> customViews
            = customTagEnabler.getCustomViews();
    // Registered views are consulted only when at least one exists, and the exact tag is looked up
    // first.
    if (!customViews.isEmpty()) {
      CustomTagSpec customViewSpec = customViews.get(k);
      // Inline tags are kept as attributes on CONTENT elements. So for a non-block tag with no
      // exact match, the first kind-0 spec with a class whose tag key is present as an attribute
      // is used, in map iteration order.
      if (customViewSpec == null && !k.isBlock()) {
        for (Map.Entry<HTML.Tag, CustomTagSpec> customViewEntry
                : customViews.entrySet()) {
          CustomTagSpec spec = customViewEntry.getValue();
          HTML.Tag tag = customViewEntry.getKey();
          if (spec.getKind() == 0
                  && spec.getTagClass() != null
                  && attr.getAttribute(tag) != null
                  && ElementUtils.getTag(e) == HTML.Tag.CONTENT) {
            customViewSpec = spec;
            break;
          }
        }
      }
      // Custom images never take a registered spec here; they drop through to the tag checks,
      // where IMG goes on to createImageView.
      if (customViewSpec != null
              && ElementUtils.isCustomImage(e)) {
        customViewSpec = null;
      }
      if (customViewSpec != null
              && customViewSpec.getTagClass() != null) { // we have a custom view to use
        Object extraData = customViewSpec.getData();
        // see if we can use it
        try {
          // A null result, which means the class is not a View, or any exception falls through to
          // the built-in views below.
          View view = instantiateCustomView(e, customViewSpec.getTagClass(),
                  extraData);
          if (view != null) {
            return view;
          }
        } catch (Exception ex) {
          log.error("Failed to create custom view.", ex);
        }
      }
    }
    
    ConfigSettings config = editor.getConfig();

    if (k == HTML.Tag.BODY) {
      return new ViewportBoxView(e, editor.getLoadTracker(), editor.extraTopInset);
    } else if (k == HTML.Tag.IMG) {
      return createImageView(e, customTagEnabler, config);
    } else if ("eljcustomtag".equalsIgnoreCase(k.toString())
            || k == HTML.Tag.MAP || k == HTML.Tag.AREA) {
      return new NullHtmlView(e);
    } else if (k == HTML.Tag.CONTENT
            || k == ExtraHtmlTag.change) {
      return new AView(e);
    } else if (k == HTML.Tag.LI
            || k == HTML.Tag.CENTER
            || k == HTML.Tag.DL
            || k == HTML.Tag.DT
            || k == HTML.Tag.DD
            || k == HTML.Tag.BLOCKQUOTE
            || k == HTML.Tag.PRE
            || k == HTML.Tag.FORM
            || k == ExtraHtmlTag.fieldset) {
      return new FloatingFlowView(e, editor.getLoadTracker());
    } else if (SectionTag.isSection(k)) {
      // Sections marked with data-lorvoria-embed get an EmbedView wired to the event broadcaster,
      // and other sections get a FloatedSectionView.
      if (e.getAttributes().isDefined("data-lorvoria-embed")) {
        return new EmbedView(e, editor.getLoadTracker(), editor.eventBroadcaster);
      }
      return new FloatedSectionView(e, editor.getLoadTracker());


    } else if (k == HTML.Tag.IMPLIED) {
      // For an implied paragraph, white-space "pre" keeps the default view. An implied paragraph
      // whose first of exactly two children is an eljcustomtag gets a NullHtmlView.
      String wsAttr = (String) attr.getAttribute(CSS.Attribute.WHITE_SPACE);
      if ("pre".equals(wsAttr)) {
        return super.create(e);
      } else if (e.getElementCount() == 2
              && "eljcustomtag".equals(e.getElement(0).getName())) {
        return new NullHtmlView(e);
      } else {
        return createBasicView(e);
      }
    } else if (k == HTML.Tag.P
            || k == HTML.Tag.H1
            || k == HTML.Tag.H2
            || k == HTML.Tag.H3
            || k == HTML.Tag.H4
            || k == HTML.Tag.H5
            || k == HTML.Tag.H6
            || k == HTML.Tag.ADDRESS) {

      return createBasicView(e);
    } else if (k == HTML.Tag.TABLE) {
      return new TableView(editor, e);
    } else if (k == HTML.Tag.TR) {
      return new RowView(e);
    } else if (ElementUtils.isCellTag(k)) {
      return new CellView(editor, e, editor.getLoadTracker());
    } else if (k == HTML.Tag.CAPTION) {
      return new CaptionView(e);
    } else if (k == HTML.Tag.HR) {
      return new HorizontalRuleView(e);
    } else if (k == HTML.Tag.OL
            || k == HTML.Tag.UL) {
      return new ListItemView(e, editor.getLoadTracker());
    } else if (k == ExtraHtmlTag.elMath || k == ExtraHtmlTag.video || k == ExtraHtmlTag.audio) {
      return ImageViews.create(e, editor, config);
    } else if (k == HTML.Tag.INPUT
            || k == HTML.Tag.SELECT
            || k == HTML.Tag.TEXTAREA) {
      // An input of type "image", compared ignoring case, is drawn with an ImageElementView whose
      // resizing is always on and does not depend on the configuration.
      if (k == HTML.Tag.INPUT && "image".equalsIgnoreCase((String) attr.getAttribute(HTML.Attribute.TYPE))) {
        return new ImageElementView(e, true, editor.eventBroadcaster, editor.contentPresent);
      }
      return new FormControlView(e);
    } else if (k == HTML.Tag.APPLET
            || k == ExtraHtmlTag.iframe
            || k == ExtraHtmlTag.embed
            || k == HTML.Tag.OBJECT) {
      return new EmbeddedObjectView(e);
    } else if (k == ExtraHtmlTag.eComment) {
      // The comment is drawn as its tag, as custom tags are: the tag goes in the sixth slot of
      // the data array.
      return new DecoratedView(e, new Object[]{null, null, null, null, null, k});
    } else if (k == ExtraHtmlTag.lookup("dynamicif")) {
      return new BlockTagView(e);
    } else if (k == HTML.Tag.COMMENT) {
      return new DecoratedView(e, new Object[]{null, null, null, null, null, HTML.Tag.COMMENT});
    } else {
      // Any tag not matched above gets the standard HTMLFactory view.
      return super.create(e);
    }
  }

  /**
   * This is the shared view for P, H1 to H6, ADDRESS and implied paragraphs that were not handled
   * above.
   */
  private static FloatingParagraphView createBasicView(Element e) {
    return new FloatingParagraphView(e);
  }


  /**
   * A custom image first tries the controller's view for unregistered tags, if one is set, and
   * falls back to a TooltipImageView when that view is missing, null or fails. A regular image
   * gets an ImageElementView that can resize unless the configuration disables inline image
   * resizing.
   */
  private View createImageView(Element e, CustomTagController customTagEnabler, ConfigSettings config) {
    if (ElementUtils.isCustomImage(e)) {
      if (customTagEnabler.getUnregisteredCustomTagView() != null) {
        View view = null;
        try {
          view = instantiateCustomView(e, customTagEnabler.getUnregisteredCustomTagView(),
                  customTagEnabler.getUnregisteredCustomTagExtraData());
        } catch (Exception ex) {
          log.error("Failed to create custom view for unregistered tags.", ex);
        }
        if (view != null) {
          return view;
        }
      }
      return new TooltipImageView(e);
    } else {
      boolean resize = !config.isDisableInlineImageResizing();
      return new ImageElementView(e, resize, editor.eventBroadcaster, editor.contentPresent);
    }
  }

  /**
   * Returns null when the class is not a View. It prefers an (Element, Object) constructor that
   * receives the extra data, and falls back to an (Element) constructor. If neither exists, the
   * second lookup's NoSuchMethodException reaches the caller. Any exception thrown while the
   * fallback constructor runs also reaches the caller. Failures inside the first attempt are only
   * logged.
   */
  private static View instantiateCustomView(Element e, Class<?> viewClass, Object extraData) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
    View view = null;
    if (View.class.isAssignableFrom(viewClass)) {
      try {
        Constructor<?> constructor = viewClass.getConstructor(new Class[]{Element.class, Object.class});
        if (constructor != null) {
          view = (View) constructor.newInstance(new Object[]{e, extraData});
        }
      } catch (NoSuchMethodException ex) {
        Constructor<?> constructor = viewClass.getConstructor(new Class[]{Element.class});
        if (constructor == null) {
          log.error("Failed to use custom view as it does not have a constructor which accepts an Element or an Element and an Object.");
        } else {
          view = (View) constructor.newInstance(new Object[]{e});
        }
      } catch (Exception ex) {
        log.error("Failed to create custom view.", ex);
      }

    }
    return view;
  }

  /**
   * The manager is built from the element's name and the shared custom tag controller. A new
   * manager is created for each view.
   */
  private void addAnnotationManager(Element e, View v) {
    if (v instanceof Annotatable) {
      CustomTagController controller = editor.getCustomTagController();
      String editorName = e.getName();
      AnnotationManager manager = new AnnotationManager(controller, editorName);
      Annotatable annotatable = (Annotatable) v;
      annotatable.setViewAnnotationManager(manager);
    }
  }

  /**
   * This exposes the editor's tracker, the same one handed to the body, flow, section, cell and
   * list views created above.
   */
  public final LoadTracker getLoadTracker() {
    return editor.getLoadTracker();
  }
}
