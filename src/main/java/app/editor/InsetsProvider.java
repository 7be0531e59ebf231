package app.editor;

/**
 * A view whose insets the float layout reads, such as a paragraph or a flow of blocks.
 */
public interface InsetsProvider {
    /**
     * Only the top and left insets belong to this contract.
     */
    short getTopInset();

    short getLeftInset();
}
