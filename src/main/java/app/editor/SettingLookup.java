/*
 * Maps a config item to the setting of the first key in the list that has one, trying keys in list
 * order; the result is empty when none do.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;

import java.util.List;

final class SettingLookup implements Mapper<ConfigItem, Maybe<String>> {

    private List<String> keys;

    SettingLookup(final List<String> keys) { this.keys = keys; }

    @Override
    public Maybe<String> apply(final ConfigItem item) {
        return Iterables.findFirstSome(new Mapper<String, Maybe<String>>() {
            @Override
            public Maybe<String> apply(final String key) {
                return Maybe.ofNullable(item.getSetting(key));
            }
        }, keys);
    }
}
