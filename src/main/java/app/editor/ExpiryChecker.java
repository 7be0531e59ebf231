/*
 * Reads an expiry date from the last eight characters of a license domain string and compares it
 * with the moment of construction, as a flag or as a day count. Both calendars are fixed in the
 * constructor, so repeated calls always see the same "now".
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExpiryChecker {

	private static final Log LOG = LogFactory.getLog(ExpiryChecker.class);

	private final Calendar now;
	private final Calendar expiry;

	public ExpiryChecker(String domain) {
		now = Calendar.getInstance();
		expiry = Calendar.getInstance();

		try {
			// The tail is split into four year digits, two month digits and two day digits. A
			// short string or non-digits throw before expiry.set, so expiry keeps its construction
			// time.
			String year = domain.substring(domain.length() - 8, domain.length() - 4);
			String month = domain.substring(domain.length() - 4, domain.length() - 2);
			String day = domain.substring(domain.length() - 2, domain.length()) ;

			// Calendar months are zero-based, hence the minus one.
			expiry.set(Integer.parseInt(year), Integer.parseInt(month) -1, Integer.parseInt(day));
		}
		catch (Exception e) {
			LOG.warn("Unable to parse expiry date from timed license domain " + domain, e);
		}
	}

	public final boolean isExpired() {
		DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
		LOG.debug("Now: " + format.format(now.getTime()));
		LOG.debug("Expire: " + format.format(expiry.getTime()));
		return now.after(expiry);
	}


	/**
	 * Subtracts the IdGenerator.julianDay values, so the result turns negative once expiry's value
	 * falls below now's.
	 */
	public final int daysRemaining() {
		int days1 = IdGenerator.julianDay(now);
		int days2 = IdGenerator.julianDay(expiry);
		return days2 - days1;
	}
}
