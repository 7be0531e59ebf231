package app.editor;

/**
 * The 30-day trials of a product for a domain, as IdGenerator keeps them in the registry.
 */
final class ConfigChecks {

    private ConfigChecks() {
    }

    /**
     * Whether the product's trial for the domain is running; a trial that has not begun starts
     * now only when the user is told of it.
     */
    static boolean check(String product, String domain, boolean startTrial) {
        // May start the trial as a side effect when startTrial is true.
        return IdGenerator.isWithinPeriod(product, domain, startTrial);
    }

    static int trialDaysRemaining(String domain) {
        // Counts for the domain only; no product is passed.
        return IdGenerator.remainingDays(domain);
    }
}
