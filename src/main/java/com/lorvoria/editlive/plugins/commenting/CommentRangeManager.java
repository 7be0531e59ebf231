package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.data.Range;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.DocumentManager;

import app.editor.Dispatch;
import app.editor.UrlEncoder;
import app.editor.Thunk;
import app.editor.ThunkAction;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Tracks one selected comment range of the document and reads, writes and shades comments stored
 * as an attribute set under the given tag on character elements.
 */
public class CommentRangeManager
{
   /**
    * Maps the operation manager's user colours to lighter background hex strings; colours not
    * listed are brightened twice instead.
    */
   private static Map<Color, String> colorHexMap;

   private int startOffset;
   private int endOffset;
   private HTML.Tag tag;
   private ELJBean bean;
   private final JTextPane textPane;
   private DocumentListener documentListener;

   public CommentRangeManager(HTML.Tag tag, ELJBean bean, JTextPane textPane)
   {
      this.tag = tag;
      this.bean = bean;
      this.textPane = textPane;
   }

   public final void refreshCommentStyles()
   {
      Dispatch.awaitValue((Thunk) new ThunkAction()
      {
         @Override
         public final void run()
         {
            List<Element> commentElements = findCommentElements();
            restyleElements(commentElements);
         }
      });
   }

   /**
    * From the given start and end of the range, determines which comments are within that range.
    *
    * @return List of comment data, sorted.
    */
   final List<CommentData> getCommentsInRange(int start, int end)
   {
      // Reads document elements directly, so it must run on the event dispatch thread.
      assert SwingUtilities.isEventDispatchThread();
      
      DocumentManager dm = bean.getDocumentManager();
      Element elem = dm.getCharacterElement(start);
      boolean done = false;
      // A set, because a comment spread over several adjacent character elements would otherwise
      // be listed once per element.
      Set<CommentData> out = new HashSet<CommentData>();

      while (!done)
      {
         List<CommentData> comments = getCommentsOf(elem, tag);
         out.addAll(comments);

         // first, check to see if the element extends beyond the end of our selection
         if (elem.getEndOffset() >= end)
         {
            done = true;
         }
         else
         {
            // next, check to see if that was the last element
            Element newElement = dm.getCharacterElement(elem.getEndOffset());
            // At the end of the document the element at the end offset is the same element again,
            // which would otherwise loop forever.
            if (newElement == elem)
            {
               done = true;
            }
            else
            {
               elem = newElement;
            }

         }
      }

      List<CommentData> commentDataList = new ArrayList<CommentData>(out);
      Collections.sort(commentDataList);
      return commentDataList;
   }

   /**
    * Determines in accordance with the resolver what colour to apply to the image.
    *
    * @param elem the element to retrieve a colour for.
    * @return the determined colour to shade the image .
    */
   public final Color getCommentColor(Element elem)
   {
      // Only the first comment's author picks the colour; null means the element carries no
      // comment.
      List<CommentData> commentData = getCommentsOf(elem, tag);
      if (commentData.isEmpty())
      {
         return null;
      }
      else
      {
         return colorForUser(commentData.get(0).getAuthor());
      }
   }

   /**
    * Extracts the comments from the element. This method will always return a non-null result.
    *
    * @param elem element to retrieve comments from.
    * @param tag  the tag whose attribute will house the comments.
    * @return the list of comments. An empty list if comments are missing from the element.
    */
   private static List<CommentData> getCommentsOf(Element elem, HTML.Tag tag)
   {
      AttributeSet attributes = elem.getAttributes();
      AttributeSet comments = (AttributeSet) attributes.getAttribute(tag);
      if (comments == null)
      {
         return Collections.emptyList();
      }
      else
      {
         return CommentSerializer.parseComments((String) comments.getAttribute(HTML.Attribute.DATA));
      }
   }

