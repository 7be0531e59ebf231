/*
 * Single shared value returned where a function must produce something but has no result.
 */
package app.editor;

public final class Unit {
	private Unit() {}
	public static final Unit INSTANCE = new Unit();
}
