package app.editor;

public interface AttributeAction
{
     /**
      * Called from applyAttributeSpec after the spec's flags have been applied to the lexer.
      */
     void apply(CustomTagLexer lexer, LexerNode node, AttrEntry entry);
}
