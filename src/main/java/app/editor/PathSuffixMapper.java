/*
 * Runs a subtype lookup over each '+'-separated part of the text after the slash and hands the
 * parts, in order, to Iterables.findFirstSome.
 */
package app.editor;

import java.nio.charset.Charset;
import java.util.Arrays;

final class PathSuffixMapper implements Mapper<Mapper<String, Maybe<Charset>>, Maybe<Charset>>
{
    private String ctString;
    private int slash;

    PathSuffixMapper(String ctString, int slash)
    {
        this.ctString = ctString;
        this.slash = slash;
    }

    @Override
    public Maybe<Charset> apply( Mapper<String, Maybe<Charset>> lookup )
    {
        // Try each '+'-separated part of the subtype
        String[] subtypes = ctString.substring(slash + 1).split("\\+");
        // Example: application/atom+xml with slash 11 splits into atom and xml, and only xml is in
        // the table.
        return Iterables.findFirstSome(lookup, Arrays.asList( subtypes ));
    }
}
