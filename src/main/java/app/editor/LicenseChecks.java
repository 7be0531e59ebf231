package app.editor;

/** Holds helper methods for executing certain code once a license check has been passed. */
public final class LicenseChecks {

    /**
     * Runs the given action if the licence check passes, notifying the user when it does not.
     */
    public static void ifLicensed(final License lic, final ThunkAction onLicense) {
        // The check runs with notifyUser true, so a failing check can show an error dialog before
        // the action is skipped.
        if(isLicensed(lic, true)) onLicense.run();
    }

    /**
     * Checks that the user is licensed for the Enterprise functionality.
     */
    public static boolean isLicensed(final License lic, final boolean fail) {
        // A null licence counts as licensed. fail is passed as notifyUser and only controls
        // whether the error dialog is shown.
        return lic == null || lic.isActive(fail);
    }
}
