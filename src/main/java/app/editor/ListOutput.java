/*
 * Accumulates the <ol> markup for one top-level list. The list is opened lazily on the first item,
 * with its type and start taken from the ListMarkerScanner. depth counts the open nested lists,
 * and adjustLevel opens or closes lists to follow the level number found in the source. finish or
 * closeOpenLists close whatever remains open.
 */
package app.editor;

/**
 * Builds the output for one top-level list.
 *
 *
 */
public final class ListOutput {

  private final StringBuilder html = new StringBuilder();
  private int depth = 1;
  private boolean pendingOpen = true;

  ListOutput() {
  }

  final void reset() {
    html.setLength(0);
    pendingOpen = true;
  }

  final void addItem(final String contents, final ListMarkerScanner marker) {
    if (pendingOpen) {
      pendingOpen = false;
      openList(marker);
    }
    html.append("<li>").append(contents).append("</li>");
  }

  private void openList(final ListMarkerScanner marker) {
    // The type attribute is left out for numbers and the start attribute for 1, so type a with
    // start 3 gives <ol type='a' start='3'>.
    html.append("<ol" + (marker.getType().length() == 0 ? ""
        : (" type='" + marker.getType() + '\'')) +
          (marker.getStart() == 1 ? "" : (" start='" + marker.getStart() + '\''))
        + ">");
  }

  final String finish(final ListMarkerScanner marker) {
    final String output = html + "</ol>";
    html.setLength(0);
    pendingOpen = true;
    marker.start = 0;
    return output;
  }

  final void closeList() {
    html.append("</ol>");
    depth--;
  }

  final void openNestedList(final ListMarkerScanner marker) {
    openList(marker);
    depth++;
  }

  final void adjustLevel(final int start, final StringBuilder source, final ListMarkerScanner marker) {
    // Reads only the single digit after the first "level" at or after start, so level2 gives 2.
    final int level = Integer.parseInt(source.substring(source.indexOf("level", start) + 5,
        source.indexOf("level", start) + 6));

    if (level != depth) {
      marker.clearChanged();

      // A deeper level opens one nested list per call. When nothing is open yet, the outer list
      // and an unmarked item to hold the nested list are written first.
      if (level > depth) {
        if (pendingOpen) {
          pendingOpen = false;
          openList(marker);
          html.append("<li style='list-style: none;'>");
        }

        openNestedList(marker);
      }
      else if (level < depth) {
        while (level != depth) {
          closeList();
        }
      }
    }
  }

  /**
   * Each tag is inserted at the same point, which leaves depth minus one closing tags there and
   * depth at 1.
   */
  final void closeOpenLists(final StringBuilder html, final int insertionPoint) {
    while (depth > 1) {
      html.insert(insertionPoint, "</ol>");
      depth--;
    }
  }

}
