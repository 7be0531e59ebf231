package com.lorvoria.editlive.java2.config;

import app.editor.Consumer_;
import app.editor.Mapper;
import app.editor.Maybe;

import java.io.File;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * Where a configuration comes from (its text, a DOM document, a URL or a file), and the settings
 * the HTML writer reads from it. A loaded configuration (ConfigSettings) has its settings; a
 * source that is not read yet has none.
 */
public interface ConfigSource {

    /**
     * Hands the source to the consumer of its kind.
     */
    void match(Consumer_<String> text, Consumer_<Document> document, Consumer_<URL> url, Consumer_<File> file);

    /** The setting at the dotted path, or "" when there is none. */
    String getSetting(String key);

    /** Upper-case tags in the output. */
    boolean isEnabled();

    /** XHTML output. */
    boolean isReadOnly();

    /**
     * Each Kind number must match the number its factory below passes (0 text, 1 document, 2 URL,
     * 3 file), because match and Kind both switch on it.
     */
    Mapper<ConfigSource, Maybe<String>> AS_TEXT = new Kind<String>(0);
    Mapper<ConfigSource, Maybe<Document>> AS_DOCUMENT = new Kind<Document>(1);
    Mapper<ConfigSource, Maybe<URL>> AS_URL = new Kind<URL>(2);
    Mapper<ConfigSource, Maybe<File>> AS_FILE = new Kind<File>(3);

    /** Each factory gives empty for a null value. */
    static Maybe<ConfigSource> fromString(String text) {
        return Source.of(0, text);
    }

    static Maybe<ConfigSource> fromDocument(Document document) {
        return Source.of(1, document);
    }

    static Maybe<ConfigSource> fromUrl(URL url) {
        return Source.of(2, url);
    }

    static Maybe<ConfigSource> fromFile(File file) {
        return Source.of(3, file);
    }

    /**
     * A configuration that is yet to be read.
     */
    final class Source implements ConfigSource {

        final int kind;
        final Object value;

        private Source(int kind, Object value) {
            this.kind = kind;
            this.value = value;
        }

        static Maybe<ConfigSource> of(int kind, Object value) {
            // A null value gives empty, so a Source always holds a non-null value of its kind.
            return value == null ? Maybe.<ConfigSource>empty() : Maybe.<ConfigSource>some(new Source(kind, value));
        }

        @Override
        public void match(Consumer_<String> text, Consumer_<Document> document, Consumer_<URL> url, Consumer_<File> file) {
            switch (kind) {
                case 0:
                    text.accept((String) value);
                    break;
                case 1:
                    document.accept((Document) value);
                    break;
                case 2:
                    url.accept((URL) value);
                    break;
                // Kind 3, the file, lands here, and so would any kind other than 0 to 2.
                default:
                    file.accept((File) value);
            }
        }

        @Override
        public String getSetting(String key) {
            // A source that is not read yet has no settings, so every key answers "", the
            // interface's value for a missing setting.
            return "";
        }

        @Override
        public boolean isEnabled() {
            // Until the configuration is loaded: lower-case tags and no XHTML.
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }
    }

    /**
     * The value of a source of one kind, or empty for the other kinds.
     */
    final class Kind<T> implements Mapper<ConfigSource, Maybe<T>> {

        private final int kind;

        Kind(int kind) {
            this.kind = kind;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Maybe<T> apply(ConfigSource source) {
            // Only an unread Source has a value; any other ConfigSource maps to empty. The
            // unchecked cast holds because each Kind number is used only by the factory of the
            // same type.
            return source instanceof Source && ((Source) source).kind == kind
                    ? Maybe.some((T) ((Source) source).value) : Maybe.<T>empty();
        }
    }
}
