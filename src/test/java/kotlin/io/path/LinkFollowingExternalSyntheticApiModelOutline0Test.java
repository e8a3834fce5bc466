/*
 * Checks that each static method of LinkFollowingExternalSyntheticApiModelOutline0 gives the same
 * result as calling the framework or Material class directly. Each case either compares the
 * returned value with the direct call or reads back the flag that was set. The custom runner makes
 * these calls run against Robolectric's Android classes.
 */
package kotlin.io.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.textfield.TextInputLayout;

import fr.evnodor.vatcalculator.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

@RunWith(LinkFollowingExternalSyntheticApiModelOutline0Test.KotlinInSandbox.class)
public class LinkFollowingExternalSyntheticApiModelOutline0Test {

    /**
     * Robolectric leaves kotlin.* outside its sandbox, where this object would link android.*
     * against the compile-time jar; this runner loads the package in the sandbox.
     */
    public static class KotlinInSandbox extends RobolectricTestRunner {
        public KotlinInSandbox(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            InstrumentationConfiguration.Builder builder =
                    new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
            // packagesToNotAcquire lists the prefixes that Robolectric's class loader leaves to
            // its parent. Dropping "kotlin." makes the sandbox load kotlin.* itself, including
            // this test class in kotlin.io.path.
            builder.packagesToNotAcquire.remove("kotlin.");
            return builder.build();
        }
    }

    @Test
    public void wrappersHandEachCallToTheFrameworkOrMaterialClass() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // FHD_60 is 1920 by 1080 at 60 frames per second, so a point built from those numbers
        // compares equal.
        assertEquals(PerformancePoint.FHD_60, LinkFollowingExternalSyntheticApiModelOutline0.newPerformancePoint(1920, 1080, 60));

        TextInputLayout input = new TextInputLayout(activity);
        assertEquals(input.getAutofillId(), LinkFollowingExternalSyntheticApiModelOutline0.getAutofillId(input));

        AppBarLayout appBar = new AppBarLayout(activity);
        LinkFollowingExternalSyntheticApiModelOutline0.setKeyboardNavigationCluster(appBar, true);
        assertTrue(appBar.isKeyboardNavigationCluster());

        BottomNavigationItemView item = new BottomNavigationItemView(activity);
        LinkFollowingExternalSyntheticApiModelOutline0.setDefaultFocusHighlightEnabled(item, false);
        // Material's default is true, so reading false back shows the call reached the view.
        assertFalse(item.getDefaultFocusHighlightEnabled());

        // The string passed in is the file that FileSystemException.getFile returns.
        assertEquals("f", LinkFollowingExternalSyntheticApiModelOutline0.newFileSystemException("f").getFile());
        // A null file passes through and reads back as null.
        assertNull(LinkFollowingExternalSyntheticApiModelOutline0.newFileSystemException(null).getFile());
    }
}
