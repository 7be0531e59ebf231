/*
 * Second step of parsing a content language, run with the already-parsed lang token. The display
 * name comes from the item's display attribute or, failing that, from the built-in translations
 * keyed by the token's text. It is then combined with a text direction into a ConfigBundle. If
 * neither source gives a name, the result is an error that names the language.
 */
package com.lorvoria.editlive.java2.config;

import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.DirectionSetting;
import app.editor.Token;
import app.editor.Validated;

import java.util.Map;

final class LanguageBundleMapper implements Mapper<Token, Validated<ConfigBundle>> {

    final ConfigItem item;
    final Map<String, String> translations;

    LanguageBundleMapper(ConfigItem item, Map<String, String> translations) {
        this.item = item;
        this.translations = translations;
    }

    @Override
    public Validated<ConfigBundle> apply(final Token token) {
        // The configured display name wins; otherwise fall back to the built-in translations.
        final Maybe<Token> displayEntry = Token.parse(item.getSetting("display"))
                .orElseMaybe(new LanguageNameLookup(this, token));

        // For example, lang "he" with no display attribute gets its name from
        // translations.get("he"). An unlisted code such as "xx" ends in the error message below.
        return (displayEntry.isPresent() ? Validated.of(displayEntry)
                : Validated.ofMaybeWithError(displayEntry,
                "Display name for language \"" + token.toString()
                        + "\" was not specified and isn't in EditLive's list of language name translations."))
                .map(new Mapper<Token, ConfigBundle>() {
                    @Override
                    public ConfigBundle apply(final Token displayLang) {
                        // Only "rtl", in any case, gives RTL. An absent dir or any other value
                        // gives LTR.
                        final DirectionSetting dir = "rtl".equalsIgnoreCase(item.getSetting("dir")) ? DirectionSetting.RTL : DirectionSetting.LTR;
                        return ConfigBundle.of(displayLang, token, dir);
                    }
                });
    }
}
