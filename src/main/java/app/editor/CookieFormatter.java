/*
 * Turns an element record into its tag followed by an equals sign, so a tag of b gives "b="; a
 * null record throws IllegalArgumentException.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.model.ElementInfo;

public final class CookieFormatter implements NameResolver
{
	private static Log log = LogFactory.getLog(NameResolver.class);

	@Override
	public final String convert(ElementInfo cookie)
	{
		log.trace("enter CookieSpecBase.formatCookie(Cookie)");
		if (cookie == null) {
			throw new IllegalArgumentException("Cookie may not be null");
		}

		final StringBuilder buffer = new StringBuilder();
		// Only the tag is used; nothing follows the equals sign.
		buffer.append(cookie.getTag());
		buffer.append('=');
		return buffer.toString();
	}
}
