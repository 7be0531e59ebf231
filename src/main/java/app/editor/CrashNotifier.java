package app.editor;

import com.lorvoria.editlive.common.CrashListener;

public final class CrashNotifier {
    /**
     * Shared consumer that tells one listener about a crash; the Unit value carries nothing and is
     * ignored.
     */
    public static final BiValueConsumer<CrashListener, Unit> crashConsumer = new BiValueConsumer<CrashListener, Unit>() {
        @Override
        public void accept(CrashListener listener, Unit value) {
            listener.crashed();
        }
    };
}
