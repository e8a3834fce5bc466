/*
 * Shows the main screen with its edit button and decides at start whether the setup dialog opens.
 * It reads "first_use" from the default SharedPreferences, and the two dialogs are added through
 * the support fragment manager under their TAG constants.
 */
package fr.evnodor.vatcalculator;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * The app's start: the setup dialog until its save has stored "first_use" = "2", then a button
 * that opens the edit dialog.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogFragment.show commits a fragment transaction, so the dialog appears once
                // the main looper runs it, and the fragment manager recreates it along with the
                // activity.
                ModalEditFragment.getInstance().show(getSupportFragmentManager(), ModalEditFragment.TAG);
            }
        });

        // A restored activity gets its open dialog back from the fragment manager.
        if (savedInstanceState == null
                && !"2".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("first_use", ""))) {
            ModalFragment.getInstance().show(getSupportFragmentManager(), ModalFragment.TAG);
        }
    }
}
