package com.lorvoria.editlive;

/**
 * A filter for the source text that the host program sets on the editor and reads back.
 */
public interface SourceFilter {
}
