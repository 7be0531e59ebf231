/*
 * Reloads the owner's image, then reports a preference change so layout uses the new size.
 */
package app.editor;

final class ReloadImageTask extends ThunkAction {
	private LazyImageView owner;
	ReloadImageTask(LazyImageView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadImage();
		owner.preferenceChanged(owner, true, true);
	}
}
