/*
 * Runs the dialogs' rate requests against RatesServer on the local machine. The @Config locale
 * gives the region sent in each query, and RatesServer.QUERIES records what arrived. The requests
 * wait in a PausedExecutorService until answer() runs them and then delivers their results on the
 * main looper.
 */
package fr.evnodor.vatcalculator;

import static fr.evnodor.vatcalculator.MainActivityTest.FIELDS;
import static fr.evnodor.vatcalculator.MainActivityTest.click;
import static fr.evnodor.vatcalculator.MainActivityTest.field;
import static fr.evnodor.vatcalculator.MainActivityTest.launch;
import static fr.evnodor.vatcalculator.MainActivityTest.openEditDialog;
import static fr.evnodor.vatcalculator.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rates.RatesServer;

/** The dialogs' rate requests, answered by the rates stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    /**
     * Held static and checked for null so that start runs once rather than once per test, because
     * a second server on the same address would fail to bind.
     */
    static Object server;

    final PausedExecutorService requests = new PausedExecutorService();

    @Before
    public void serve() throws Exception {
        if (server == null) {
            server = RatesServer.start("target/rates.p12", "changeit".toCharArray());
        }
        // Each test sees only its own queries.
        RatesServer.QUERIES.clear();
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    /** Runs the requests that the dialogs started, then their results on the main thread. */
    void answer() {
        // The background work must finish first, because idle then delivers its results on the
        // main thread.
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertFields(MainActivity activity, String... rates) {
        for (int i = 0; i < rates.length; i++) {
            assertEquals("vat_" + i, rates[i], field(activity, FIELDS[i + 1]).getText().toString());
        }
    }

    /**
     * These six values match no region's table, so a test can tell whether a response overwrote
     * them.
     */
    static void storeSixRates() {
        prefs().edit().putString("vat_0", "1").putString("vat_1", "2").putString("vat_2", "3")
                .putString("vat_3", "4").putString("vat_4", "6").putString("vat_5", "7").commit();
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void setupDialogFillsTheRatesOfTheLocalesCountryWhenItOpens() throws Exception {
        MainActivity activity = launch();
        answer();

        // The region FR comes from the fr-rFR locale.
        assertEquals("[region=FR&platform=ANDROID]", RatesServer.QUERIES.toString());
        // The four FR rates fill vat_0 to vat_3.
        assertFields(activity, "20", "10", "5.5", "2.1", "", "");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void editDialogRefreshFillsThatRegionsRates() throws Exception {
        storeSixRates();
        MainActivity activity = openEditDialog();
        answer();
        // Opening the edit dialog sends no request; only the refresh button does.
        assertEquals("[]", RatesServer.QUERIES.toString());

        click(activity, R.id.refresh);
        answer();

        assertEquals("[region=DE&platform=ANDROID]", RatesServer.QUERIES.toString());
        // DE answers two rates, and the four stored rates after them are cleared rather than kept.
        assertFields(activity, "19", "7", "", "", "", "");
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void setupDialogKeepsTheStoredRatesWhenTheRegionIsUnknown() throws Exception {
        storeSixRates();
        MainActivity activity = launch();
        answer();

        assertEquals("[region=US&platform=ANDROID]", RatesServer.QUERIES.toString());
        // The server answers 404 for US, and the setup dialog leaves the stored rates in place.
        assertFields(activity, "1", "2", "3", "4", "6", "7");
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void editDialogRefreshShowsTheDefaultRatesWhenNothingCanBeRead() throws Exception {
        storeSixRates();
        MainActivity activity = openEditDialog();
        click(activity, R.id.refresh);
        answer();

        assertEquals("[region=US&platform=ANDROID]", RatesServer.QUERIES.toString());
        // The 404 body carries no rates, so these four values come from the app itself.
        assertFields(activity, "5", "10", "15", "20", "", "");
    }
}
