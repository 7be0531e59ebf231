/*
 * Turns a stored tick into a CheckState, except that a Hidden state from the config is kept
 * whatever was stored.
 */
package app.editor;

final class HiddenStateMapper implements Mapper<Boolean, CheckState> {
    private final Maybe<CheckState> last;

    HiddenStateMapper(final Maybe<CheckState> last) {
        this.last = last;
    }

    @Override
    public CheckState apply(Boolean aBoolean) {
        return last.filter(EnumSupport.equalTo(CheckState.Hidden)).orValue(CheckState.fromBoolean(aBoolean));
    }
}
