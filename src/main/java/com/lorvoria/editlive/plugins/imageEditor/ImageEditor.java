/*
 * Plugs image editing into the editor. Once the editor is initialized it registers a downscaling
 * pre-processor and reads the config and license. If both allow editing, it relabels the image
 * actions, attaches enable filters to each supported command, builds an optional inline image
 * toolbar and subscribes itself to editor events. raiseEvent sends each supported command to an
 * ImageResampler transform, wrapped between ADD_UNDO and ENABLE_UNDO broadcasts. Cropping is
 * modal: the first crop command hooks the cropper and a key listener into the editor pane, a
 * second crop (or Enter) applies the crop rectangle, and tryInitialize unhooks everything.
 */
package com.lorvoria.editlive.plugins.imageEditor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;

import app.editor.ActionProperties;
import app.editor.CropFilters;
import app.editor.DropShadowFilters;
import app.editor.ImageCache;
import app.editor.ImageCropController;
import app.editor.ImageDownscaler;
import app.editor.ImageFlip;
import app.editor.ImageLoader;
import app.editor.ImageResampler;
import app.editor.InlineToolbars;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.PendingImages;
import app.editor.Reflection;
import app.editor.RoundedCorners;
import app.editor.Rotation;
import app.editor.ValueConsumer;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;

public class ImageEditor extends SafeLoadingPlugin implements EventListener {

    private static final Log log = LogFactory.getLog(ImageEditor.class);

    /** When false, pending image resizes are not applied. */
    private boolean resizeEnabled = true;

    /**
     * The image cropper object.
     */
    private ImageCropController cropper;

    private LorvoriaEditorPane editorPane;

    /**
     * True from the first crop command until tryInitialize runs; it decides whether the next crop
     * command starts a crop or applies it, and setCropping keeps the crop action's label in step
     * with it.
     */
    private boolean cropping;

    /**
     * Stays null unless editing passed the config and license checks; once set it may still hold
     * no toolbar, so every use goes through ifPresent.
     */
    private Maybe<InlineToolbar> inlineToolbar;

    /**
     * Set in editorInitialized; the toolbar listeners read the currently selected image element
     * from it.
     */
    ImageManager imageManager;

