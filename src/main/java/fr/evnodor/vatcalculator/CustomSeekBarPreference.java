/*
 * Switch preference drawn from the seekbar_preference layout, with an extra error text view inside
 * it. Each bind looks that view up again, and setError writes into the last one found before
 * asking for a rebind.
 */
package fr.evnodor.vatcalculator;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomSeekBarPreference extends SwitchPreference {

    private TextView txtError;

    public CustomSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout is set before super.onCreateView inflates it, so the preference is built from
        // the custom layout rather than the default switch layout.
        this.setLayoutResource(R.layout.seekbar_preference);
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        txtError = view.findViewById(R.id.error);
    }

    public void setError(String string) {
        txtError.setText(string);
        notifyChanged(); //cause view binding again
    }
}
