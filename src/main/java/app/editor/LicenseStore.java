package app.editor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The thesaurus word provider: looks words and their synonyms up in every thesaurus added to it.
 * <p>
 * It also keeps, for all providers at once, the numbered licence slots the thesaurus checks read:
 * slot 1 holds the licence key and slot 2 the time, in seconds, the licence notice was last shown.
 * No key is stored here, so an empty slot reads 0.
 */
public final class LicenseStore {

    /**
     * The slots are static, so every instance and thread shares them. Hashtable synchronises each
     * get and put.
     */
    private static final Hashtable<Integer, Integer> slots = new Hashtable<Integer, Integer>();

    private final Vector<Thesaurus> thesauri = new Vector<Thesaurus>();

    /**
     * @return the value stored in the slot, or 0 when none is
     */
    public static int read(Integer slot) {
        // A null slot throws NullPointerException, as Hashtable allows no null keys.
        Integer value = slots.get(slot);
        return value == null ? 0 : value.intValue();
    }

    public static void write(Integer slot, Integer value) {
        // A null slot or value throws NullPointerException.
        slots.put(slot, value);
    }

    public static int getValue(Integer slot) {
        return read(slot);
    }

    public static void setValue(Integer slot, Integer value) {
        write(slot, value);
    }

    /**
     * Returns normally only when the slot holds the expected key.
     *
     * @throws LicenseException when it holds another value or none
     */
    public static void check(Integer slot, Integer expected) throws LicenseException {
        // Compares int values, not Integer objects. A null expected throws NullPointerException.
        if (read(slot) != expected.intValue()) {
            throw new LicenseException();
        }
    }

    /**
     * Thesauri are searched in the order added. Adding one twice searches it twice, but the set
     * drops the repeats.
     */
    public void add(Thesaurus[] added) {
        for (int i = 0; i < added.length; i++) {
            thesauri.addElement(added[i]);
        }
    }

    /**
     * @return the categories, across all thesauri, that list the word among their synonyms
     */
    public Enumeration<String> lookupWords(String word) {
        // Keeps the first-seen order across thesauri and drops words found more than once.
        Set<String> found = new LinkedHashSet<String>();
        for (Thesaurus thesaurus : thesauri) {
            addAll(found, thesaurus.getCategories(word));
        }
        return new Vector<String>(found).elements();
    }

    /**
     * @return the synonyms, across all thesauri, of the category
     */
    public Enumeration<String> lookupSynonyms(String category) {
        Set<String> found = new LinkedHashSet<String>();
        for (Thesaurus thesaurus : thesauri) {
            addAll(found, thesaurus.getSynonyms(category));
        }
        return new Vector<String>(found).elements();
    }

    private static void addAll(Set<String> found, Enumeration<?> words) {
        // A thesaurus that returns null adds nothing. Each element goes in as its string form.
        while (words != null && words.hasMoreElements()) {
            found.add(words.nextElement().toString());
        }
    }
}
