/*
 * Turns one media-service config item into an optional EnabledService. Its endpoint and scheme
 * attributes, either of which may be absent, are passed to EnabledService.create. When validation
 * fails, the errors go as debug lines to ConfigSettings.LOG, and the Maybe passed on is the
 * outcome of reportErrors.
 */
package com.lorvoria.editlive.java2.config;

import com.lorvoria.apache.commons.logging.LogConsumers;

import app.editor.EnabledService;
import app.editor.Mapper;
import app.editor.Maps;
import app.editor.Maybe;
import app.editor.Validated;

import java.util.Map;

final class EnabledServiceMapper implements Mapper<ConfigItem, Maybe<EnabledService>> {
    @Override
    public Maybe<EnabledService> apply(final ConfigItem configItem) {
        final Map<String, String> settings = configItem.getSettings();
        final Maybe<String> endpoint = Maps.getOptional(settings, "endpoint");
        final Maybe<String> scheme = Maps.getOptional(settings, "scheme");
        final Validated<EnabledService> schemeService = EnabledService.create(endpoint, scheme);
        return schemeService.reportErrors(LogConsumers.debugLines(ConfigSettings.LOG));
    }
}
