/*
 * Exposes the protected SecureClassLoader.getPermissions through a Method looked up once when the
 * class loads. It returns the permissions that a class loader grants to a code source. Callers
 * must check isAvailable first, because getPermissions invokes the method with no null check.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Method;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.SecureClassLoader;

/**
 * Gets ClassLoader permissions through SecureClassLoader.getPermissions, looked up reflectively.
 */
public final class ClassLoaderPermissions implements PermissionProvider {
	private static final Log log = LogFactory.getLog(ClassLoaderPermissions.class);

	private static final Method permissionsMethod =
	ReflectionLookups.findMethod(SecureClassLoader.class, "getPermissions", CodeSource.class);

	@Override
	public final boolean isAvailable() {
		return permissionsMethod != null;
	}

	@Override
	public final PermissionCollection getPermissions(ClassLoader loader, CodeSource codeSource) {
		try {
			return (PermissionCollection) permissionsMethod.invoke(loader, codeSource);
		} catch (Exception e) {
			// Failures that get past rethrowFatal are logged and answered with null, so callers
			// must handle a null collection.
			ExceptionUtil.rethrowFatal(e.getCause());
			log.error("Failed to check permissions for plugin.", e);
			return null;
		}
	}
}
