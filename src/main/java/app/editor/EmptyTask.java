/*
 * A no-op task: run returns at once without doing anything.
 */
package app.editor;

final class EmptyTask extends ThunkAction {
    @Override
    public void run() {
    }
}
