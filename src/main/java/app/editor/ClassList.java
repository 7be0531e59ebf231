/*
 * Holds an unordered set of Attribute values, copied into a private HashSet when built, and
 * renders them either as one space-separated attribute string or as name/value pairs. Equality
 * compares the two sets, so input order does not matter and entries that are equal collapse into
 * one.
 */
package app.editor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class ClassList {
    private final HashSet<Attribute> classes;

    private ClassList(HashSet<Attribute> map) {
        this.classes = map;
    }

    public static ClassList empty() {
        return of(Collections.emptySet());
    }

    /**
     * Copying into a new HashSet keeps later changes to the caller's collection out of this list.
     * The order used by toString and toPairs is HashSet iteration order, not the input order.
     */
    public static ClassList of(Collection<Attribute> classes) {
        return new ClassList(new HashSet<Attribute>(classes));
    }

    @Override
    public String toString() {
        return Strings.joinWith(" ", Lists.mapList(XmlSerializer.attributeFormatter, this.classes));
    }

    public List<Pair<String, String>> toPairs() {
        return Lists.mapList(new Mapper() {
            @Override
            public Object apply(Object t) {
                Attribute attrib = (Attribute) t;
                return Pair.of(attrib.name, attrib.value);
            }
        }, this.classes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ClassList that = (ClassList) obj;
        return that.classes.equals(this.classes);
    }
}
