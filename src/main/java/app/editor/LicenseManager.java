/*
 * Decides whether a license key is valid for the host's parent domain. The constructor upper-cases
 * licensee, domain, key and parent domain. serverRegister then branches on the key's first one or
 * two characters to a domain check, a digest match, an expiry check or a registry-stored local
 * license check. A digest match recomputes a hash over version, token, company, domain, component
 * and salt, and compares twelve hex characters with the key after its first four. Failing checks
 * leave a formatted message for getFailureMessage, which stays null until one is set.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.registry.Registry;

import java.util.Locale;
import java.util.regex.Pattern;

public class LicenseManager {
	/**
	 * Assigned in the static block below and appended to every digest input, in matchLicense and
	 * in checkComponentKey.
	 */
	private static String keySalt;

	public enum LicenseStatus { UNLICENSED, LICENSED }

	/**
	 * Tried in order by matchLicense. Only index 0 is accepted; a key that matches an older entry
	 * is recognised but rejected with message 1190.
	 */
	private static final String[] supportedVersions = {
			"9.0",
			"8.0",
			"6.0",
			"5.0",
			"4.0",
			"3.0",
			"2.0",
			"1.0"
	};

	/**
	 * Component suffixes tried for each version. The empty one is the base license, MATHML grants
	 * the equation editor, and PRODUCTIVITY grants the productivity pack and the equation editor.
	 */
	private static final String[] componentMaybeStr = new String[]{"", "MATHML", "PRODUCTIVITY"};

	private final Registry registry;
	private final License licenseData;
	private static final Log log = LogFactory.getLog(LicenseManager.class);
	private String company;
	private String domain;
	private String key;
	private String parentDomain;
	private String failureMessage;

	public LicenseManager(Registry registry, License licData, String parentDomain)
	{
		licenseData = licData;
		company = licenseData.getLicensee();
		if (company != null)
		{
			company = company.toUpperCase(Locale.ENGLISH).trim();
		}
		// Unlike the licensee, the domain and getKey2 are dereferenced here without null checks.
		domain = licenseData.getDomain().toUpperCase(Locale.ENGLISH).trim();
		String licenseKey = licenseData.getKey2().toUpperCase(Locale.ENGLISH);
		// Keeps only hex digits, so dashes and spaces typed into a key are ignored: "0f-ab cd"
		// becomes "0FABCD".
		key = Pattern.compile("[^0-9A-F]").matcher(licenseKey.toUpperCase()).replaceAll("");
		this.parentDomain = parentDomain.toUpperCase(Locale.ENGLISH).trim();
		log.debug("Company: " + company);
		log.debug("sDomain: " + domain);
		log.debug("sKey: " + maskKey(key));
		log.debug("sParentDom: " + this.parentDomain);
		this.registry = registry;
	}

	// Keeps only the leading type code of a key so the key itself does not end up in the log.
	private static String maskKey(String value) {
		if (value == null) {
			return null;
		}
		if (value.length() <= 4) {
			return "****";
		}
		return value.substring(0, 4) + "****";
	}

	/**
	 * Searches every version and component pair, at most 8 × 3 = 24 digests, for one whose first
	 * twelve hex characters equal the key minus its four-character prefix. On a match it rejects
	 * versions other than supportedVersions[0], then overwrites licenseData's productivity and
	 * equation-editor flags with what the key proves.
	 */
	private LicenseStatus matchLicense(final String tokenIn) {
		License actualReg = null;
		boolean match = false;

		int v = 0;
		outer:
		while (!match && v < supportedVersions.length) {
			String keySaltLocal = keySalt;
			String ver = supportedVersions[v];

			for (String type : componentMaybeStr) {
				final String localVer = ver;
				final String localType = type;
				final String regKey = localVer + tokenIn + this.company + this.domain + localType + keySaltLocal;
				final Digest digest = new Digest(regKey);
				digest.compute();
				String keyPart = digest.hex().substring(0, 12);
				// The first four key characters are the type code, so they are excluded from the
				// comparison. A key shorter than four never matches, and the comparison ignores
				// case.
				match = key.length() >= 4 && keyPart.equalsIgnoreCase(key.substring(4));

				if (match) {
					actualReg = new License(licenseData.getAccountId(), null, null, key,company);
					actualReg.setToken(ver);
					if ("PRODUCTIVITY".equals(type)) {
						actualReg.setProductivityPack(true);
						actualReg.setEqEditor(true);
					} else if ("MATHML".equals(type)) {
						actualReg.setEqEditor(true);
					}
					// Leaves both loops at once, so match stays true and actualReg holds the
					// matching version and component.
					break outer;
				}
			}

			++v;
		}

		if (!match)
		{
			this.failureMessage = ResourceStrings.getFormatted(1189, domain);
			log.debug("Key doesn't match.");
			return LicenseStatus.UNLICENSED;
		}
		log.debug("Using ELJ Licensing");
		// For example, a key that matched with "8.0" arrives here with token "8.0" and returns
		// UNLICENSED along with message 1190.
		String shouldBeType = supportedVersions[0];
		if (!actualReg.getToken().equals(shouldBeType))
		{
			log.error("Incorrect license version. This is version '" + shouldBeType + "' but license is for version '" + actualReg.getToken() + "'.");
			this.failureMessage = ResourceStrings.getFormatted(1190,
					new String[]{actualReg.getToken(), shouldBeType});
			return LicenseStatus.UNLICENSED;
		}
		// Only for non-enterprise licenses, a disagreement in isActive(false) is settled in favour
		// of the key through setProductivityPack.
		if(!licenseData.isEnterpriseEdition() && actualReg.isActive(false) != licenseData.isActive(false)) {
			if(actualReg.isActive(false)) {
				log.warn("License supports the Enterprise Edition but does not include enterpriseEdition=\"true\".");
			} else {
				log.error("License claims to include the Enterprise Edition but the key does not include the Enterprise Edition component.");
			}
			licenseData.setProductivityPack(actualReg.isActive(false));
		}
		if(actualReg.isEqEditor() != licenseData.isEqEditor()) {
			if(actualReg.isEqEditor()) {
				// The warning is suppressed when the key also carries the flag read by
				// isActive(false).
				if(!actualReg.isActive(false)) {
					log.warn("License supports the equation editor but does not include eqEditor=\"true\".");
				}
			}
			else {
				log.error("License claims to include the equation editor but the key does not include the equation editor component.");
			}
			licenseData.setEqEditor(actualReg.isEqEditor());
		}
		log.debug("Valid license detected as: " + actualReg);
		return LicenseStatus.LICENSED;
	}

	public final LicenseStatus serverRegister() {
		LicenseStatus editorLicensed = LicenseStatus.UNLICENSED;

		// A null or empty key maps to 'z', which no case handles, so the result stays UNLICENSED
		// and no failure message is set.
		final char keyCode = key == null || key.isEmpty() ? 'z' : key.charAt(0);

		switch (keyCode) {
			case '0':
				// The second character picks the variant: F for a plain custom key and 9 for a
				// timed one. Any other value leaves the result UNLICENSED.
				final char c = key.charAt(1);
				if (c == 'F') {
					editorLicensed = matchLicense("CUSTOM");
				} else if (c == '9' ) {
					editorLicensed = checkTimedLicense("CUSTOMTIMED");
				}
				break;

			case '1':
				// Subdomains are allowed here: the parent domain only has to end with the licensed
				// domain before the SUBDOM digest is tried.
				editorLicensed = checkDomain(true, false) && matchLicense("SUBDOM") != LicenseStatus.UNLICENSED
						? LicenseStatus.LICENSED : LicenseStatus.UNLICENSED;
				break;
			case '2':
				editorLicensed = checkDomain(false, false) && matchLicense("") != LicenseStatus.UNLICENSED
						? LicenseStatus.LICENSED : LicenseStatus.UNLICENSED;
				break;

			// Developer keys need the literal domain DEVELOPER, a digest match, and then a
			// registry value under "License_DEVELOPER" that checkComponentKey accepts.
			case '3':

				if (!"DEVELOPER".equalsIgnoreCase(domain)) {
					reportDomainMismatch(domain);
					break;
				}
				editorLicensed = matchLicense("");

				if (editorLicensed != LicenseStatus.UNLICENSED) {

					// Local licenses are stored in the registry with a key of
					// "License_" + our domain.

					LicenseStatus required = editorLicensed;
					final String domainLicKey = "License_" + domain;

					final String licenseType = registry.getProperty(domainLicKey);
					log.debug("Local license: " + maskKey(licenseType));

					editorLicensed = LicenseStatus.UNLICENSED;
					if (!licenseType.isEmpty()) {
						editorLicensed = checkComponentKey(licenseType, domain, registry);
					}
					log.debug("Local licensed for: " + editorLicensed);
					// required is LICENSED at this point, since matchLicense returns only the two
					// statuses, so the registry check itself must succeed.
					if (editorLicensed != required) {
						editorLicensed = LicenseStatus.UNLICENSED;
						log.debug("Incorrect local license type.");
					}
				}

				break;

			case '9':
				// checkDomain is told the domain carries an expiry date, so the trailing eight
				// date characters are dropped before it compares.
				editorLicensed = checkDomain(true, true) ? checkTimedLicense("UNLIMITED") : LicenseStatus.UNLICENSED;
				break;
			case '8':
				// '8' keys skip the domain comparison; only the digest, whose input includes the
				// domain, has to match.
				editorLicensed = matchLicense("DEMOWATERMARK");
				break;
			case '5':
				editorLicensed = checkDomain(true, false) ? matchLicense("SUBDOMUNLIMITED") : LicenseStatus.UNLICENSED;
				break;
			case '6':
				editorLicensed = checkDomain(false, false) ? matchLicense("UNLIMITED") : LicenseStatus.UNLICENSED;
				break;
			case '4':
				// Application keys: F needs the exact domain LOCALAPPLICATION; B is timed and
				// needs that prefix followed by the date; A needs the exact domain with the
				// APPUNLIMITED token.
				if(key.charAt(1) == 'F') {
					if ("LOCALAPPLICATION".equalsIgnoreCase(domain))
					{
						editorLicensed = matchLicense("") != LicenseStatus.UNLICENSED ?
								LicenseStatus.LICENSED : LicenseStatus.UNLICENSED;
					}
					else {
						reportDomainMismatch(domain);
					}
				}
				else if(key.charAt(1) == 'B') {
					if (domain.startsWith("LOCALAPPLICATION")) {
						editorLicensed = checkTimedLicense("APPUNLIMITED");
					} else {
						// The mismatch message shows the domain without its last eight characters,
						// the assumed date suffix.
						reportDomainMismatch(domain.substring(0, domain.length() - 8));
					}
				}
				else if(key.charAt(1) == 'A') {
					if ("LOCALAPPLICATION".equalsIgnoreCase(domain))
					{
						editorLicensed = matchLicense("APPUNLIMITED");
					}
					else {
						reportDomainMismatch(domain);
					}
				}
				break;

		}
		log.debug("ServerRegister returns: " + editorLicensed);
		return editorLicensed;
	}

	/**
	 * Checks the digest first and then the expiry date in the domain's last eight characters. An
	 * expired license sets message 1188, naming the domain without its date.
	 */
	private LicenseStatus checkTimedLicense(String domainPrefix) {
		LicenseStatus result;
		if ((result = matchLicense(domainPrefix)) == LicenseStatus.UNLICENSED)
			return LicenseStatus.UNLICENSED;
		else if (new ExpiryChecker(domain).isExpired()) {
			failureMessage = ResourceStrings.getFormatted(1188,
					domain.substring(0, domain.length() - 8));
			return LicenseStatus.UNLICENSED;
		}
		else
			return result;
	}

	/**
	 * Hashes the domain, the registry's "Component ID" and the salt, then compares the first
	 * twelve hex characters with expected, ignoring case. An empty component id or an empty
	 * expected value gives UNLICENSED.
	 */
	public static LicenseStatus checkComponentKey(String expected, String domain, Registry registry) {
		LicenseStatus result = LicenseStatus.UNLICENSED;
		final String type = registry.getProperty("Component ID");

		if (!type.isEmpty() && !expected.isEmpty()) {

			final String regKey = domain + type + keySalt;
			final Digest digest = new Digest(regKey);
			digest.compute();

			final String value = digest.hex().substring(0, 12);

			if (expected.equalsIgnoreCase(value)) {
				result = LicenseStatus.LICENSED;
			}
		}

		return result;
	}

	public final String getFailureMessage() {
		return failureMessage;
	}

	private boolean checkDomain(boolean allowSubDomains, boolean hasExpiryDate) {
		String licensePinned = domain;

		if (hasExpiryDate && licensePinned.length() > 8) {
			licensePinned = licensePinned.substring(0, licensePinned.length() - 8);
		}

		boolean result;
		if (allowSubDomains) {
			// in this case a match will be an end match, so,
			// "foo.com" and "xfoo.com" both will match the licence
			// for "foo.com".
			log.debug("Checking domain with subdomains allowed.");
			result = parentDomain.endsWith(licensePinned);
		} else {
			log.debug("Checking domain with subdomains not allowed.");
			result = licensePinned.equals(parentDomain);
		}

		if (!result) {
			reportDomainMismatch(licensePinned);
		}

		return result;
	}

	private void reportDomainMismatch(final String licensedFor) {
		// Message 1187 receives the licensed domain as {0} and the parent domain as {1}.
		this.failureMessage = ResourceStrings.getFormatted(1187, new String[]{licensedFor, parentDomain});
		log.warn("License is not valid because domain does not match. Expected: " + licensedFor + " but was: " + parentDomain + '.');
	}

	static {
		// This value only feeds the digest inputs, so changing it invalidates every existing key.
		keySalt = "KEY_SALT_PLACEHOLDER";
	}
}
