/*
 * Shows a dialog where the user edits a currency label and six VAT percentages, which are stored
 * in the default shared preferences under the keys currency and vat_0 to vat_5. On creation, the
 * stored values are loaded into the fields, and a background HTTP request asks for the rates of
 * the device's country. When a usable JSON reply arrives, its six rates overwrite the VAT fields.
 * The refresh button repeats that request, the save button writes every field back and closes the
 * dialog, and each dismissal brings MainActivity to the top of the task.
 */
package fr.evnodor.vatcalculator;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModalFragment extends DialogFragment {

    public static final String TAG = "ModalBottomSheetFragmentMenu";
    /**
     * Assigned at the start of onCreateView, before load runs, so load and save can rely on it
     * being set.
     */
    SharedPreferences pref;

    /**
     * Each field below is paired with one preference key in load and save.
     */
    private EditText editTextCurrency;
    private EditText editTextVat0;
    private EditText editTextVat1;
    private EditText editTextVat2;
    private EditText editTextVat3;
    private EditText editTextVat4;
    private EditText editTextVat5;

    Button refresh;

    public static ModalFragment getInstance() {
        return new ModalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        View view = pInflater.inflate(R.layout.modal_fragment, pContainer, false);

        editTextCurrency = view.findViewById(R.id.editTextCurrency);
        editTextVat0 = view.findViewById(R.id.editTextVat0);
        editTextVat1 = view.findViewById(R.id.editTextVat1);
        editTextVat2 = view.findViewById(R.id.editTextVat2);
        editTextVat3 = view.findViewById(R.id.editTextVat3);
        editTextVat4 = view.findViewById(R.id.editTextVat4);
        editTextVat5 = view.findViewById(R.id.editTextVat5);

        // The load runs first so the dialog shows stored values at once; if the fetch later
        // succeeds, its rates replace the loaded VAT values, and otherwise the loaded values stay.
        load();
        resetRates();

        MaterialButton btn_save = view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Saving is refused only when all six VAT fields are empty, so one filled field is
                // enough and the currency field is never checked.
                if ((editTextVat0.getText().toString().isEmpty())
                        && (editTextVat1.getText().toString().isEmpty())
                        && (editTextVat2.getText().toString().isEmpty())
                        && (editTextVat3.getText().toString().isEmpty())
                        && (editTextVat4.getText().toString().isEmpty())
                        && (editTextVat5.getText().toString().isEmpty())) {
                    Toast toast = Toast.makeText(getContext(), R.string.label_enter_percentage, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The save runs before dismiss because save commits synchronously, so the
                    // values are already stored when onDismiss restarts MainActivity.
                    save();
                    dismiss();
                }
            }
        });

        refresh = view.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetRates();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        Intent intent = new Intent(getContext(), MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity instance in the task is brought forward and the
        // activities above it are finished, rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Clears the VAT fields before a fetched result is applied, so any field the result fails to
     * fill is left empty.
     */
    private void emptyEditText() {
        editTextVat0.setText("");
        editTextVat1.setText("");
        editTextVat2.setText("");
        editTextVat3.setText("");
        editTextVat4.setText("");
        editTextVat5.setText("");
    }

    private void load() {
        editTextCurrency.setText(pref.getString("currency", ""));
        editTextVat0.setText(pref.getString("vat_0", ""));
        editTextVat1.setText(pref.getString("vat_1", ""));
        editTextVat2.setText(pref.getString("vat_2", ""));
        editTextVat3.setText(pref.getString("vat_3", ""));
        editTextVat4.setText(pref.getString("vat_4", ""));
        editTextVat5.setText(pref.getString("vat_5", ""));
    }

    private void save() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("currency", String.valueOf(editTextCurrency.getText()));
        editor.putString("vat_0", String.valueOf(editTextVat0.getText()));
        editor.putString("vat_1", String.valueOf(editTextVat1.getText()));
        editor.putString("vat_2", String.valueOf(editTextVat2.getText()));
        editor.putString("vat_3", String.valueOf(editTextVat3.getText()));
        editor.putString("vat_4", String.valueOf(editTextVat4.getText()));
        editor.putString("vat_5", String.valueOf(editTextVat5.getText()));
        // Marks that settings have been saved at least once.
        editor.putString("first_use", "2");
        // The commit writes to disk on the calling thread and returns only when done, unlike
        // apply.
        editor.commit();
    }

    private void resetRates() {
        // The country code of the current locale goes into the query; for a French locale, "FR"
        // gives region=FR.
        String region = getContext().getResources().getConfiguration().locale.getCountry();
        new FetchRatesTask((MainActivity) getActivity()).execute("https://vatcalculator.example/rates.php?region="+region+"&platform=ANDROID");
    }

    /**
     * The doInBackground method runs on a worker thread and only builds a JSONObject, while
     * onPostExecute runs on the UI thread and is the only part that touches the dialog's fields.
     */
    private class FetchRatesTask extends AsyncTask<String, Void, JSONObject> {

        private AppCompatActivity myActivity;

        public FetchRatesTask(AppCompatActivity pActivity) {
            myActivity = pActivity;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            HttpURLConnection connection = null;
            String response = null;
            JSONObject jsonObj = null;

            try {
                URL url = new URL(params[0]);
                // Create & connect HTTP
                connection = (HttpURLConnection) url.openConnection();

                InputStream in = new BufferedInputStream(connection.getInputStream());
                response = readStream(in);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();

                }
            }
            // The response stays null when the URL or the connection fails, so the task ends
            // without parsing.
            if (response == null) {
                return null;
            }
            // Create JSONObject
            try {
                JSONArray jsonArray = new JSONArray(response);
                // The body must be a JSON array whose first element is an object. An empty array
                // or malformed text throws, and the task returns null.
                jsonObj = jsonArray.getJSONObject(0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A null result leaves the fields as they were.
            if (result == null) {
                return;
            }
            Log.d("data", result.toString());
            try {
                // The rates array needs at least six entries. With four, fields 0 to 3 are filled,
                // getString(4) throws, and fields 4 and 5 stay empty after emptyEditText.
                JSONArray rates = result.getJSONArray("rates");

                emptyEditText();
                editTextVat0.setText(rates.getString(0));
                editTextVat1.setText(rates.getString(1));
                editTextVat2.setText(rates.getString(2));
                editTextVat3.setText(rates.getString(3));
                editTextVat4.setText(rates.getString(4));
                editTextVat5.setText(rates.getString(5));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private String readStream(InputStream is) throws IOException {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(is),1000);
            // The lines are appended with no separator, which is harmless for JSON but drops line
            // breaks from the text.
            for (String line = r.readLine(); line != null; line =r.readLine()){
                sb.append(line);
            }
            is.close();
            return sb.toString();
        }

    }

}
