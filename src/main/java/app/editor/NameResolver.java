/*
 * Callback interface that turns an ElementInfo into a String.
 */
package app.editor;

import com.lorvoria.editlive.model.ElementInfo;

public interface NameResolver {
    String convert(final ElementInfo elementInfo);
}
