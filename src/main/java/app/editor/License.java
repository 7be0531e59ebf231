package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Object that reflects license file information it contains such fields as
 * licensee, accountID, domain, activationURL etc. It can also perform virtual
 * capability checks to determine whether the user is able to use a given
 * product or not.
 */
public class License {

    /** ID. */
    private String accountId;
    /** Domain which this licence is registered under. */
    private String domain       = "";
    /** Licence key. */
    private String key          = "";
    /** Validation url. */
    private String activationUrl;
    /**
     * Set only from the "forceActive" key of the map constructor; only used by toString.
     */
    private boolean forceActive;
    /** Can it use the MathML editor? */
    private boolean eqEditor;
    /** Token associated with this licence's order. */
    private String token;
    /**
     * Set from either the "productivityPack" or the "enterpriseEdition" key. When true, isActive
     * returns true at once without checks or dialogs.
     */
    private boolean productivityPack;
    /** How many days to warn before expiry? Negative iff no warnings */
    private int timedWarningPeriod = -1;

    /** The user whom the license was meant for. */
    private String licensee;

    /** The logger for this instance. */
    private static final Log LOG = LogFactory.getLog(License.class);

    /**
     * Creates a license object with the given fields.
	 * @param accountID    Customer identifier.
	 * @param activationURL Location to POST to to verify licence.
	 * @param domain        Domain which this licence is registered under.
	 * @param key           Key number and subscription data.
	 * @param licensee      Who this is meant for.
	 */
	public License(final String accountID,
				   final String activationURL,
				   final String domain,
				   final String key,
				   final String licensee) {
		this.accountId = accountID;
		this.activationUrl = activationURL;
		this.domain = domain;
		this.forceActive = false;
		this.key = key;
		this.licensee = licensee;
	}

	/**
	 * Constructor taking a map of parameters to set the license data.
	 * @param licenseData Expects the following keys : activationURL, domain,
	 *                    key, licensee, accountID forceActive
	 */
	public License(final Map<String, String> licenseData) {
		// Keys match case-insensitively and unknown keys are ignored. An absent key leaves the
		// default, so domain and key stay "" while accountId, activationUrl and licensee stay
		// null. If two keys differ only in case, the later one in iteration order wins.
		for (Map.Entry<String, String> entry : licenseData.entrySet()) {
			String key = entry.getKey();
			if ("domain".equalsIgnoreCase(key)) {
				this.domain = entry.getValue();
			} else if ("activationURL".equalsIgnoreCase(key)) {
				this.activationUrl = entry.getValue();
			} else if ("licensee".equalsIgnoreCase(key)) {
				this.licensee = entry.getValue();
			} else if ("forceActive".equalsIgnoreCase(key)) {
				// Only "true", in any case, gives true; any other value, null included, gives
				// false.
				this.forceActive = "true".equalsIgnoreCase(entry.getValue());
			} else if ("accountID".equalsIgnoreCase(key)) {
				this.accountId = entry.getValue();
			} else if ("key".equalsIgnoreCase(key)) {
				// The key value must not be null; surrounding whitespace is trimmed.
				this.key = entry.getValue().trim();
			} else if ("eqeditor".equalsIgnoreCase(key)) {
				this.eqEditor = "true".equalsIgnoreCase(entry.getValue());
			} else if ("productivityPack".equalsIgnoreCase(key)
				|| "enterpriseEdition".equalsIgnoreCase(key)) {
				this.productivityPack = "true".equalsIgnoreCase(entry.getValue());
			} else if ("timedWarningPeriod".equalsIgnoreCase(key)) {
				try {
					// On a bad number the field keeps its current value, -1 unless set earlier, so
					// no warning period applies.
					this.timedWarningPeriod = Integer.parseInt(entry.getValue());
				} catch (NumberFormatException nfe) {
					LOG.warn("Unable to parse trial warning period, warning message will not be shown");
				}
			}
		}
	}

	/** True if the user has a local host domain, false otherwise. */
	public final boolean isLocalhost() {
		return "localhost".equalsIgnoreCase(domain);
	}

	/** Retrieves the account id tied to this licence. */
	public final String getAccountId() {
		return accountId;
	}

	/** Retrieve the current user's domain. */
	public final String getDomain() {
		return domain;
	}

	/** Retrieves the licence key. */
	public final String getKey2() {
		return key;
	}

	/** Retrieves the name of the user the licence is tied to. */
	public final String getLicensee() {
		return licensee;
	}

	/** Returns true if the user has the MathML Editor capability. */
	public final boolean isEqEditor() {
		return eqEditor;
	}

    /** Set whether the licence is able to use the MathML editor. */
    final void setEqEditor(final boolean b) {
        eqEditor = b;
    }
	/**
	 * Returns true if the licence key begins with the digit eight.
	 */
	public final boolean isEightKey() {
	    String lKey; // Local.
        // An empty key returns false before charAt(0) could fail.
        if ((lKey = key).isEmpty()) return false;
        return lKey.charAt(0) == '8';
	}

	/** Returns the token string associated with this licence's order. */
    public final String getToken() {
        return token;
    }

    /** Associates a token with this licences order. */
    public final void setToken(final String token) {
        this.token = token;
    }

