/*
 * Picks the state when nothing was stored: the config's state if there is one, otherwise True.
 */
package app.editor;

final class TrueStateMapper implements Mapper<Unit, CheckState> {
    private final Maybe<CheckState> last;

    TrueStateMapper(final Maybe<CheckState> last) {
        this.last = last;
    }

    @Override
    public CheckState apply(Unit unit) {
        return last.orValue(CheckState.True);
    }
}
