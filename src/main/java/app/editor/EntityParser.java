package app.editor;

/**
 * Reads an entity's name, "#38", "#x26" or "amp", as its character.
 */
public final class EntityParser {

    private EntityParser() {
    }

    /** @return the character, or -1 when the name is neither a number nor a known entity. */
    public static int parseCode(String name) {
        if (name.startsWith("#")) {
            // A bare "#" or "#x" leaves an empty number, which parseInt rejects.
            final boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
            try {
                // Non-digits and overflow throw, and the catch turns both into -1.
                return hex ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return EntityTable.codeOf(name);
    }
}
