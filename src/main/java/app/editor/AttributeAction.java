package app.editor;

public interface AttributeAction
{
     /**
      * Called from applyAttributeSpec after the spec's flags have been applied to the counter.
      */
     void apply(CustomTagCounter counter, OwnerDocumentRef node, AttrEntry entry);
}
