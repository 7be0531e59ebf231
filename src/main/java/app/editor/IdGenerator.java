/*
 * Keeps a trial clock and looks up a user name, both through the editor's registry. The first call
 * for a product name and key stores today's julianDay number under the two names joined by a
 * hyphen. Later calls subtract today's number from the stored one. A period counts as valid while
 * the absolute difference stays under 31. The user-name methods read the registry entry tied to
 * the system user name. nextId falls back to the system name, while currentUserName falls back to
 * null.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.registry.RegistryException;
import com.lorvoria.registry.Registry;

import java.util.Calendar;

/**
 * tracks trial periods by storing their start day in the registry
 */
public final class IdGenerator {
    private static final Log logger = LogFactory.getLog(IdGenerator.class);

    private IdGenerator() {}

    public static boolean isTrialValid(String productKey) {
        return isWithinPeriod("Data9.0", productKey, true);
    }

    public static int remainingDays(String productKey) {
        // Example: with a start stored 12 days ago, elapsedDays gives -12, abs gives 12, and 18
        // days remain. From 30 days on, the cap keeps the result at 0. On the very first call
        // today is stored, so the result is 30.
        int elapsed = Math.abs(elapsedDays("Data9.0", productKey, true));
        final int max = 30;
        if (elapsed > max) {
            elapsed = max;
        }

        return max - elapsed;
    }

    public static String productKey() {
        return "Data9.0";
    }

    public static boolean isWithinPeriod(String name, String key, boolean allowSet) {
        // A difference of 30 passes and 31 fails. With nothing stored and allowSet false,
        // Integer.MAX_VALUE comes back and the check fails.
        return Math.abs(elapsedDays(name, key, allowSet)) < 31;
    }

    /**
     * Returns the stored start day minus the current day. When no start day is stored, the current
     * day is stored if setIfNecessary is set, otherwise Integer.MAX_VALUE is returned.
     */
    private static int elapsedDays(String productName, String key, boolean setIfNecessary) {
        Calendar now = Calendar.getInstance();
        // Joining the product name and key gives each pair its own stored start day.
        String registryKey = productName + '-' + key;
        int currentJDay = julianDay(now);
        Registry registry = EditorController.getRegistry();
        if (!registry.contains(registryKey)) {
            if (!setIfNecessary) {
                return Integer.MAX_VALUE;
            }

            // After storing today the code falls through, so the value is read back and the
            // difference is 0.
            registry.addProperty(registryKey, Integer.toString(currentJDay));
        }

        try {
            int prevJday = Integer.parseInt(registry.getProperty(registryKey));
            return prevJday - currentJDay;
        } catch (NumberFormatException nfex) {
            logger.debug("Found invalid value for '" + registryKey + "' in the registry.", nfex);
            // An unparsable stored value is overwritten with today, which restarts the count at 0.
            registry.addProperty(registryKey, String.valueOf(currentJDay));
            return 0;
        }
    }

    /**
     * julian day number of the calendar's date and time
     */
    public static int julianDay(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        // The hour, minutes and seconds are combined into a fractional hour. Divided by 24 below,
        // this adds the time of day as part of a day before the final floor.
        double hour = calendar.get(Calendar.HOUR) + (double) calendar.get(Calendar.MINUTE) / 60L + (float) calendar.get(Calendar.SECOND) / 3600.0D;
        double lhs = Math.floor(275.0D * month / 9.0D);
        double rhs = day + 1.7210135E6D + hour / 24.0D;
        // The sign is +1 when 100 times the year plus the month reaches the constant, and -1
        // otherwise. It sets the direction of the half-day term in the final sum.
        double sign = 100.0D * year + month - 190002.5D >= 0.0D ? 1.0D : -1.0D;
        return (int) Math.floor(367.0D * year - Math.floor((year + Math.floor((month + 9.0D) / 12.0D)) * 7.0D / 4.0D) + lhs + rhs - sign * 0.5D + 0.5D);
    }

    private static Maybe<String> currentUserRecord() {
        try {
            Registry registry = EditorController.getRegistry();
            // The entry is named after the system user. Maybe.some wraps whatever getProperty
            // returns, and a RegistryException gives an empty Maybe instead.
            return Maybe.some(registry.getProperty("user.name." + System.getProperty("user.name")));
        } catch (RegistryException e) {
            logger.debug("Unable to access registry to retrieve the username", e);
            return Maybe.empty();
        }
    }

    /**
     * The author name a new track-changes session starts under: the user name stored in the
     * registry, else the system's user name.
     */
    public static String nextId() {
        // An empty stored name is filtered out, so it falls back to the system user name just as a
        // registry error does.
        return currentUserRecord().filter(new Mapper<String, Boolean>() {
            @Override
            public Boolean apply(String name) {
                return !name.isEmpty();
            }
        }).orValue(System.getProperty("user.name"));
    }

    public static String currentUserName() {
        Maybe<String> record = currentUserRecord();
        // Unlike nextId, this has no fallback: a registry error gives null, and an empty stored
        // name is returned as it is.
        return record.orValue((String) null);
    }
}
