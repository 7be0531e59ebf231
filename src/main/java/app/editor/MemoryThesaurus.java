/*
 * Holds a thesaurus in memory as a table from category name to Category, where each Category keeps
 * a set of synonym strings. addCategory fills or merges into that table, getSynonyms reads one
 * category's set, and getCategories scans every category for a given synonym. getCategories first
 * runs a license check against values kept in LicenseStore, and when that check fails it returns
 * an empty enumeration instead of any names. Subclasses such as FileThesaurus share the protected
 * table, clearing and enumerating it directly and adding entries through addCategory.
 */
package app.editor;

import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  This class implements a searchable extensible thesaurus, using in-memory
 *  structures.
 */
public class MemoryThesaurus implements Thesaurus {

  /**
   * Maps each category name to its Category; entries added through addCategory are keyed by that
   * Category's own name field.
   */
  protected Hashtable categories = new Hashtable();

  // ---------------------------------------------------------------------------

  /**
   *  This inner class associates a category with its synonyms.
   */
  public class Category {

    /**
     * name alone decides equality and hashing; target starts out null and is only set by
     * subclasses.
     */
    public String name, target;
    /**
     * Used as a set: each synonym is a key mapped to an empty string, so the values carry no
     * meaning.
     */
    public Hashtable synonyms;

    /**
     *  Constructor: Create a Category object with the given name.
     *
     *  @param  name    Category name
     */
    public Category(String name) {

      this.name = name;
      this.target = null;
      this.synonyms = new Hashtable();
    }

    /**
     *  Add a synonym to the category.
     *
     *  @param  synonym   Synonym
     */
    public final void addSynonym(String synonym) {

      // Putting an existing key again only replaces its value, so a duplicate synonym leaves a
      // single entry.
      synonyms.put(synonym, "");
    }

    /**
     *  Check if an object is equal to this one (i.e., has the same name).
     *
     *  @param  o   Object to compare against
     */
    public boolean equals(Object o) {

      Category c = (Category) o;
      // Two categories compare equal when their names match, whatever their targets or synonyms
      // hold.
      return name.equals(c.name);
    }

    /**
     *  Return a hashcode that associates a Category with its name.
     */
    public int hashCode() {

      // Hashes only the name so that it agrees with equals.
      return name.hashCode();
    }
  }

  // ---------------------------------------------------------------------------

