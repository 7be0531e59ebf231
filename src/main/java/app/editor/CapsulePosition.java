/*
 * Segment positions within a capsule group, each with the label used as its style string.
 */
package app.editor;

public enum CapsulePosition implements Labeled {
	ONLY("only"),
	FIRST("first"),
	LAST("last"),
	MIDDLE("middle");

	private final String label;

	CapsulePosition(String label) {
		this.label = label;
	}

	public final String label() {
		return label;
	}
}
