/*
 * Groups stateless static wrappers, each non-empty one forwarding its arguments to a single
 * framework, Material or java.nio call and returning that call's result, if any. The object holds
 * no fields, so calls share no state and need no order. Two methods have empty bodies.
 */
package kotlin.io.path

import android.content.res.loader.ResourcesLoader
import android.media.MediaCodecInfo
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.inspector.InspectionCompanion
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.textfield.TextInputLayout
import java.nio.file.FileSystemException

// Static wrappers around single framework and Material component calls.
object LinkFollowingExternalSyntheticApiModelOutline0 {
    /**
     * Builds a new, empty ResourcesLoader on every call; nothing is cached.
     */
    @JvmStatic
    fun newResourcesLoader(): ResourcesLoader {
        return ResourcesLoader()
    }

    /**
     * Arguments pass through in order, so (1920, 1080, 30) describes 1920x1080 video at 30 frames
     * per second.
     */
    @JvmStatic
    fun newPerformancePoint(width: Int, height: Int, frameRate: Int): MediaCodecInfo.VideoCapabilities.PerformancePoint {
        return MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate)
    }

    /**
     * Reads the layout's View autofill ID; the result is typed nullable, so callers must handle
     * null.
     */
    @JvmStatic
    fun getAutofillId(layout: TextInputLayout): AutofillId? {
        return layout.autofillId
    }

    @JvmStatic
    fun newUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    /**
     * A null argument is accepted and means the file is not known.
     */
    @JvmStatic
    fun newFileSystemException(file: String?): FileSystemException {
        return FileSystemException(file)
    }

    /**
     * Returns at once; calling it has no effect.
     */
    @JvmStatic
    fun emptyOutline() {
    }

    /**
     * Marks the app bar as a keyboard navigation cluster when true and clears that mark when
     * false.
     */
    @JvmStatic
    fun setKeyboardNavigationCluster(layout: AppBarLayout, isCluster: Boolean) {
        layout.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun setOutlineAmbientShadowColor(bar: BottomAppBar, color: Int) {
        bar.setOutlineAmbientShadowColor(color)
    }

    @JvmStatic
    fun setDefaultFocusHighlightEnabled(view: NavigationBarItemView, enabled: Boolean) {
        view.setDefaultFocusHighlightEnabled(enabled)
    }

    @JvmStatic
    fun onProvideAutofillStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillStructure(structure, flags)
    }

    @JvmStatic
    fun emptyBridgeOutline() {
    }

    @JvmStatic
    fun setOutlineSpotShadowColor(bar: BottomAppBar, color: Int) {
        bar.setOutlineSpotShadowColor(color)
    }

    /**
     * Passes the same structure and flags unchanged, so the layout fills the caller's structure
     * itself.
     */
    @JvmStatic
    fun onProvideAutofillVirtualStructure(layout: TextInputLayout, structure: ViewStructure, flags: Int) {
        layout.onProvideAutofillVirtualStructure(structure, flags)
    }
}
