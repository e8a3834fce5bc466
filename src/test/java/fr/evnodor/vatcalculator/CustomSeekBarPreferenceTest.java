/*
 * Builds a CustomSeekBarPreference inside a real activity and reads its row's title and error
 * TextViews back through their ids.
 */
package fr.evnodor.vatcalculator;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomSeekBarPreferenceTest {

    @Test
    public void rowShowsTheTitleAndTheErrorThatIsSet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomSeekBarPreference preference =
                new CustomSeekBarPreference(activity, null, android.R.attr.switchPreferenceStyle, 0);
        preference.setTitle("Rounding");

        // With no view to reuse, getView builds a fresh row inside the FrameLayout.
        View row = preference.getView(null, new FrameLayout(activity));
        assertEquals("Rounding", ((TextView) row.findViewById(android.R.id.title)).getText().toString());

        // The error is set after the row exists and is read from that same row, so the test
        // expects setError to update a row already handed out.
        preference.setError("Out of range");
        assertEquals("Out of range", ((TextView) row.findViewById(R.id.error)).getText().toString());
    }
}