    /** Sets whether the licence has Enterprise Edition functionality. */
    public final void setProductivityPack(final boolean productivityPack) {
        this.productivityPack = productivityPack;
    }

    /**
     * Returns whether this licence has the Enterprise Edition functionality. False by default.
     */
    public final boolean isProductivityPack() {
        return productivityPack;
    }

    /**
     * Perform a virtual capability check to determine the user's licence
     * capability or the trial time remaining.
     */
    public final boolean isActive(final boolean notifyUser) {
        // If we have a productivity pack, we can switch on here..
        if (this.productivityPack) return true;

        try {
            boolean enterpriseEdition = isEnterpriseEdition();

            // Check the Enterprise Edition capability for this domain.
            boolean active = ConfigChecks.check("ProdPack6.0", domain, notifyUser);

            // Active but not registered for Enterprise Edition: warn the user.
            if (active && !enterpriseEdition) {
                // Shown even when notifyUser is false, so a silent check can still open this
                // warning.
                JOptionPane.showMessageDialog(null,
                    ResourceStrings.getString(1537),
                    ResourceStrings.getString(1536),
                    JOptionPane.WARNING_MESSAGE);
            }

            // Not active: tell the user when asked to.
            if (notifyUser && !active) {
                JOptionPane.showMessageDialog(null,
                    ResourceStrings.getString(1527),
                    ResourceStrings.getString(1536),
                    JOptionPane.ERROR_MESSAGE);
            }

            return active;
        } catch (Exception e) {
            LOG.debug("Unable to detect Enterprise Edition trial, denying access", e);
        }
        // Reached only after an exception. productivityPack is false here, so access is denied.
        return this.productivityPack;
    }

    /**
     * Outputs an XML representation of this license.
     * @return An XML representation of this license.
     */
    @Override
    public String toString() {
        // Calls isActive(false), so printing a licence runs the capability check and may show a
        // warning dialog.
        @SuppressWarnings("boxing")
        String actual = new StringBuilder("<license accountID=\"").append(accountId).
        append("\" activationURL=\"").append(activationUrl).
        append("\" domain=\"").append(domain).
        append("\" forceActive=\"").append(forceActive).
        append("\" key=\"").append(key).
        append("\" licensee=\"").append(licensee).
        append("\" eqEditor=\"").append(eqEditor).
        append("\" enterpriseEdition=\"").append(isActive(false)).
        append("\" />").
        toString();

        return actual;
    }

    /**
     * Does this user have access to the Enterprise Edition pack.
     * @return True if the user has access to Enterprise Edition.
     */
    public final boolean isEnterpriseEdition() {
        try {
            // Example: domain "example.com" gives the registry key "ProdPack6.0-example.com".
            String entRegKey =
                  new StringBuilder("ProdPack6.0").append('-').
                  append(this.domain).
                  toString();

            return EditorController.getRegistry().contains(entRegKey);
        } catch (Exception e) {
            // Any failure reading the registry counts as not registered.
            LOG.debug("Unable to detect Enterprise Edition trial, denying access", e);
        }
        return false;
    }

    /**
     * Returns true if the key is of a legacy format (starting with 9, 4B or 09).
     */
    private boolean isLegacyKey() {
        // Upper-casing lets a key starting "4b" count as legacy too.
        String upKey = this.key.toUpperCase(); // Convert to uppercase.

        return upKey.startsWith("9") || upKey.startsWith("4B") || upKey.startsWith("09");
    }

    /**
     * Returns true if the licence has a legacy key, a warning period, and no more days
     * remaining than the warning period.
     */
    private static boolean isLegacyEditingLicenseCloseToExpiry(final License licence) {
        // A negative warning period means no expiry check and no ExpiryChecker. Example: with a
        // period of 14, a legacy key with 14 or fewer days left qualifies.
        return licence.isLegacyKey() && licence.timedWarningPeriod >= 0
                && new ExpiryChecker(licence.domain).daysRemaining() <= licence.timedWarningPeriod;
    }

    /**
     * Creates a string describing the remaining time left in the trial.
     * @param ahLicence    The current licence.
     * @param domain       The current domain.
     * @param defaultMessage Return value if there is no trial message available; can be left null.
     * @return See above.
     */
    public static String getTrialMessage(final License ahLicence, final String domain, final String defaultMessage) {
        // Returned unchanged, possibly null, when the lookup fails or the licence is not a legacy
        // key close to expiry.
        String actual = defaultMessage;

        // Without a licence, report the trial days remaining for the domain.
        if (ahLicence == null) {
            try {
                actual = ResourceStrings.getFormatted(1542,
                        Integer.toString(ConfigChecks.trialDaysRemaining(domain)));
            } catch (Exception e) {
                LOG.warn("Unable to get trial days remaining", e);
            }
        } else if (ahLicence.isLegacyKey() &&
                isLegacyEditingLicenseCloseToExpiry(ahLicence)){
                // Must be a legacy trial licence
            actual = ResourceStrings.getFormatted(1543,
                                                Integer.toString(new ExpiryChecker(ahLicence.domain).daysRemaining()));
        }
        return actual;
    }
}
