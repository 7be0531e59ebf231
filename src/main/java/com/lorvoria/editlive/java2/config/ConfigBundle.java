package com.lorvoria.editlive.java2.config;

import app.editor.DirectionSetting;
import app.editor.Token;

/**
 * A content language of the configuration: its display name, its language code and its text
 * direction.
 */
public final class ConfigBundle {

    /**
     * The display name, passed to of as displayName.
     */
    public final Token first;

    /**
     * The language code, passed to of as language.
     */
    public final Token second;

    public final DirectionSetting direction;

    private ConfigBundle(Token first, Token second, DirectionSetting direction) {
        this.first = first;
        this.second = second;
        this.direction = direction;
    }

    public static ConfigBundle of(Token displayName, Token language, DirectionSetting direction) {
        return new ConfigBundle(displayName, language, direction);
    }
}
