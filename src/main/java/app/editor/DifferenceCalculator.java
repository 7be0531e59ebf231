package app.editor;

/**
 * Counts the edits between two words.
 */
public final class DifferenceCalculator {

    /**
     * @return the least number of single-letter insertions, deletions, replacements and swaps of
     *         two neighbouring letters that turn x into y
     */
    public int distance(String x, String y) {
        // d[i][j] is the distance between the first i letters of x and the first j of y. Row and
        // column 0 count pure deletions or insertions.
        int[][] d = new int[x.length() + 1][y.length() + 1];
        for (int i = 0; i <= x.length(); i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= y.length(); j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= x.length(); i++) {
            for (int j = 1; j <= y.length(); j++) {
                int cost = x.charAt(i - 1) == y.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                // A swap of neighbours costs 1, so "ab" to "ba" gives 1, not 2.
                if (i > 1 && j > 1 && x.charAt(i - 1) == y.charAt(j - 2) && x.charAt(i - 2) == y.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[x.length()][y.length()];
    }
}
