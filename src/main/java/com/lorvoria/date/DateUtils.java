/*
 * Formats dates for display in the editor's locale and converts dates to and from one XML-style
 * timestamp pattern. A single SimpleDateFormat is shared for the conversions, and every use locks
 * it.
 */
package com.lorvoria.date;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.ResourceStrings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
   /**
    * Z writes the zone as a numeric offset without a colon, such as -0800.
    */
   private static SimpleDateFormat xmlFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ");
   private static final Log log = LogFactory.getLog(DateUtils.class);

   private DateUtils() {
   }

   public static String getReadableDate(Date date) {
      // A long date and a short time, in the editor's locale.
      return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, ResourceStrings.getLocale()).format(date);
   }

   public static String getXMLDate(Date date) {
      // SimpleDateFormat is not thread-safe, so both callers lock on it.
      synchronized(xmlFormat) {
         return xmlFormat.format(date);
      }
   }

   public static Date parseXMLDate(String date) {
      // Null input and text that fails to parse both yield null.
      if(date == null) {
         return null;
      } else {
         try {
            synchronized(xmlFormat) {
               return xmlFormat.parse(date);
            }
         } catch (ParseException e) {
            if(log.isDebugEnabled()) {
               log.debug("Unable to parse date " + date + ", current time will be used", e);
            }

            return null;
         }
      }
   }
}
