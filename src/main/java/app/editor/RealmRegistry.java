package app.editor;

public final class RealmRegistry {
  private static final TrackedOperation instance;

  static {
    synchronized (RealmRegistry.class) {
      instance = new TrackedOperation();
    }
  }

  private RealmRegistry() {}

  public static synchronized TrackedOperation getInstance() {
    return instance;
  }
}
