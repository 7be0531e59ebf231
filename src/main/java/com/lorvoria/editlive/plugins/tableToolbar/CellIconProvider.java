package com.lorvoria.editlive.plugins.tableToolbar;

import app.editor.ConfigHolder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Acts as shared state for the cell annotations: whether header mode is on (inherited enabled
 * flag), the current header id, and the icons.
 */
public final class CellIconProvider extends ConfigHolder {

  private String currentId;
  /**
   * Each icon is loaded from resources once per name and then reused from this cache. A resource
   * that cannot be found is not guarded here.
   */
  private final Map<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>(0);

  /**
   * Set by the TableHeaderController when the header mode is started and stopped.
   * @param id the currentId, or null if not in header mode.
   */
  public final void setCurrentId(String id) {
    currentId = id;
  }

  /**
   * @return the currentId, or null if not in header mode.
   */
  public final String getCurrentId() {
    return currentId;
  }

  public final ImageIcon getHeaderCellIcon() {
    return loadIcon("header_cell.png");
  }

  public final ImageIcon getErrorCellIcon() {
    return loadIcon("error_cell_10.png");
  }

  public final ImageIcon getDataCellIcon() {
    return loadIcon("data_cell.png");
  }

  private ImageIcon loadIcon(String name) {
    ImageIcon ret = iconCache.get(name);
    if (ret == null) {
      ret = new ImageIcon(getClass().getResource(name));
      iconCache.put(name, ret);
    }
    return ret;
  }
}
