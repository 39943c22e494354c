/*
 * Checks the voice-control utilities against a plain FragmentActivity. It covers the permission
 * helper that requests the microphone and reports the grant, and the confirm dialogs that switch
 * the stored listening modes. It also covers the rule for whether now falls inside a time window,
 * with its HH:mm parsers. Dialogs are answered by clicking a button of the latest alert dialog and
 * idling the looper so its handler runs.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import vn.galnodex.voicecontrol.VoiceTestUtil.idle

/** The permission helper, the listening preferences and their toggles, and the time-window rule. */
@RunWith(RobolectricTestRunner::class)
class VcUtilsTest {
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    @Test
    fun permissionHelperAsksAndReportsTheGrant() {
        var granted = false
        MyRequestPermissions.requestPermission(activity, Manifest.permission.RECORD_AUDIO,
            object : MyRequestPermissions.OnMyRequestPermissionListener {
                override fun onPermissionGranted() {
                    granted = true
                }

                override fun onPermissionDenied() {}
            })
        // Idling first lets any posted work issue the request before lastRequestedPermission is
        // read.
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)
        // The application grant is set as well as the result array, so that the closing
        // hasPermissionRecordAudio check also sees the microphone granted.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(granted)
        assertTrue(VoiceControllerManager.hasPermissionRecordAudio(activity))
    }

    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    @Test
    fun confirmDialogsSwitchTheListeningModes() {
        // Fresh preferences start with auto listening on and background listening off. Accepting
        // both dialogs turns auto off and background on, and declining the fragment dialog
        // afterwards leaves auto off.
        assertTrue(VcUtils.isListeningAuto(activity))
        assertFalse(VcUtils.isListeningBackground(activity))
        VcUtils.showDialogAskListeningFragment(activity)
        answer(AlertDialog.BUTTON_POSITIVE)
        VcUtils.showDialogAskListeningBackground(activity)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertFalse(VcUtils.isListeningAuto(activity))
        assertTrue(VcUtils.isListeningBackground(activity))
        VcUtils.showDialogAskListeningFragment(activity)
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(VcUtils.isListeningAuto(activity))
    }

    @Test
    fun timeWindowIncludesStartAndExcludesEnd() {
        val now = System.currentTimeMillis()
        // Worked case: a window from one second ago to one minute ahead contains now. Windows
        // wholly ahead or wholly past do not, and a null bound on either side yields false.
        assertTrue(VcUtils.isInTime(now - 1000, now + 60000))
        assertFalse(VcUtils.isInTime(now + 60000, now + 120000))
        assertFalse(VcUtils.isInTime(now - 60000, now - 1000))
        assertFalse(VcUtils.isInTime(null, now))
        assertFalse(VcUtils.isInTime("08:00", null))
        assertEquals(8, VcUtils.getHours("08:30"))
        assertEquals(30, VcUtils.getMinute("08:30"))
        // A value without the colon, such as "830", gives null rather than an hour.
        assertEquals(null, VcUtils.getHours("830"))
    }
}