   /**
    * Updates the comments for the current range. The current range can be set using setRange().
    * If the start and end points are the same, no comments will be set.
    *
    * @param comments The comments to add to the given range. Leave the list empty to remove comments.
    */
   public final void setComments(List<CommentData> comments)
   {
      // An empty range is silently ignored, so nothing is broadcast and no listener is touched.
      if (startOffset != endOffset)
      {
         bean.getEventBroadcaster().broadcastSimpleEvent(TextEvent.ADD_UNDO);

         // The listener is detached while attributes change, because its document callbacks would
         // otherwise hide the tooltip for this edit.
         textPane.getDocument().removeDocumentListener(documentListener);

         MutableAttributeSet newSet = new SimpleAttributeSet();
         // An empty list leaves newSet empty, which strips the tag from the range and so removes
         // its comments.
         if (!comments.isEmpty())
         {
            AttributeSet attributeSet = CommentSerializer.toAttributeSet(comments);
            CommentData commentData = comments.get(0);
            String author = UrlEncoder.encodeString(commentData.getAuthor(), CommentSerializer.charset);
            // The author is encoded into the class name so addCommentStyle can decode it back by
            // stripping this same prefix.
            String className = "lorvoria-comment-" + author;

            ((MutableAttributeSet) attributeSet).addAttribute(HTML.Attribute.CLASS, className);

            addCommentStyle(attributeSet);

            newSet.addAttribute(tag, attributeSet);
         }

         List<HTML.Tag> tags = Collections.singletonList(tag);

         DocumentModifier docMod = bean.getDocumentModifier();
         try
         {
            // Tracking is paused so the attribute change is not recorded as a tracked edit;
            // finally resumes it even when the offsets are bad.
            docMod.pauseTracking();
            docMod.adjustCharacterAttributes(startOffset, endOffset, (SimpleAttributeSet) newSet, tags);
         }
         catch (BadLocationException e)
         {
            CommentingPlugin.log.debug("Error adding comments to character attributes. Comments will not be stored.", e);
         }
         finally
         {
            docMod.resumeTracking();
         }

         // Reattached even after a BadLocationException, since the catch only logs.
         textPane.getDocument().addDocumentListener(documentListener);
         bean.getEventBroadcaster().broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
      }
   }

   /**
    * Removes all comments from the document.
    */
   public final void clearComments()
   {
      bean.getEventBroadcaster().broadcastSimpleEvent(TextEvent.ADD_UNDO);

      // Covers the whole body, so every comment in the document is removed at once.
      Element body = bean.getDocumentManager().getBodyElement();
      int start = body.getStartOffset();
      int end = body.getEndOffset();

      Set<HTML.Tag> tags = Collections.singleton(tag);

      DocumentModifier docMod = bean.getDocumentModifier();
      try
      {
         docMod.pauseTracking();
         bean.getDocumentModifier().adjustCharacterAttributes(start, end, new SimpleAttributeSet(), tags);
      }
      catch (BadLocationException e)
      {
         CommentingPlugin.log.debug("Error removing comments from document.", e);
      }
      finally
      {
         docMod.resumeTracking();
      }

      bean.getEventBroadcaster().broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
   }

   /**
    * Iterates across the entire document for comment elements. A comment element has an attribute for the comment
    * stored as its key.
    *
    * @return A list of comment elements. This list may be empty.
    */
   final List<Element> findCommentElements()
   {
      assert SwingUtilities.isEventDispatchThread();
      
      List<Element> commentElements = new ArrayList<Element>();
      ElementIterator elemItr = new ElementIterator(textPane.getDocument());
      // The first next() moves the iterator onto the root; the loop then visits every element.
      elemItr.next();
      while (elemItr.current() != null)
      {
         Element cur = elemItr.current();
         AttributeSet attributes = cur.getAttributes();
         AttributeSet commentSet = (AttributeSet) attributes.getAttribute(tag);
         if (commentSet != null)
         {
            commentElements.add(cur);
         }
         elemItr.next();
      }
      return commentElements;
   }

