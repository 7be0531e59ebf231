/*
 * Creates one RealmCredentials when the class is initialized, and getInstance returns that same
 * object on every call.
 */
package app.editor;

public final class RealmRegistry {
  private static final RealmCredentials instance;

  static {
    synchronized (RealmRegistry.class) {
      instance = new RealmCredentials();
    }
  }

  private RealmRegistry() {}

  public static synchronized RealmCredentials getInstance() {
    return instance;
  }
}
