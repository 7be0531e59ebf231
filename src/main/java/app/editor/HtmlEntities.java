/*
 * Reads the general entities of the DTD that HtmlDtd.loadHtml32 returns into one list at class
 * initialisation, which find searches and getAll hands out.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.HtmlDtd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Entity;

/**
 * The named characters of HTML, as the HTML DTD declares them.
 */
final class HtmlEntities {

    private static final List<HtmlEntity> all = load();

    private HtmlEntities() {
    }

    private static List<HtmlEntity> load() {
        DTD dtd = HtmlDtd.loadHtml32();
        List<HtmlEntity> entities = new ArrayList<HtmlEntity>();
        for (Object key : dtd.entityHash.keySet()) {
            Entity entity = dtd.entityHash.get(key);
            // Only String keys are taken, so each entity enters once under its name; keys of any
            // other kind are skipped.
            if (key instanceof String && entity.isGeneral()) {
                entities.add(new HtmlEntity(entity.getName()));
            }
        }
        return Collections.unmodifiableList(entities);
    }

    /** The entity of the name, or null when HTML has none. */
    static HtmlEntity find(String name) {
        // A linear, case-sensitive scan returns the first entity whose name is equal; a null name
        // matches none.
        for (HtmlEntity entity : all) {
            if (entity.name.equals(name)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The shared list is unmodifiable.
     */
    static List<HtmlEntity> getAll() {
        return all;
    }
}
