/*
 * Checks that loading a configuration through the editor controller passes the licence gate: with
 * no licence a fresh host runs as a trial, a trial whose recorded start is 40 days back leaves the
 * editor unlicensed, and a licence whose key does not match is refused. Each test gets its own
 * host from freshPage, which also stores it in the page field. The trial record lives in the
 * user's registry under the product key plus that host, and forgetTrial removes it after each
 * test.
 */
package com.lorvoria.editlive.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.editor.IdGenerator;
import app.editor.ParametersFactory;

import java.net.URL;
import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The configuration load and the licence gate that the editor's start passes through.
 */
class EditorControllerTest {

    private static final String CONFIG = "<editLiveConfig><wysiwygEditor/></editLiveConfig>";

    /**
     * Set by freshPage and read by forgetTrial to find the registry entry to drop.
     */
    private URL page;

    /** A host no test has used, so its trial starts fresh. */
    private URL freshPage() throws Exception {
        // System.nanoTime gives a new host on each call, so no trial record from an earlier test
        // or run matches it.
        page = new URL("http://host" + System.nanoTime() + ".test/page.html");
        return page;
    }

    /** The trial each test started is dropped from the user's registry. */
    @AfterEach
    void forgetTrial() {
        // Stays null if a test failed before freshPage ran, and then there is no entry to remove.
        if (page != null) {
            EditorController.getRegistry().removeProperty(IdGenerator.productKey() + '-' + page.getHost());
        }
    }

    private static EditorController load(String config, URL page) {
        EditorController controller = EditorController.create();
        // The licence check runs during this load, so isInitialised, isUnlicensed and getLicence
        // report its outcome.
        controller.loadConfigFromString(config, page, ParametersFactory.getDefault());
        return controller;
    }

    @Test
    void withoutLicenceTheEditorRunsAsATrial() throws Exception {
        EditorController controller = load(CONFIG, freshPage());
        assertTrue(controller.isInitialised());
        assertFalse(controller.isUnlicensed());
        assertNull(controller.getLicence());
    }

    @Test
    void aTrialPastItsDaysLeavesTheEditorUnlicensed() throws Exception {
        freshPage();
        Calendar started = Calendar.getInstance();
        started.add(Calendar.DAY_OF_MONTH, -40);
        // Writes the trial's start as the Julian day 40 days before today, under the key the
        // controller reads for this host, so the load finds a trial past its days.
        EditorController.getRegistry().addProperty(IdGenerator.productKey() + '-' + page.getHost(),
                Integer.toString(IdGenerator.julianDay(started)));
        EditorController controller = load(CONFIG, page);
        assertTrue(controller.isUnlicensed());
        assertEquals("", controller.getStatusLine());
    }

    @Test
    void aLicenceWhoseKeyDoesNotMatchIsRefused() throws Exception {
        freshPage();
        // The domain is this test's own host, so only the key can make the licence fail.
        EditorController controller = load("<editLiveConfig><license domain=\"" + page.getHost()
                + "\" key=\"2A1B-2C3D-4E5F-6A7B\" licensee=\"Test\"/></editLiveConfig>", page);
        assertTrue(controller.isUnlicensed());
        assertNull(controller.getLicence());
    }
}
