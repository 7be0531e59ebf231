/*
 * Contract for fetching the permissions a class loader grants a code source, when available.
 */
package app.editor;

import java.security.CodeSource;
import java.security.PermissionCollection;

public interface PermissionProvider extends Availability {
	PermissionCollection getPermissions(ClassLoader loader, CodeSource codeSource);
}
