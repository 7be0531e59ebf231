package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Defers the determination of the username until it is needed.
 */
public final class UsernameResolver
{
   private ELJBean bean;

   /**
    * Creates a resolver
    *
    * @param bean bean of the comment plugin.
    */
   public UsernameResolver(ELJBean bean)
   {
      this.bean = bean;
   }

   /**
    * Returns the username set in the editor. If it is null or empty, event 303 is broadcast and the username is
    * read again.
    *
    * @return the username.
    */
   final String resolveUsername()
   {
      String username = readUsername();
      // Asks the editor once, through event 303, to supply a username and reads it again; the
      // result may still be null or empty.
      if (username == null || username.isEmpty())
      {
         bean.getEventBroadcaster().broadcastSimpleEvent(TextEvent.SET_USERNAME);
         username = readUsername();
      }
      return username;
   }

   private String readUsername()
   {
      return bean.getOperationManager().getUsername();
   }
}
