/*
 * Rewrites runs of paragraphs styled with mso-list into HTML list markup, working on a
 * StringBuilder copy of the input. cleanHtml resets all state and calls processTags. processTags
 * uses skipListMarkers to put the tokenizer on the next qualifying marker, reads that paragraph's
 * marker and item text, and feeds them to ListMarkerScanner and ListOutput. Consecutive list
 * paragraphs form one run starting at pendingStart. When the next marker is not in the directly
 * following paragraph, finishParagraph replaces the run with the rendered list. Positions are
 * indexes into the buffer being edited, so the tokenizer index is moved back by the length of each
 * deletion.
 */
package app.editor;

import java.util.regex.Pattern;

public final class MsoListCleaner {
   private TagTokenizer tokenizer;
   private StringBuilder html;
   private int outputPos;
   /**
    * Start of the current run of list paragraphs, or -1 when no run is open; finishParagraph
    * replaces the text from here.
    */
   private int pendingStart = -1;
   private int tagStart;
   /**
    * Index of the "</p>" that closes the current item, so tagEnd + 4 is just past it.
    */
   private int tagEnd;
   private int lengthDelta;
   private ListMarkerScanner listState;
   private ListOutput listOutput;

   public final String cleanHtml(String source) {
      this.outputPos = 0;
      this.listState = new ListMarkerScanner();
      this.listOutput = new ListOutput();
      this.tokenizer = new TagTokenizer();
      this.html = new StringBuilder(source);
      return this.processTags();
   }

   private String processTags() {
      this.resetToOutput();

      while(this.tokenizer.isValid()) {
         this.tagStart = this.tokenizer.findTagStart(this.html);
         // Only the first paragraph of a run sets pendingStart; later paragraphs extend the run.
         if(this.pendingStart == -1) {
            this.pendingStart = this.tagStart;
         }

         // skip tags, non-breaking spaces and whitespace in front of the list marker
         int pos = this.tagStart;

         while(true) {
            if(this.html.charAt(pos) == '<') {
               pos = this.skipTag(pos);
            } else if(this.isNbspAt(pos)) {
               pos = this.skipEntity(pos);
            } else if(this.isSpaceAt(pos)) {
               ++pos;
            } else {
               break;
            }
         }

         // An opening '(' as in "(a)" is stepped over before the marker is parsed.
         int markerEnd = this.html.charAt(pos) == '(' ? this.listState.parse(pos + 1, this.html) : this.listState.parse(pos, this.html);
         Pattern numberPattern = Pattern.compile("[0-9]\\.[0-9]");

         int numberEnd;
         // numberEnd stops at the first character that is neither a digit nor a dot.
         for(numberEnd = markerEnd; this.html.charAt(numberEnd) == '.' || Character.isDigit(this.html.charAt(numberEnd)); ++numberEnd) {
         }

         // a multi-level number such as "1.2" disables the replacement
         if(numberPattern.matcher(this.html.substring(markerEnd, numberEnd)).find()) {
            // replaceMode stays false until the run ends, so finishParagraph leaves the run's HTML
            // in place.
            this.replaceMode = false;
         } else {
            this.listOutput.adjustLevel(this.tagStart, this.html, this.listState);
         }

         int textStart = markerEnd + 1;
         char afterMarker = this.html.charAt(textStart);
         // A ')' or '.' closing the marker, as in "1." or "a)", is not part of the item text.
         if(afterMarker == ')' || afterMarker == '.') {
            ++textStart;
         }

         // skip the spacing and span tags between the marker and the item text
         while(true) {
            if(this.isNbspAt(textStart)) {
               textStart = this.skipEntity(textStart);
               // After a non-breaking space, opening span tags are no longer skipped, so a span
               // that begins the item text is kept.
               this.insideSpan = true;
            } else if((!this.insideSpan && this.html.substring(textStart, textStart + 5).equalsIgnoreCase("<span"))
                  || (textStart + 5 < this.html.length() && this.html.substring(textStart, textStart + 6).equalsIgnoreCase("</span"))) {
               textStart = this.skipTag(textStart);
            } else if(this.isSpaceAt(textStart)) {
               ++textStart;
            } else {
               break;
            }
         }

         this.insideSpan = false;

         // the item text runs up to the closing paragraph tag
         int textEnd = textStart;
         boolean atEnd = false;

         // If no "</p>" follows, the text runs to the end of the buffer.
         while(!atEnd && textEnd < this.html.length()) {
            if(this.html.charAt(textEnd) == '<') {
               String[] endTags = new String[]{"/p>"};

               for(String endTag : endTags) {
                  int tagLength = endTag.length();
                  if(textEnd + tagLength < this.html.length() && this.html.substring(textEnd + 1, textEnd + tagLength + 1).equalsIgnoreCase(endTag)) {
                     atEnd = true;
                     break;
                  }
               }
            }

            if(!atEnd) {
               ++textEnd;
            }
         }

         this.tagEnd = textEnd;
         String text = this.html.substring(textStart, this.tagEnd);
         // A change in the marker state closes the open list and opens a nested one before the
         // item is added.
         if(this.listState.isChanged()) {
            this.listOutput.closeList();
            this.listOutput.openNestedList(this.listState);
         }

         this.listOutput.addItem(text, this.listState);
         this.skipListMarkers(this.tagEnd);
         if(this.tokenizer.isValid()) {
            int nextStart = this.tokenizer.findTagStart(this.html);
            String between = this.html.substring(this.tagEnd, nextStart);
            // Example: between "</p>\n<p class=x><o:p>&nbsp;</o:p></p>" matches, and everything
            // after its first "</p>" is deleted.
            if(this.emptyParaPattern.matcher(between).find()) {
               // drop empty paragraphs between two list items
               int deleteFrom = this.tagEnd + 4;
               this.html.delete(deleteFrom, nextStart);
               int end = this.tokenizer.getIndex();
               // The tokenizer index lies after the deleted span, so it moves back by the number
               // of characters removed.
               this.tokenizer.setIndex(end - (nextStart - deleteFrom));
            }

            int followingStart = this.tokenizer.findTagStart(this.html);
            String gap = this.html.substring(this.tagEnd, followingStart);
            // The run continues only when nothing but "</p>" and whitespace lies before the next
            // marker's paragraph; otherwise the run is rendered and the output and scanner state
            // are reset for a new list.
            if(!this.closeParaPattern.matcher(gap).find()) {
               this.markParagraphEnd();
               this.listOutput.adjustLevel(followingStart, this.html, this.listState);
               this.finishParagraph();
               this.replaceMode = true;
               this.listOutput.reset();
               this.listState.reset();
            } else {
               this.markParagraphEnd();
            }
         } else {
            // No marker follows, so the open run is finished.
            this.finishParagraph();
         }

         this.resetToOutput();
      }

      // Lists still open after the last item are closed at outputPos.
      this.listOutput.closeOpenLists(this.html, this.outputPos);
      return this.html.toString();
   }

