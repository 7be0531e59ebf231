/*
 * Unchecked exception whose message puts "Invalid HTML: " before the given problem.
 */
package app.editor;

public final class InvalidHtmlException extends RuntimeException
{
    public InvalidHtmlException(String problem)
    {
        super(new StringBuilder().append("Invalid HTML: ").append(problem).toString());
    }

}
