/*
 * Contract for stepping through the tokens of a string from a movable offset.
 */
package app.editor;

public interface Tokenizer {
	int getOffset();
	void setOffset(int newOffset);
	
	String next();
	boolean hasNext();
}
