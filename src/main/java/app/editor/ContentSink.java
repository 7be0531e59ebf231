package app.editor;

/**
 * Where written content goes, a character at a time, with line breaks of its own.
 */
public abstract class ContentSink {

    public abstract void write(int character);

    /**
     * A subclass writes its own line break here.
     */
    public abstract void newline();

    public abstract void close();
}
