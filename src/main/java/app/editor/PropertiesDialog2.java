package app.editor;

import java.util.Map;

public interface PropertiesDialog2 {

  boolean isActive();

  void setVisible(boolean visible);
  
  Map<Object, Object> getAttributes();
}