    /** Key handling while cropping: Enter crops, Escape cancels. */
    private KeyAdapter keyListener = new KeyAdapter() {
        @Override
        public final void keyPressed(KeyEvent evt) {
            // Enter is turned into the same crop custom event the toolbar raises, so raiseEvent
            // applies the crop because cropping is already true; consuming the key keeps the
            // editor's own Enter handling from also seeing it.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                // Crop.
                TextEvent textEvent = new TextEvent(this, TextEvent.CUSTOM_ACTION, "crop", TextEvent.CustomAction.RAISE_EVENT);
                getBean().getEventBroadcaster().broadcastEvent(textEvent);
                evt.consume();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // Escape leaves crop mode without transforming the image.
                tryInitialize();
            }
        }
    };

    /**
     * Enables the image actions only when the selected image can be loaded.
     */
    ImageLoadFilter imageFilter;

    private Translator translator;

    /**
     * Runs every image transform and the pending resizes against the document.
     */
    private ImageResampler editController;

    private PendingImages imageResizer;

    private ViewManager viewManager;

    /**
     * The no-argument form has no bean, so getBean() is null; the translator is created here so
     * setCropping and getCropLabel work even if editorInitialized has not run.
     */
    ImageEditor() {
        this(null);
        this.setEnabled(true);
        translator = new Translator(ImageEditor.class);
    }

    /**
     * Constructor sets the default attributes of the Plugin.
     *
     * @param bean the bean this plugin belongs to
     */
    public ImageEditor(ELJBean bean) {
        super(bean, "7.2", "imageEditor");
        log.debug("Loading imageEditor plugin");
    }

    /**
     * Sets up the image editing actions, filters and toolbar once the editor is ready.
     */
    @Override protected void editorInitialized() {
        final ELJBean eljBean = getBean();
        this.editorPane = this.getEditorPane();

        imageManager = eljBean.getImageManager();

        editController = new ImageResampler(editorPane, eljBean.getDocumentModifier(), eljBean.getDocumentManager(), eljBean.getImageManager(), eljBean.getCacheManager());

        translator = new Translator(ImageEditor.class);

        viewManager = getBean().getViewManager();

        // Add our pre-processor.
        eljBean.addImagePreProcessor(new ImageDownscaler(
                eljBean.getConfig(), eljBean.getHttpFactory().getImageManager(), eljBean.getDocumentModifier(), eljBean
                        .getDocumentManager(), editorPane, eljBean.getImageManager(), eljBean.getCacheManager()));

        //Read the config to see if images are allowed to be edited
        boolean enabled = true;
        // Editing stays on unless the config has mediaSettings, then images, with enableEditing
        // set to "false" in any letter case; a missing config, section or setting keeps it on.
        ConfigItem configItem = getBean().getConfig();
        if (configItem != null) {
            configItem = configItem.getFirstChildItem("mediaSettings");
            if (configItem != null) {
                configItem = configItem.getFirstChildItem("images");
                if (configItem != null) {
                    if ("false".equalsIgnoreCase(configItem.getSetting("enableEditing"))) {
                        enabled = false;
                    }
                }
            }
        }
        if (enabled) {
          // Without the enterprise license none of the actions, filters or listeners below are set
          // up, so raiseEvent never receives events.
          if (getBean().isLicensedForEnterpriseEdition(false)) {
            if (editorPane != null) {
              // The cropper exists only when there is an editor pane; every later use of the
              // cropper sits behind the same editorPane null check.
              cropper = new ImageCropController(editorPane, viewManager, getBean().getImageManager());
            }

            ActionController ac = ImageEditor.this.getBean().getActionController();
            ActionProperties aProps;

            aProps = new ActionProperties(ImageEditor.class, "rotate_clockwise_16.png", translator.getString(1578));
            ac.updateAction("rotateCW", aProps);

            aProps = new ActionProperties(ImageEditor.class, "rotate_counter_clockwise_16.png", translator.getString(1579));
            ac.updateAction("rotateCCW", aProps);

            aProps = new ActionProperties(ImageEditor.class, "flip_vertical_16.png", translator.getString(1580));
            ac.updateAction("flipVertical", aProps);

            aProps = new ActionProperties(ImageEditor.class, "flip_horizontal_16.png", translator.getString(1581));
            ac.updateAction("flipHorizontal", aProps);

            aProps = new ActionProperties(ImageEditor.class, "reflect_effect_16.png", translator.getString(1582));
            ac.updateAction("reflect", aProps);

            aProps = new ActionProperties(ImageEditor.class, "drop_shadow_effect_16.png", translator.getString(1583));
            ac.updateAction("dropShadow", aProps);

            aProps = new ActionProperties(ImageEditor.class, "round_corners_effect_16.png", translator.getString(1584));
            ac.updateAction("roundedCorners", aProps);

            // setCropping(false) right after gives the crop action its initial label and
            // isCropping value.
            aProps = new ActionProperties(ImageEditor.class, "crop_16.png", getCropLabel(), Boolean.TRUE);
            ac.updateAction("crop", aProps);
            setCropping(false);

            // Each supported action ends up with three filters: design view rather than text view,
            // a selected image that can actually be loaded, and a caret inside editable content.
            imageFilter = new ImageLoadFilter(getBean());
            final GenericEnabledFilter linkFilter = new GenericEnabledFilter(TextEvent.IN_EDITABLE_CONTENT_UPDATE, TextEvent.NOT_IN_EDITABLE_CONTENT_UPDATE, true);
            final GenericEnabledFilter editFilter = new GenericEnabledFilter(TextEvent.DESIGN_VIEW_ACTION, TextEvent.TEXT_VIEW_ACTION, true);

            // Register the filters with each supported image action.
            for (final String actionPersistName : SupportedCommands.commands) {
                final LorvoriaAction action = getBean().getActionController().getAction(actionPersistName);
                if (action != null) {
                    action.addEnabledFilter(editFilter);
                    action.addEnabledFilter(imageFilter);
                    action.addEnabledFilter(linkFilter);
                }
            }
            // Starts disabled so the image actions stay off until an image-selection event
            // re-enables the filter.
            imageFilter.setEnabled(false);

            final EventBroadcaster eventBroadcaster = getBean().getEventBroadcaster();
            eventBroadcaster.registerBeanEditorListener(editFilter);
            eventBroadcaster.registerBeanEditorListener(imageFilter);
            eventBroadcaster.registerBeanEditorListener(linkFilter);

            // The toolbar follows imageFilter: on each property change it is placed over the
            // selected image element if the filter is enabled, and hidden otherwise. Because
            // imageFilter enables only after an asynchronous load succeeds, the toolbar does not
            // show for an image that fails to load.
            this.inlineToolbar = InlineToolbars.getInlineToolbar(getBean(), "img").map(new Mapper<List<List<LorvoriaAction>>, InlineToolbar>() {
                @Override
                public InlineToolbar apply(List<List<LorvoriaAction>> actions) {
                    final InlineToolbar toolbar = getBean().getToolbarFactory().createInlineToolbar(actions, false);
                    imageFilter.addPropertyChangeListener(new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            if (imageFilter.isEnabled()) {
                                toolbar.updateBounds(imageManager.getImageElement());
                                toolbar.showToolbar();
                            } else {
                                toolbar.hideToolbar();
                            }
                        }
                    });
                    return toolbar;
                }
            });

            // Registering here means raiseEvent only runs once the cropper, filters and
            // inlineToolbar are in place.
            getBean().getEventBroadcaster().registerBeanEditorListener(this);
            imageResizer = new PendingImages(
                editorPane, eljBean.getDocumentModifier(), new ImageLoader(eljBean.getDocumentManager(), eljBean.getCacheManager()),
                new ImageCache(eljBean.getCacheManager()));
            getBean().getEventBroadcaster().registerBeanEditorListener(imageResizer);


            log.debug("initComplete for imageEditor plugin");
          } else {
            log.error("Image editing not available on current license");
          }
        } else {
          log.error("Image editing disabled in config");
        }

    }


    /** {@inheritDoc} */
    @Override
    public void raiseEvent(final TextEvent event) {
      if (!isEnabled())
        return;

      switch (event.getActionCommand()) {
      case TextEvent.CUSTOM_ACTION: {
        // Accepted only for RAISE_EVENT custom actions that name a command in SupportedCommands;
        // that set ignores case, so the branches below compare with equalsIgnoreCase as well.
        if ((event.getExtraInt() == TextEvent.CustomAction.RAISE_EVENT) && SupportedCommands.commands.contains(event.getExtraString())) {
          event.setHandled(true);

          // ADD_UNDO before the change and ENABLE_UNDO at the end bracket the transform so it
          // forms a single undo step.
          getBean().getEventBroadcaster().broadcastSimpleEvent(TextEvent.ADD_UNDO);

          final String action = event.getExtraString();

          if (action.equalsIgnoreCase("crop")) {
            // A second crop command applies the selection. For example, a 120x0 selection is only
            // logged and leaves the image untouched, but either way tryInitialize ends crop mode.
            if (cropping) {
              final Rectangle selection = cropper.getCropRect();
              if (selection.width > 0 && selection.height > 0) {
                editController.transformImage(CropFilters.createCropFilter(cropper));
              }
              else {
                log.debug("Width and/or height <= 0 - can't resize");
              }
              this.tryInitialize();
            }
            else {
              // On the first crop command the label switches to the cropping text, and dragging is
              // turned off so mouse drags reach the cropper. The cropper and keyListener are then
              // added so that Enter and Escape work.
              setCropping(true);
              if (editorPane != null) {
                editorPane.setDragEnabled(false);

                cropper.beginCrop();

                editorPane.addMouseListenerAtStart(cropper);
                editorPane.addMouseMotionListenerAtStart(cropper);
                editorPane.addKeyListener(keyListener);
              }
            }
          }
          else {
            // Any other command first ends an active crop, so a transform never runs while the
            // cropper is still hooked in.
            this.tryInitialize();

            if (action.equalsIgnoreCase("rotateCW")) {
              this.rotate(0);
            }
            else if (action.equalsIgnoreCase("rotateCCW")) {
              this.rotate(1);
            }
            else if (action.equalsIgnoreCase("flipVertical")) {
              this.flip(0);
            }
            else if (action.equalsIgnoreCase("flipHorizontal")) {
              this.flip(1);
            }
            else if (action.equalsIgnoreCase("reflect")) {
              editController.transformImage(Reflection.reflectionFilter);
            }
            else if (action.equalsIgnoreCase("dropShadow")) {
              editController.transformImage(DropShadowFilters.dropShadowFilter);
            }
            else if (action.equalsIgnoreCase("roundedCorners")) {
              editController.transformImage(RoundedCorners.roundFilter);
            }
          }
          // Get the focus back.
          if (editorPane != null) {
            // Focus returns to the pane, and the inline toolbar is re-measured against the image
            // element because a rotation or effect can change the image's bounds.
            editorPane.requestFocus();

            // If an inline toolbar is present, relocate it to the current point
            inlineToolbar.ifPresent(new ValueConsumer<InlineToolbar>() {
              @Override
              public void accept(InlineToolbar t) {
                t.updateBounds(getBean().getImageManager().getImageElement());
                t.repositionAtCurrentPoint();
              }
            });
          }

          // Makes the change an undo step of its own, and is only sent when the action was handled
          // here.
          getBean().getEventBroadcaster().broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
        }
        else if (event.getExtraInt() == TextEvent.CustomAction.UPLOAD_FILES) {
          // Upload-file custom actions are not marked handled; they only trigger the pending
          // resize.
          applyImageResize();
        }
        break;
      }
      case TextEvent.SOURCE_RETRIEVED: {
        // Once the source is retrieved, pending resizes are applied unless resampling has been
        // disabled.
        applyImageResize();
        break;
      }
      case TextEvent.NOT_IMAGE_UPDATE: {
        // Moving off an image cancels any crop and hides the toolbar.
        this.tryInitialize();
        inlineToolbar.ifPresent(new ValueConsumer<InlineToolbar>() {
          @Override
          public void accept(InlineToolbar t) {
              t.hideToolbar();
          }
        });
        break;
      }
      case TextEvent.DISABLE_IMAGE_RESAMPLING: {
        // These two cases only toggle the flag read by applyImageResize; resizes already applied
        // stay in place.
        this.resizeEnabled = false;
        break;
      }
      case TextEvent.ENABLE_IMAGE_RESAMPLING: {
        this.resizeEnabled = true;
        break;
      }
      case TextEvent.IMAGE_LOADED: {
        // A hidden toolbar stays hidden; a visible one is re-fitted to the loaded image.
        inlineToolbar.ifPresent(new ValueConsumer<InlineToolbar>() {
          @Override
          public void accept(InlineToolbar t) {
            if (t.isVisible()) {
              t.updateBounds(imageManager.getImageElement());
              t.repositionAtCurrentPoint();
            }
          }
        });
        break;
      }
      }
    }

    /**
     * Hands the PendingImages tracker to the resampler, and does nothing while resizeEnabled is
     * false.
     */
    private void applyImageResize() {
        if (resizeEnabled) {
            editController.resampleImages(imageResizer);
        }
    }

    /**
     * Rotates the selected image.
     *
     * @param rotation 0 for clockwise, 1 for counter-clockwise.
     */
    private void rotate(int rotation) {
        // raiseEvent passes 0 for rotateCW and 1 for rotateCCW.
        this.editController.transformImage(Rotation.rotationFilter(rotation));
    }

    /**
     * 0 flips vertically and 1 horizontally, matching the flipVertical and flipHorizontal
     * commands.
     */
    private void flip(int flip) {
       this.editController.transformImage(ImageFlip.flipFilter(flip));
    }

    /**
     * Leaves crop mode by resetting the flag and label, restoring dragging, unhooking the cropper
     * and key listener, and ending the crop. It is also called when no crop is active: from
     * Escape, from non-crop commands and on NOT_IMAGE_UPDATE.
     */
    final void tryInitialize() {
        this.setCropping(false);
        if (editorPane != null) {
            editorPane.setDragEnabled(true);
            editorPane.removeMouseListener(cropper);
            editorPane.removeMouseMotionListener(cropper);
            editorPane.removeKeyListener(this.keyListener);
            cropper.endCrop();
        }
    }

    /**
     * Stores the mode and mirrors it on the crop action: the name becomes the translated cropping
     * text while cropping and getCropLabel otherwise, and "isCropping" carries the flag. This is
     * skipped when there is no bean or no crop action.
     */
    private void setCropping(final boolean cropping) {
        this.cropping = cropping;

        final String name = cropping ? translator.getString(1577) : getCropLabel();
        final boolean isCropping = cropping;
        if (getBean() != null) {
          LorvoriaAction a = getBean().getActionController().getAction("crop");
          if (a != null) {
            a.putValue(Action.NAME, name);
            a.putValue("isCropping", isCropping);
          }
        }
    }

    /**
     * Label shown when not cropping; it is used for the initial action properties and by
     * setCropping.
     */
    private String getCropLabel() {
        return translator.getString(1576);
    }

    /**
  * @return the image resizer
  */
 public PendingImages getImageResizer() {
   // Null until editorInitialized has run with editing enabled and licensed.
   return imageResizer;
 }
}
