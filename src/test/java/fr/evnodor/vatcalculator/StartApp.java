/*
 * Starts the app as a launcher would, with a French locale and RatesServer serving over HTTPS. It
 * waits for the real rate request to fill the setup dialog, then prints each of the dialog's
 * views. No executor is overridden here, so the request runs on AsyncTask's own thread rather than
 * a paused queue.
 */
package fr.evnodor.vatcalculator;

import static fr.evnodor.vatcalculator.MainActivityTest.dialog;
import static fr.evnodor.vatcalculator.MainActivityTest.field;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rates.RatesServer;

/**
 * The app's start (see the README): launches MainActivity from its launcher entry under
 * Robolectric, in a French locale, with the rates stand-in serving, and prints the dialog it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class StartApp {

    @Test
    public void start() throws Exception {
        RatesServer.start("target/rates.p12", "changeit".toCharArray());
        MainActivity activity = MainActivityTest.launch();
        // The rates request runs on AsyncTask's own thread; its result comes back on the main looper.
        for (int i = 0; i < 50 && field(activity, R.id.editTextVat0).length() == 0; i++) {
            // The loop polls up to 50 times at 100 ms, about five seconds, and stops early once
            // vat_0 has text. If it never fills, the dialog is printed as it stands.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup screen = (ViewGroup) dialog(activity).requireView();
        for (int i = 0; i < screen.getChildCount(); i++) {
            // The cast expects every child of the dialog's root to be a TextView. EditText is one,
            // so fields and labels both pass.
            TextView view = (TextView) screen.getChildAt(i);
            // Fields print as "hint: text" and labels as their text in brackets.
            System.out.println(view instanceof EditText ? view.getHint() + ": " + view.getText() : "[" + view.getText() + "]");
        }
    }
}
