/*
 * Adapter that holds one translations map so Lists.collectWriters can apply
 * ConfigSettings.parseLanguage to each language item.
 */
package com.lorvoria.editlive.java2.config;

import app.editor.Mapper;
import app.editor.Validated;

import java.util.Map;

final class LanguageEntryMapper implements Mapper<ConfigItem, Validated<ConfigBundle>> {

    private Map<String, String> translations;

    LanguageEntryMapper(Map<String, String> translations) {
        this.translations = translations;
    }

    @Override
    public Validated<ConfigBundle> apply(ConfigItem item) {
        return ConfigSettings.parseLanguage(item, translations);
    }
}
