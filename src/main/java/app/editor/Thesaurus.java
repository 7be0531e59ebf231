package app.editor;

import java.util.Enumeration;

/**
 *  This class surfaces methods to interrogate a thesaurus.
 */
public interface Thesaurus {

  /**
   *  Return the list of categories for a synonym.
   *
   *  @param   synonym   a synonym
   *  @return  an Enumeration of category names
   */
  Enumeration getCategories(String synonym);

  /**
   *  Return the list of synonyms for a category.
   *
   *  @param   category   a category
   *  @return  an Enumeration of synonyms
   */
  Enumeration getSynonyms(String category);
}
