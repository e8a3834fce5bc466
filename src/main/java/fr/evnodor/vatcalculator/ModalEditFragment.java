/*
 * Dialog for editing a currency label and six VAT rates kept in the default SharedPreferences
 * under "currency" and "vat_0" to "vat_5". onCreateView fills the fields from those keys and wires
 * two buttons. Save writes the fields back and closes the dialog. Refresh runs a background task
 * that downloads rates for the device's country and fills only the rate fields, which are stored
 * only if save is pressed afterwards. Every dismissal starts MainActivity again.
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

public class ModalEditFragment extends DialogFragment {

    public static final String TAG = "ModalBottomSheetFragmentMenu";

    private EditText editTextCurrency;
    private EditText editTextVat0;
    private EditText editTextVat1;
    private EditText editTextVat2;
    private EditText editTextVat3;
    private EditText editTextVat4;
    private EditText editTextVat5;
    /**
     * Set at the start of onCreateView, before load, save or either click handler can use it.
     */
    SharedPreferences pref;

    Button refresh;

    public static ModalEditFragment getInstance() {
        return new ModalEditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pref = PreferenceManager.getDefaultSharedPreferences(getContext());

        View v = inflater.inflate(R.layout.modal_edit_fragment, container, false);
        editTextCurrency = v.findViewById(R.id.editTextCurrency);
        editTextVat0 = v.findViewById(R.id.editTextVat0);
        editTextVat1 = v.findViewById(R.id.editTextVat1);
        editTextVat2 = v.findViewById(R.id.editTextVat2);
        editTextVat3 = v.findViewById(R.id.editTextVat3);
        editTextVat4 = v.findViewById(R.id.editTextVat4);
        editTextVat5 = v.findViewById(R.id.editTextVat5);

        // Runs only after all seven fields are found, because it writes into each of them; stored
        // values replace whatever text the layout held.
        load();

        MaterialButton saveButton = v.findViewById(R.id.btn_save);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving is blocked only when all six rate fields are empty, and the currency
                // field is never checked. Example: vat_0 holding "20" with the other five empty
                // passes and is saved.
                if (editTextVat0.getText().toString().isEmpty()
                        && editTextVat1.getText().toString().isEmpty()
                        && editTextVat2.getText().toString().isEmpty()
                        && editTextVat3.getText().toString().isEmpty()
                        && editTextVat4.getText().toString().isEmpty()
                        && editTextVat5.getText().toString().isEmpty()) {
                    Toast t = Toast.makeText(getContext(), R.string.label_enter_percentage, Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                } else {
                    // commit writes synchronously, so the values are stored before dismiss
                    // triggers onDismiss.
                    save();
                    ModalEditFragment.this.dismiss();
                }
            }
        });

        refresh = v.findViewById(R.id.refresh);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The configuration locale's country code, such as "FR", becomes the region query
                // parameter; an empty country gives "region=&platform=ANDROID".
                String region = getContext().getResources().getConfiguration().locale.getCountry();
                Log.v("locale", region);

                new FetchRatesTask((MainActivity) getActivity()).execute("https://vatcalculator.example/rates.php?region=" + region + "&platform=ANDROID");
            }
        });

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on any dismissal, whether through save or by cancelling the dialog;
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the
        // task.
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Clears only the six rate fields; the currency field keeps its text.
     */
    private void emptyEditText() {
        editTextVat0.setText("");
        editTextVat1.setText("");
        editTextVat2.setText("");
        editTextVat3.setText("");
        editTextVat4.setText("");
        editTextVat5.setText("");
    }

    /**
     * A missing key reads as "", so on first use every field starts blank.
     */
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
        // An empty field is stored as "", which load later reads back as a blank field.
        editor.putString("currency", String.valueOf(editTextCurrency.getText()));
        editor.putString("vat_0", String.valueOf(editTextVat0.getText()));
        editor.putString("vat_1", String.valueOf(editTextVat1.getText()));
        editor.putString("vat_2", String.valueOf(editTextVat2.getText()));
        editor.putString("vat_3", String.valueOf(editTextVat3.getText()));
        editor.putString("vat_4", String.valueOf(editTextVat4.getText()));
        editor.putString("vat_5", String.valueOf(editTextVat5.getText()));
        editor.commit();
    }

    /**
     * doInBackground downloads and parses off the main thread; onPostExecute runs on the main
     * thread and writes into the outer fragment's rate fields.
     */
    private class FetchRatesTask extends AsyncTask<String, Void, JSONObject> {

        private AppCompatActivity myActivity;

        public FetchRatesTask(AppCompatActivity activity) {
            this.myActivity = activity;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            String result = null;
            JSONObject jResult = null;

            try {
                // A MalformedURLException or IOException leaves result null and leads to the
                // default rates below; the connection is disconnected in finally either way.
                URL url = new URL(params[0]);

                urlConnection = (HttpURLConnection) url.openConnection();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                result = readStream(in);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            try {
                Log.d("dataresult", String.valueOf(result));
                if (result != null) {
                    // The body must be a JSON array whose first object holds a "rates" array. An
                    // empty body, a non-array body or an empty array throws JSONException and
                    // leaves jResult null.
                    JSONArray jArray = new JSONArray(result);
                    jResult = jArray.getJSONObject(0);

                } else {
                    // Used when nothing could be read, with four default rates in the "rates"
                    // array that onPostExecute reads.
                    jResult = new JSONObject();
                    try {
                        jResult.put("rates", new JSONArray().put("5").put("10").put("15").put("20"));
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jResult;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // null when the response could not be parsed
            if (result == null) {
                return;
            }
            Log.d("data", result.toString());

            try {
                JSONArray rates = result.getJSONArray("rates");
                // Fields are cleared first, so when rates has fewer than six entries getString
                // throws at the first missing index and the later fields stay blank. Example: the
                // four defaults fill vat_0 to vat_3 and leave vat_4 and vat_5 empty.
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

        private String readStream(InputStream in) throws IOException {
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators; JSON does not depend on them, since raw line
            // breaks cannot appear inside JSON strings.
            BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
            // Reached only when reading finishes; an IOException from readLine skips the close and
            // goes to doInBackground's catch.
            in.close();
            return sb.toString();
        }
    }

}
