package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Added to the editor while header mode picks the data cells (under the apply-headers cursor):
 * releasing the left button over the picked cells raises applyCellHeaders, as the toolbar button
 * does.
 */
final class MouseHandler extends MouseAdapter {

  private final ELJBean bean;

  MouseHandler(ELJBean bean) {
    this.bean = bean;
  }

  public void mouseReleased(MouseEvent e) {
    // Only a left-button release raises applyCellHeaders; releases of other buttons do nothing.
    // The event goes through the broadcaster, so listeners get it as they get the toolbar
    // button's.
    if (SwingUtilities.isLeftMouseButton(e)) {
      bean.getEventBroadcaster().broadcastEvent(new TextEvent(bean, TextEvent.CUSTOM_ACTION, "applyCellHeaders", TextEvent.CustomAction.RAISE_EVENT));
    }
  }
}
