/*
 * Fallback for the display name of a language. It looks up the token's exact text in the
 * translations held by the given LanguageBundleMapper. A code with no entry, such as "pt-pt" where
 * the key is "pt_pt", passes null to Token.parse.
 */
package com.lorvoria.editlive.java2.config;

import app.editor.Maybe;
import app.editor.Thunk;
import app.editor.Token;

final class LanguageNameLookup extends Thunk<Maybe<Token>> {
    private LanguageBundleMapper languageBundleMapper;
    private Token token;

    LanguageNameLookup(LanguageBundleMapper languageBundleMapper, Token token) {
        this.languageBundleMapper = languageBundleMapper;
        this.token = token;
    }

    @Override
    public Maybe<Token> get() {
        return Token.parse(languageBundleMapper.translations.get(token.toString()));
    }
}