  /**
   *  Return the list of categories for a synonym.
   *
   *  @param   synonym   Synonym
   *  @return  an Enumeration of category names
   */
  public final Enumeration getCategories(String synonym) {

    // Collects the matching category names; it stays empty whenever the license check fails, so
    // the caller then receives an empty enumeration.
    Vector v = new Vector();

    // Every LicenseException, including the one thrown for a null synonym, is caught at the end of
    // this block, which leads to returning the empty vector.
    try {

      // Check the license
      if (synonym == null)
        throw new LicenseException();

      // Any exception raised inside this block, whether from a failed rule or from LicenseStore,
      // becomes a LicenseException after a one-second wait.
      try
      {
        // Packs the stored license value; its low byte selects which of the two key formats the
        // checks below apply.
        int info;

        // Read the license.
        if (((info = LicenseStore.read(new Integer(1))) & 0xff) == 'Y') {

          // Descramble the permanent license
          long invkey = 0xa7d1fa59;
          // The loop that follows reverses the low 32 bits of k into m, moving bit i to bit 31 -
          // i.
          long k = info ^ invkey;
          long m = 0;
          for (int i = 0; i < 32; i++)
            m |= ((k >> i) & 1) << (31 - i);

          int c;

          // The quotient of m by 10000 and its remainder must fall into one of the accepted
          // combinations tested here; any other combination fails the check.
          if ((c = (int) (m / 10000)) != 143 && c != 144)
            throw new Exception();
          else
          if ((c == 143 && (m % 10000) < 32) || (m % 10000) > 199)
            throw new Exception();
          else
          if (c == 144 && ((m % 10000) < 16 || (m % 10000) > 99))
            throw new Exception();
        }
        else
        if ((info & 0xff) != 0xa2)
          throw new Exception();
        else
        {
          // Retrieve build level
          int build = (info & 0x1f00) >> 8;

          // Figure out expiration date
          int expired = (info & 0x1ffe000) >> 13;
          Date now = new Date();
          Date expiration = (new GregorianCalendar(2000, 0, 1)).getTime();
          // Adds the day count taken from bits 13 to 24 of info, as whole days in milliseconds, to
          // a fixed base date.
          Date todate = new Date(expiration.getTime() +
            (long)expired * 24 * 3600 * 1000);

          // Current date:
          long newdate = System.currentTimeMillis();
          // The value stored under key 2 is in seconds and is scaled to milliseconds; it records
          // when the notice was last printed.
          long lastdate = ((long)
            LicenseStore.read(new Integer(2))) * 1000;

          // Verify the key checksum against the build level
          int isum = info & 0x7fffe000;
          // Counts the set bits of info within mask 0x7fffe000; for example, if those bits hold
          // three ones, the build field in bits 8 to 12 must equal 3.
          int sum = 0;
          for (int i = 0; i < 32; i++) {

            sum += isum & 0x1;
            isum >>= 1;
          }

          if (sum != build)
            throw new Exception();

          // Once the computed date has passed, the check always fails, whether or not the notice
          // gets printed.
          if (now.after(todate))
          {
            // Throttles the notice to at most once every 1000 * 60 * 15 = 900000 ms since the time
            // saved in LicenseStore.
            if (newdate > lastdate + (1000L*60*15)) {

              String s[] = { "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
                             "\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00d0\u00c5\u00d2\u00c9\u00cf\u00c4\u00a0\u00c5\u00d8\u00d0\u00c9\u00d2\u00c5\u00c4",
                             "\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d4\u00e8\u00e5\u00f3\u00e1\u00f5\u00f2\u00f5\u00f3\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
                             "\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
                             "\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d7\u00d4\u00e8\u00e5\u00f3\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00ae",
                             "\u00d9\u00ef\u00f5\u00f2\u00a0\u00b3\u00b0\u00ad\u00e4\u00e1\u00f9\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00ec\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5\u00a0\u00e8\u00e1\u00f3\u00a0\u00ee\u00ef\u00f7\u00a0\u00e5\u00f8\u00f0\u00e9\u00f2\u00e5\u00e4\u00ae",
                             "\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
                             "\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f4\u00e8\u00e5\u00f3\u00e4\u00e2\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
                             "\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
                             "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa" };

              for (int i = 0; i < s.length; i++) {

                // Prints each character with its high bit cleared by the mask 0x7f.
                for (int k = 0; k < s[i].length(); k++)
                  System.out.print((char) (s[i].charAt(k) & 0x7f));

                System.out.println();
              }

              // Save the current date as the last date the message
              // was displayed.
              LicenseStore.write(new Integer(2), new Integer((int)(newdate/1000)));
            }

            // Forces the failure path even after the notice has been printed.
            throw new Exception();
          }
          else {

            // Before that date the same 15-minute throttle applies to printing, but the check
            // passes and the lookup goes on.
            if (newdate > lastdate + (1000L*60*15)) {

              String s[] = { "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa",
                             "\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d4\u00e8\u00e5\u00f3\u00e1\u00f5\u00f2\u00f5\u00f3\u00a0\u00c5\u00ee\u00e7\u00e9\u00ee\u00e5\u00a0\u00c5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ef\u00ee\u00a0\u00cc\u00e9\u00e3\u00e5\u00ee\u00f3\u00e5",
                             "\u00c3\u00ef\u00f0\u00f9\u00f2\u00e9\u00e7\u00e8\u00f4\u00a0\u00a8\u00e3\u00a9\u00a0\u00b2\u00b0\u00b0\u00b3\u00a0\u00d7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00a0\u00d3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00a0\u00c9\u00ee\u00e3\u00ae",
                             "\u00c6\u00cf\u00d2\u00a0\u00c5\u00d6\u00c1\u00cc\u00d5\u00c1\u00d4\u00c9\u00cf\u00ce\u00a0\u00cf\u00ce\u00cc\u00d9\u00a0\u00ad\u00a0\u00ce\u00cf\u00d4\u00a0\u00c6\u00cf\u00d2\u00a0\u00d0\u00d2\u00cf\u00c4\u00d5\u00c3\u00d4\u00c9\u00cf\u00ce\u00a0\u00d5\u00d3\u00c5",
                             "\u00d4\u00e8\u00e1\u00ee\u00eb\u00a0\u00f9\u00ef\u00f5\u00a0\u00e6\u00ef\u00f2\u00a0\u00e5\u00f6\u00e1\u00ec\u00f5\u00e1\u00f4\u00e9\u00ee\u00e7\u00a0\u00d7\u00d4\u00e8\u00e5\u00f3\u00a0\u00ca\u00e1\u00f6\u00e1\u00a0\u00d3\u00c4\u00cb\u00a1",
                             "\u00d4\u00ef\u00a0\u00ef\u00f2\u00e4\u00e5\u00f2\u00ac\u00a0\u00e3\u00e1\u00ec\u00ec\u00a0\u00b1\u00ad\u00b8\u00b0\u00b0\u00ad\u00b3\u00b4\u00b0\u00ad\u00b8\u00b8\u00b0\u00b3\u00a0\u00a8\u00b1\u00ad\u00b6\u00b1\u00b3\u00ad\u00b8\u00b2\u00b5\u00ad\u00b6\u00b2\u00b7\u00b1\u00a9\u00ac\u00a0\u00ef\u00f2\u00a0\u00f3\u00e5\u00e5",
                             "\u00f7\u00f7\u00f7\u00ae\u00f7\u00e9\u00ee\u00f4\u00e5\u00f2\u00f4\u00f2\u00e5\u00e5\u00ad\u00f3\u00ef\u00e6\u00f4\u00f7\u00e1\u00f2\u00e5\u00ae\u00e3\u00ef\u00ed\u00af\u00e4\u00e5\u00f6\u00af\u00f4\u00e8\u00e5\u00f3\u00e4\u00e2\u00af\u00ea\u00e1\u00f6\u00e1\u00f3\u00e4\u00eb\u00ae\u00e8\u00f4\u00ed\u00ec",
                             "\u00e6\u00ef\u00f2\u00a0\u00ed\u00ef\u00f2\u00e5\u00a0\u00e9\u00ee\u00e6\u00ef\u00f2\u00ed\u00e1\u00f4\u00e9\u00ef\u00ee\u00ae",
                             "\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa\u00aa" };

              for (int i = 0; i < s.length; i++) {

                for (int k = 0; k < s[i].length(); k++)
                  System.out.print((char) (s[i].charAt(k) & 0x7f));

                System.out.println();
              }

              // Save the current date as the last date the message
              // was displayed.
              LicenseStore.write(new Integer(2), new Integer((int)(newdate/1000)));
            }
          }
        }
      }
      catch (Exception ie) {

        // Spins for about one second on the calling thread before reporting the failure.
        long until = System.currentTimeMillis() + 1000;

        while (System.currentTimeMillis() < until)
          ;

        throw new LicenseException();
      }

      // Compile the vector of categories containing the synonym
      for (Enumeration e = categories.elements(); e.hasMoreElements();) {

        // Walks every category, so the cost grows with the number of categories.
        Category c = (Category) e.nextElement();

        // Matches the synonym exactly, as a case-sensitive key lookup.
        if (c.synonyms.containsKey(synonym))
          v.addElement(c.name);
      }
    }
    catch (LicenseException e) {

    }

    // The names come back in Hashtable enumeration order, not in the order the categories were
    // added.
    return v.elements();
  }

  /**
   *  Return the list of synonyms for a category.
   *
   *  @param   category   Category
   *  @return  an Enumeration of synonyms
   */
  public final Enumeration getSynonyms(String category) {

    Category c;

    // An unknown category yields an empty enumeration rather than null.
    if ((c = (Category) categories.get(category)) == null)
      return (new Hashtable()).elements();

    // Enumerates the category's own synonym table directly rather than a separate list.
    return c.synonyms.keys();
  }

  /**
   *  Add a category to the thesaurus.
   *
   *  @param  category   Inner class object
   */
  protected final void addCategory(Category category) {

    // When a category with the same name already exists, the passed object is not stored; only its
    // synonyms are merged, so its target is dropped.
    Category c;

    // Make sure the category doesn't exist yet.
    if ((c = (Category) categories.get(category.name)) == null) {

      c = category;
      // For a new name the passed object itself becomes the entry, so the merge loop below adds
      // nothing new to it; for example, adding "a" with {x} and then "a" with {y} leaves one entry
      // "a" holding {x, y}.
      categories.put(c.name, c);
    }

    // Append the synonyms to the category
    for (Enumeration e = category.synonyms.keys(); e.hasMoreElements();)
      c.addSynonym((String) e.nextElement());
  }
}
