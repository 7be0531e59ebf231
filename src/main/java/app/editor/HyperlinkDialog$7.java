package app.editor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Offers the first line of clipboard text as a default link, but only when it parses as a URL.
 */
final class HyperlinkDialog$7 implements Mapper<Transferable, Maybe<String>>
{

  private static Maybe<String> fetchClipboardUrl(final Transferable clipContents)
  {
    HyperlinkDialog.log.debug("got clipContents");
    try
    {
      final BufferedReader reader = new BufferedReader(DataFlavor.stringFlavor.getReaderForText(clipContents));
      try
      {
        // Only the first line is tested; the rest is ignored.
        final String clipText = reader.readLine();
        try
        {
          // Used only as a check; the parsed URL is discarded.
          new URL(clipText);
        }
        catch (MalformedURLException e)
        {
          HyperlinkDialog.log.debug("Malformed URL reading clipboard, not setting default hyperlink");
          return Maybe.empty();
        }

        HyperlinkDialog.log.debug("Using clipboard URL as default hyperlink");
        return Maybe.some(clipText);
      }
      finally
      {
        // Closed on every path, including the early empty return.
        reader.close();
      }
    }
    catch (IOException e)
    {
      HyperlinkDialog.log.debug("I/O Error reading clipboard for hyperlink dialog.", e);
    }
    catch (UnsupportedFlavorException e)
    {
      HyperlinkDialog.log.debug("Unsupported Flavor reading clipboard for hyperlink dialog.", e);
    }
    // Read and flavor errors are logged at debug level and give no default.
    return Maybe.empty();
  }

  @Override
  public final Maybe<String> apply(final Transferable clipContents)
  {
    return fetchClipboardUrl(clipContents);
  }

}
