/*
 * Empty public interface that declares no methods or constants.
 */
package app.editor;

public interface Authentication {

}
