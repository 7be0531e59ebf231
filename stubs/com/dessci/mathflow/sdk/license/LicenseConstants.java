package com.dessci.mathflow.sdk.license;

/**
 * Stand-in for the outside equation library the editor loads by reflection (MathFlowReflector):
 * the constant the editor hands its dialog with the licence key.
 */
public final class LicenseConstants {

    public static final int DESSCI_KEY = 1;

    private LicenseConstants() {
    }
}