   private void resetToOutput() {
      this.skipListMarkers(this.outputPos);
   }

   /**
    * Leaves the tokenizer on the next mso-list marker at or after from that is not none, Ignore or
    * skip, and whose nearest preceding '<' opens a tag beginning with 'p'. If no marker is found,
    * it leaves the tokenizer on indexOf's -1.
    */
   private void skipListMarkers(int from) {
      int markerPos = this.html.indexOf("mso-list:", from);
      if(markerPos >= 0 && (this.matchesAt(markerPos, "mso-list:none") || this.matchesAt(markerPos, "mso-list:\nnone") || this.matchesAt(markerPos, "mso-list:Ignore") || this.matchesAt(markerPos, "mso-list:skip"))) {
         // 13 is the length of "mso-list:none", which also gets past the start of the longer
         // variants.
         this.skipListMarkers(markerPos + 13);
      } else {
         this.tokenizer.setIndex(markerPos);
      }

      while(this.tokenizer.isValid()) {
         int tagPos;
         for(tagPos = this.tokenizer.previousIndex(); tagPos >= 0 && this.html.charAt(tagPos) != '<'; --tagPos) {
         }

         if(tagPos < 0) {
            // 8 is the length of "mso-list", so the search resumes past this occurrence; the
            // recursive call settles the tokenizer and the loop then rechecks it.
            this.skipListMarkers(this.tokenizer.getIndex() + 8);
            continue;
         }

         // only markers inside a paragraph are list items
         if(this.html.charAt(tagPos + 1) == 'p') {
            break;
         }

         this.skipListMarkers(this.tokenizer.getIndex() + 8);
      }
   }

   /**
    * Returns the index just past the next '>' at or after pos.
    */
   private int skipTag(int pos) {
      while(this.html.charAt(pos) != '>') {
         ++pos;
      }

      return pos + 1;
   }

   /**
    * Returns the index just past the next ';', which ends the entity.
    */
   private int skipEntity(int pos) {
      while(this.html.charAt(pos) != ';') {
         ++pos;
      }

      return pos + 1;
   }

   private boolean isSpaceAt(int pos) {
      char c = this.html.charAt(pos);
      // A no-break space counts as space here, but a tab does not.
      if(c != '\n' && c != ' ' && c != '\r' && c != '\u00a0') {
         return false;
      }

      return true;
   }

   private boolean isNbspAt(int pos) {
      if(!this.matchesAt(pos, "&nbsp;") && !this.matchesAt(pos, "&#160;")) {
         return false;
      }

      return true;
   }

   private boolean matchesAt(int pos, String text) {
      // The end is clamped, so a comparison near the end of the buffer yields false instead of
      // going out of range.
      int end = Math.min(pos + text.length(), this.html.length());
      return this.html.substring(pos, end).equalsIgnoreCase(text);
   }

   // continue after the closing "</p>"
   private void markParagraphEnd() {
      this.outputPos = this.tagEnd + 4;
   }

   private void finishParagraph() {
      // In replace mode the run from pendingStart through its closing "</p>" becomes the rendered
      // list and searching resumes after it; otherwise the buffer is unchanged and searching
      // resumes at tagEnd.
      if(this.replaceMode) {
         String rendered = this.listOutput.finish(this.listState);
         this.html.replace(this.pendingStart, this.tagEnd + 4, rendered);
         this.lengthDelta = rendered.length();
         this.outputPos = this.pendingStart + this.lengthDelta;
      } else {
         this.outputPos = this.tagEnd;
      }

      this.pendingStart = -1;
   }

   /**
    * Matches the current "</p>" followed by one empty paragraph that holds only tags and an
    * &nbsp;.
    */
   private Pattern emptyParaPattern = Pattern.compile("^\\s*</p>\\s*<p([^>])*>(<[^>]*>)*&nbsp;(<[^>]*>)*</p>\\s*$");
   private Pattern closeParaPattern = Pattern.compile("^</p>\\s*$");
   private boolean replaceMode = true;
   private boolean insideSpan;
}
