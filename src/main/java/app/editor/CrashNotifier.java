/*
 * Holds one shared mapper that tells a CrashListener it crashed, ignores its second argument and
 * returns the Unit singleton.
 */
package app.editor;

import com.lorvoria.editlive.common.CrashListener;

public final class CrashNotifier {
    public static final BiMapper<CrashListener, Unit, Unit> crashConsumer = new BiMapper<CrashListener, Unit, Unit>() {
        @Override
        public Unit apply(CrashListener listener, Unit value) {
            listener.crashed();
            return Unit.INSTANCE;
        }
    };
}
