package app.editor;

/**
 * Maps int keys to objects with chaining; entries are never removed.
 */
final class IntHashTable {
  static final class Entry {
    final int key;
    Object value;
    Entry next;

    protected Entry(int hash, Object value, Entry next) {
      this.key = hash;
      this.value = value;
      this.next = next;
    }
  }
  private transient Entry table[] = new Entry[20];
  private transient int count;
  private int threshold = 15; // 75% of the initial capacity

  /**
   * Constructs a new, empty hashtable with a default capacity and load factor, which is
   * <code>20</code> and <code>0.75</code> respectively.
   */
  public IntHashTable() {
  }

  /**
   * Returns the value to which the specified key is mapped in this map.
   * 
   * @param key a key in the hashtable.
   * @return the value to which the key is mapped in this hashtable; <code>null</code> if the key is not mapped to any
   *         value in this hashtable.
   */
  public final Object get(int key) {
    Entry tab[] = table;
    // Masking the sign bit keeps the bucket index non-negative for negative keys.
    for (Entry e = tab[(key & 0x7FFFFFFF) % tab.length]; e != null; e = e.next) {
      if ((e.key == key)) {
        return e.value;
      }
    }
    return null;
  }

  /**
   * Maps the specified <code>key</code> to the specified <code>value</code> in this hashtable.
   * 
   * @param key the hashtable key.
   * @param value the value.
   * @return the previous value of the specified key in this hashtable, or <code>null</code> if it did not have one.
   */
  public final Object put(int key, Object value) {
    // Makes sure the key is not already in the hashtable.
    Entry tab[] = table;
    int index = (key & 0x7FFFFFFF) % tab.length;
    for (Entry e = tab[index]; e != null; e = e.next) {
      if (e.key == key) {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }

    // Grows once count reaches the threshold, to 2n+1 buckets; 20 becomes 41 with threshold 30.
    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      int oldCapacity = table.length;
      Entry oldTable[] = table;
      int newCapacity = (oldCapacity << 1) + 1;
      threshold = (int)(newCapacity * 0.75f);
      tab = new Entry[newCapacity];
      table = tab;
      // Each chain is relinked at the head of its new bucket, so order within a bucket can change.
      for (int i = oldCapacity; i-- > 0;) {
        for (Entry old = oldTable[i]; old != null;) {
          Entry e = old;
          old = old.next;
          int bucket = (e.key & 0x7FFFFFFF) % tab.length;
          e.next = tab[bucket];
          tab[bucket] = e;
        }
      }
      // The bucket must be recomputed for the new table length.
      index = (key & 0x7FFFFFFF) % tab.length;
    }

    // Creates the new entry.
    tab[index] = new Entry(key, value, tab[index]);
    count++;
    return null;
  }
}
