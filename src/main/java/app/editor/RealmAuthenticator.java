/*
 * Supplies authentication for a named realm through one shared instance. It returns the registered
 * realm entry when there is one and otherwise prompts the user. Realms whose prompt was cancelled
 * are kept in failedRealms, so later calls for them return null without asking again. The dialog's
 * outcome reaches the caller through the static cachedAuth field, and because authenticate is
 * synchronized, calls on the instance run one at a time.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.HashSet;
import java.util.Set;

public class RealmAuthenticator {
    private static final Log log = LogFactory.getLog(RealmAuthenticator.class);
    private static RealmAuthenticator instance = new RealmAuthenticator();

    static AuthCredentials cachedAuth;
    static BaseEntry currentRealm;
    final static Set<String> failedRealms = new HashSet<String>();

    protected RealmAuthenticator() {
    }

    public static RealmAuthenticator getInstance() {
        return instance;
    }

    public synchronized Authentication authenticate(final String realm, final String message) {
        log.debug("Realm: " + realm);
        currentRealm = (BaseEntry) RealmRegistry.getInstance().get(realm);

        if (currentRealm != null) {
            return currentRealm;
        } else if (failedRealms.contains(realm)) {
            return null;
        }

        // Otherwise, consult the user

        ThunkAction buildAndShowDialogue = new ThunkAction() {
            @Override
            public void run() {
                // On this path currentRealm holds the null result of the lookup.
                final CredentialsDialog d = CacheHeaders.createCredentialsDialog(currentRealm, message, realm);
                d.showDialog();

                if (d.isAccepted())
                    cachedAuth = new AuthCredentials(d.getUsername(), d.getPassword(), realm, d.getDomain());
                else {
                    failedRealms.add(realm);

                    cachedAuth = null;
                }
            }
        };

        try {
            Dispatch.awaitValue(buildAndShowDialogue);
        } catch (RuntimeException e) {
            log.error("Exception thrown when prompting user for authentication.", e);
            // A runtime failure while prompting yields null, but this path does not mark the realm
            // as failed, so a later call prompts again.
            cachedAuth = null;
        }

        return cachedAuth;
    }
}
