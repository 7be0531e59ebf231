package app.editor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Entity;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * The HTML named entities, from the DTD of swing's HTML parser.
 */
public final class EntityTable {

    /**
     * Declared before the static block, which reads it: static initializers run in textual order.
     */
    private static final DTD dtd = loadDtd();
    private static final Map<Integer, EntityInfo> byCode = new HashMap<Integer, EntityInfo>();

    static {
        for (Object value : dtd.entityHash.values()) {
            final Entity entity = (Entity) value;
            final char[] data = entity.getData();
            // Only general entities standing for a single char are kept. When two names share a
            // char, the first met in hash order wins.
            if (entity.isGeneral() && data.length == 1 && !byCode.containsKey((int) data[0])) {
                final int code = data[0];
                // The markup characters are always written as entities.
                byCode.put(code, new EntityInfo(entity.getName(), code, code == '<' || code == '>' || code == '&'));
            }
        }
    }

    private EntityTable() {
    }

    private static DTD loadDtd() {
        // Making a delegator loads the default DTD, with its entities, once.
        new ParserDelegator();
        try {
            // An IOException becomes unchecked, so a failure here fails class initialization.
            return DTD.getDTD("html32");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the name between '&' and ';': "&amp;" and "&amp" give "amp". */
    public static String stripEntityName(String text) {
        // Only one leading '&' and one trailing ';' are removed; anything else stays in the name.
        String name = text.startsWith("&") ? text.substring(1) : text;
        if (name.endsWith(";")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /** @return the named entity of the character, or null. */
    public static EntityInfo lookup(int code) {
        return byCode.get(code);
    }

    /** @return the character of a named entity, or -1. */
    static int codeOf(String name) {
        final Entity entity = dtd.getEntity(name);
        // An entity of more than one char gives -1, as an unknown name does.
        return entity == null || entity.getData().length != 1 ? -1 : entity.getData()[0];
    }
}
