/*
 * Drives MainActivity under Robolectric from the manifest's launcher entry and checks what each
 * dialog shows and what its save writes to the default SharedPreferences. The static helpers are
 * shared with the other tests in this package: launch starts the app, dialog and field reach the
 * shown dialog, and click presses a button and then runs the main looper. Rate requests are queued
 * and never run here, so every field shows only what the preferences hold.
 */
package fr.evnodor.vatcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The start and the two dialogs' saves; their rate requests are held back in {@link #requests}. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matters: currency comes first, then vat_0 to vat_5, and RatesTest reads vat_i at
     * FIELDS[i + 1].
     */
    static final int[] FIELDS = {R.id.editTextCurrency, R.id.editTextVat0, R.id.editTextVat1,
            R.id.editTextVat2, R.id.editTextVat3, R.id.editTextVat4, R.id.editTextVat5};

    /**
     * Tasks submitted to a PausedExecutorService wait until runAll is called, which these tests
     * never do.
     */
    final PausedExecutorService requests = new PausedExecutorService();

    @Before
    public void holdRequests() {
        // This runs before every test and so before each launch, since a dialog can start its
        // request as soon as it opens.
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity that the launcher entry names, as a launcher would. */
    @SuppressWarnings("unchecked")
    static MainActivity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked. If the launcher named another activity, the failure would appear
        // only where the result is used as a MainActivity.
        Class<MainActivity> start = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(start, intent).setup().get();
    }

    static Fragment dialog(MainActivity activity) {
        // Both dialogs are looked up under ModalFragment.TAG. The instanceof check in
        // openEditDialog passes only if the edit dialog is found under that same tag.
        return activity.getSupportFragmentManager().findFragmentByTag(ModalFragment.TAG);
    }

    static EditText field(MainActivity activity, int id) {
        // Callers use this only while a dialog is shown. Otherwise dialog() returns null and this
        // line throws.
        return dialog(activity).requireView().findViewById(id);
    }

    /** A later launch, with the edit dialog opened from the main screen's button. */
    static MainActivity openEditDialog() throws ClassNotFoundException {
        // commit writes synchronously, so the value "2" is already stored when MainActivity reads
        // it and skips the setup dialog.
        prefs().edit().putString("first_use", "2").commit();
        MainActivity activity = launch();
        assertNull(dialog(activity));
        activity.findViewById(R.id.btn_edit).performClick();
        // Running the main looper applies the transaction that show() posted. Without it, the edit
        // dialog would not yet be in the fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(activity) instanceof ModalEditFragment);
        return activity;
    }

    static void click(MainActivity activity, int id) {
        dialog(activity).requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchShowsTheSetupDialogWithItsSevenFields() throws Exception {
        MainActivity activity = launch();

        Fragment setup = dialog(activity);
        assertTrue(setup instanceof ModalFragment);
        assertTrue(((DialogFragment) setup).getDialog().isShowing());
        for (int id : FIELDS) {
            assertTrue(field(activity, id).isShown());
        }
    }

    @Test
    public void laterLaunchOpensTheEditDialogWithTheSavedValues() throws Exception {
        // vat_1 is left unset, and its field is expected to be empty.
        prefs().edit().putString("currency", "EUR").putString("vat_0", "20").putString("vat_5", "2.1").commit();

        MainActivity activity = openEditDialog();

        assertEquals("EUR", field(activity, R.id.editTextCurrency).getText().toString());
        assertEquals("20", field(activity, R.id.editTextVat0).getText().toString());
        assertEquals("", field(activity, R.id.editTextVat1).getText().toString());
        assertEquals("2.1", field(activity, R.id.editTextVat5).getText().toString());
    }

    @Test
    public void savingWithoutAnyRateShowsTheToastAndStoresNothingInEitherDialog() throws Exception {
        MainActivity setup = launch();
        field(setup, R.id.editTextCurrency).setText("EUR");
        click(setup, R.id.btn_save);
        assertEquals(setup.getString(R.string.label_enter_percentage), ShadowToast.getTextOfLatestToast());
        // Not even the currency or "first_use" is written when no rate is given.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(((DialogFragment) dialog(setup)).getDialog().isShowing());

        // After the reset, the next toast check can only pass on the edit dialog's own toast.
        ShadowToast.reset();
        MainActivity edit = openEditDialog();
        field(edit, R.id.editTextCurrency).setText("EUR");
        click(edit, R.id.btn_save);
        assertEquals(edit.getString(R.string.label_enter_percentage), ShadowToast.getTextOfLatestToast());
        // Only the currency is checked here, because openEditDialog has already stored
        // "first_use".
        assertFalse(prefs().contains("currency"));
        assertTrue(dialog(edit) instanceof ModalEditFragment);
    }

    @Test
    public void setupSaveStoresTheRatesAndFirstUseThenRestartsMainActivity() throws Exception {
        MainActivity activity = launch();
        field(activity, R.id.editTextCurrency).setText("EUR");
        field(activity, R.id.editTextVat2).setText("5.5");
        click(activity, R.id.btn_save);

        // Blank rate fields are stored as "" rather than left absent, since assertStored reads a
        // missing key as null.
        assertStored("EUR", "", "", "5.5", "", "", "");
        assertEquals("2", prefs().getString("first_use", null));
        assertRestarted(activity);
    }

    @Test
    public void editSaveStoresTheRatesThenRestartsMainActivity() throws Exception {
        prefs().edit().putString("vat_0", "20").putString("vat_1", "10").commit();
        MainActivity activity = openEditDialog();
        field(activity, R.id.editTextCurrency).setText("CHF");
        field(activity, R.id.editTextVat1).setText("");
        field(activity, R.id.editTextVat3).setText("8.1");
        // The key is removed after the dialog has opened, so its absence afterwards shows that the
        // edit save does not write it.
        prefs().edit().remove("first_use").commit();
        click(activity, R.id.btn_save);

        // Clearing vat_1 stores "", and vat_0 keeps its earlier "20".
        assertStored("CHF", "20", "", "", "8.1", "", "");
        assertFalse(prefs().contains("first_use"));
        assertRestarted(activity);
    }

    static void assertStored(String... values) {
        String[] keys = {"currency", "vat_0", "vat_1", "vat_2", "vat_3", "vat_4", "vat_5"};
        for (int i = 0; i < keys.length; i++) {
            // The key is the assertion message, so a failure names the preference that differs.
            assertEquals(keys[i], values[i], prefs().getString(keys[i], null));
        }
    }

    static void assertRestarted(MainActivity activity) {
        assertNull(dialog(activity));
        // Robolectric records the started intent without running it. The dismissed dialog is
        // therefore checked on the same activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The other flags are masked off, so only CLEAR_TOP is required.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
