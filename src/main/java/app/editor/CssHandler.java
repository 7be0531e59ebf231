package app.editor;

/**
 * Receives what the CSS parser reads, in order: for a style sheet its imports, and for each rule
 * its selectors, then its declarations; for a style attribute only declarations.
 *
 */
public interface CssHandler {
   /**
    * An @import rule.
    *
    * @param importValue what follows @import, such as url("a.css")
    */
   void handleImport(String importValue);

   /**
    * A selector of the rule being read, one whitespace-separated piece at a time; a piece that
    * ends a selector of a group keeps its comma ("p,").
    */
   void handleSelector(String selector);

   /**
    * The selectors of the rule are complete; its declarations follow.
    */
   void endRule();

   /**
    * The name of a declaration.
    *
    * @param name the property name
    */
   void handlePropertyName(String name);

   /**
    * The value of the declaration whose name came last.
    *
    * @param value the property value, without !important
    */
   void handlePropertyValue(String value);

   /**
    * The declarations of the rule are complete.
    */
   void endRules();
}