   /**
    * Iterates over each comment element and applies a class to the element that allows it to be shaded.
    *
    * @param commentElements The comment elements to be restyled.
    */
   final void restyleElements(List<Element> commentElements)
   {
      // An empty list broadcasts nothing and leaves the styles untouched.
      if (!commentElements.isEmpty())
      {
         bean.getEventBroadcaster().broadcastSimpleEvent(TextEvent.DISABLE_UNDO);
         for (Element commentElement : commentElements)
         {
            AttributeSet attributes = commentElement.getAttributes();
            AttributeSet attributeSet = (AttributeSet) attributes.getAttribute(tag);
            addCommentStyle(attributeSet);
         }
         bean.getStyleManager().notifyOfStyleChanges();
         bean.getEventBroadcaster().broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
      }
   }

   private void addCommentStyle(AttributeSet attributeSet)
   {
      if (attributeSet != null)
      {
         String className = (String) attributeSet.getAttribute(HTML.Attribute.CLASS);
         if (className != null)
         {
            // Assumes the class name begins with the prefix set in setComments; a shorter name
            // would throw here.
            String user = className.substring("lorvoria-comment-".length());
            String author = UrlEncoder.decode(user, CommentSerializer.charset, false);
            Color color = bean.getOperationManager().getColorForUser(author);
            String colorHex = toHex(color);
            String style = "background-color: #" + colorHex;
            bean.getStyleManager().addTemporaryStyle("." + className, style);
         }
      }
   }

   static
   {
      Map<Color, String> map = new HashMap<Color, String>();
      map.put(new Color(221, 45, 50), "F7C9C9");
      map.put(new Color(51, 102, 255), "8FABFF");
      map.put(new Color(78, 226, 87), "C2EBA8");
      map.put(new Color(103, 17, 255), "F4C5F4");
      map.put(new Color(254, 167, 70), "FFE3CB");
      map.put(new Color(134, 83, 87), "E6CDB7");
      map.put(new Color(162, 189, 144), "DCE6DC");

      colorHexMap = Collections.unmodifiableMap(map);
   }

   private static String toHex(Color colour)
   {
      String out = colorHexMap.get(colour);
      if (out == null)
      {
         // Two brighter() calls lighten an unmapped colour; substring(2) drops the alpha byte,
         // leaving six hex digits such as "ffcc99".
         colour = colour.brighter();
         colour = colour.brighter();
         // six hex digits without a leading '#', like the mapped values
         out = Integer.toHexString(colour.getRGB()).substring(2);
      }
      return out;
   }

   /**
    * Uses the resolver to determine if a colour has been assigned to a given username.
    *
    * @param username the username used to lookup the colour    .
    * @return colour used to shade the element, or white if no colour is resolved.
    */
   final Color colorForUser(String username)
   {
      String hex = toHex(bean.getOperationManager().getColorForUser(username));
      try
      {
         // A six-digit hex such as "8FABFF" parses to 0x8FABFF; anything unparsable gives white.
         int rgb = Integer.parseInt(hex, 16);
         return new Color(rgb);
      }
      catch (NumberFormatException e)
      {
         return Color.WHITE;
      }
   }

   final void selectCommentAt(int start, int end)
   {
      // The stored range grows to the whole tagged run around the given offsets, not only the
      // offsets themselves.
      Range range = findTagRange(start, end);
      setRange(range.getStart(), range.getEnd());
   }

   /**
    * The attribute names of the image's data that are to be introspected.
    *
    * @return a list of attribute names.
    */
   public static List<?> dataAttributeNames()
   {
      // A new mutable list is built on every call.
      List<Object> l = new ArrayList<Object>();
      l.add(HTML.Attribute.DATA);
      return l;
   }

   /**
    * Searches backwards and forwards for characters that contain image data for the given location.
    *
    * @param start location of the character being examined.
    * @param end location of the character being examined.
    * @return The range of the tag found at the location.
    */
   final Range findTagRange(int start, int end)
   {
      List<?> dataAttributeNames = dataAttributeNames();
      return bean.getEditorActions().findTagAtLocation(tag, dataAttributeNames, start, end);
   }

   public final void setRange(int start, int end)
   {
      this.startOffset = start;
      this.endOffset = end;
   }

   public final int getStartOffset()
   {
      return startOffset;
   }

   public final int getEndOffset()
   {
      return endOffset;
   }

   public final void setDocumentListener(DocumentListener documentListener)
   {
      this.documentListener = documentListener;
   }
}
