package app.editor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The credentials the configuration gives for each authentication realm, which RealmRegistry
 * holds for the prompts of servers that ask for a login.
 */
public final class RealmCredentials {

    private final Map<String, AuthCredentials> byRealm = new HashMap<String, AuthCredentials>();
    private final Map<String, AuthCredentials> byAlias = new HashMap<String, AuthCredentials>();

    /** Gives the credentials for the realm named exactly so. */
    public synchronized void register(String realm, AuthCredentials credentials) {
        // A later registration for the same realm replaces the earlier one.
        byRealm.put(realm, credentials);
    }

    /** Gives the credentials for the realm named so in any case. */
    public synchronized void registerAlias(String realm, AuthCredentials credentials) {
        // Lowercased with the root locale, so matching does not depend on the default locale. For
        // example, "Admin" and "ADMIN" both match.
        byAlias.put(realm.toLowerCase(Locale.ROOT), credentials);
    }

    /** The credentials for the realm, or null when none are registered. */
    public synchronized AuthCredentials get(String realm) {
        final AuthCredentials exact = byRealm.get(realm);
        // Exact names win over aliases. A null realm skips the alias lookup because it cannot be
        // lowercased.
        return exact != null || realm == null ? exact : byAlias.get(realm.toLowerCase(Locale.ROOT));
    }
}
