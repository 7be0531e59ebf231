package app.editor;

/**
 * A view drawn over its neighbours, so it is painted even where its own bounds miss the clip.
 */
public interface OverlayView {
}
