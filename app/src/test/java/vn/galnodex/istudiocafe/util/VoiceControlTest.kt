/*
 * Drives the voice assistant inside MainActivity under Robolectric. Each test sets up a device
 * with a recognizer, initialises text-to-speech, starts the app through AppRun, and feeds spoken
 * input with hear, as a final result or as a partial one. Results are read from the fragment in
 * frameLayoutITV, the sheet held by main.voiceControl, the ViewPager page, the log adapter, the
 * last TextToSpeech instance, and the listening flags in VcUtils. The last test builds the
 * voicecontrol module's own activity and a bare VoiceControl to record the switch callbacks each
 * phrase triggers.
 */
package vn.galnodex.istudiocafe.util

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import vn.galnodex.istudiocafe.AppRun
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.MainActivity
import vn.galnodex.istudiocafe.model.ItemNews
import vn.galnodex.voicecontrol.VoiceTestUtil
import vn.galnodex.voicecontrol.VoiceTestUtil.hear
import vn.galnodex.voicecontrol.VoiceTestUtil.idle
import vn.galnodex.voicecontrol.log.ItemLogAdapter
import vn.galnodex.voicecontrol.voiceControl.VcUtils
import vn.galnodex.voicecontrol.voiceControl.VoiceControllerManager
import vn.go.fenvibex.fragment.calendar.CalendarFragment
import vn.go.fenvibex.fragment.car.CarFragment
import vn.go.fenvibex.fragment.covid.CovidVnFragment
import vn.go.fenvibex.fragment.currency.CurrencyFragment
import vn.go.fenvibex.fragment.gold.GoldFragment
import vn.go.fenvibex.fragment.weather.WeatherFragment

/** The iTV assistant as the app joins it: icon on the Home tab, its utilities, the voice sheet, the hot word. */
@RunWith(RobolectricTestRunner::class)
class VoiceControlTest {
    /**
     * Created on first use, so the last test can force it before building its own activity.
     */
    private val app by lazy { AppRun() }
    private val main get() = app.current as MainActivity
    /**
     * Re-read on every access, so it always shadows whichever TextToSpeech instance was created
     * last.
     */
    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    /**
     * Null when no sheet is open or after one is dismissed, which is why the tests poll it instead
     * of holding a reference.
     */
    private val sheet get() = main.voiceControl?.voiceControlFragment

    /**
     * Whatever fragment sits in the frameLayoutITV container, where the utilities are placed.
     */
    private fun utility(activity: androidx.fragment.app.FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.frameLayoutITV)

    /** From the launcher to the Home tab with the iTV icon on it (microphone granted, a recognizer present). */
    private fun home(): View {
        VoiceTestUtil.deviceWithRecognizer()
        VoiceControllerManager.getInstance()!!.initTTS(RuntimeEnvironment.getApplication())
        app.start()
        // The longest wait in the file, 120000 ms, for the main screen to add the icon layout.
        assertTrue(app.runUntil({ (app.current as? MainActivity)?.voiceControl?.layoutIconVoice != null }, 120000))
        // Returns the button itself, because taps and long presses go to it.
        return main.voiceControl!!.layoutIconVoice!!.findViewById(R.id.buttonIconItvVc)
    }

    private fun openSheet(icon: View) {
        icon.performLongClick()
        // The sheet counts as open once its fragment has a view.
        assertTrue(app.runUntil({ sheet?.view != null }, 5000))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun theStripOpensEachUtilityFilledFromTheStandIn() {
        val icon = home()
        val strip = main.voiceControl!!.layoutIconVoice!!.findViewById<RecyclerView>(R.id.layoutUtility)
        val expected = listOf(
            CovidVnFragment::class.java to "Tổng: 11620000", WeatherFragment::class.java to "Hà Nội",
            CalendarFragment::class.java to "Âm lịch", GoldFragment::class.java to "Vàng SJC 1L",
            CurrencyFragment::class.java to "25.180", CarFragment::class.java to "Vios 1.5E MT"
        )
        // For the utility at adapter position i: a tap on the icon shows the strip, and the row
        // must be laid out before it can be clicked. The opened fragment must then show the
        // expected text. Opening a utility hides the strip again, so every round taps the icon
        // first.
        expected.forEachIndexed { i, (type, text) ->
            icon.performClick()
            assertTrue(app.runUntil({ strip.isShown && strip.findViewHolderForAdapterPosition(i)?.itemView?.isLaidOut == true }, 5000))
            strip.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.layoutRoot).performClick()
            assertTrue(type.simpleName, app.runUntil({
                val shown = utility(main)
                type.isInstance(shown) && shown!!.view != null && AppRun.texts(shown.requireView()).contains(text)
            }, 20000))
            assertFalse(strip.isShown)
        }
    }

    @Test
    fun longPressOpensTheSheetWhereSpokenWordsAreAnsweredAndRouted() {
        val icon = home()
        openSheet(icon)
        // The adapter's item list is read after hearing, so an entry added for the spoken words is
        // visible in it.
        val log = (sheet!!.requireView().findViewById<RecyclerView>(R.id.rcvLog).adapter as ItemLogAdapter).itemList
        hear("cho xem giá vàng")
        // The spoken request opens the gold utility, is logged with the words as its message, and
        // is answered by speech.
        assertTrue(app.runUntil({ utility(main) is GoldFragment }, 5000))
        assertTrue(log.any { it.message == "cho xem giá vàng" })
        assertTrue(tts.lastSpokenText!!.contains("tìm thấy"))

        // The sheet is opened again before the next phrase, which selects page 3 of the main
        // pager.
        openSheet(icon)
        hear("mở video")
        assertTrue(app.runUntil({ main.findViewById<ViewPager>(R.id.viewPager).currentItem == 3 }, 5000))
    }

    @Test
    fun hotWordInTheBackgroundBringsTheSheetBack() {
        val icon = home()
        openSheet(icon)
        hear("bật chạy ngầm")
        // The spoken command sets the background listening flag that VcUtils reads back.
        assertTrue(VcUtils.isListeningBackground(main))
        sheet!!.requireView().findViewById<View>(R.id.buttonClose).performClick()
        assertTrue(app.runUntil({ sheet == null }, 5000))
        // With the sheet gone, a partial result holding the hot word is enough to bring the sheet
        // back.
        hear("ơi itv", partial = true)
        assertTrue(app.runUntil({ sheet?.view != null }, 5000))
    }

    @Test
    fun withoutTheMicrophoneTheIconWaitsForTheCodesOwnRequest() {
        VoiceTestUtil.deviceWithRecognizer()
        // RECORD_AUDIO is denied before start, so the icon layout is not built until the
        // permission result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        app.start()
        assertTrue(app.runUntil({
            app.current is MainActivity && shadowOf(app.current).lastRequestedPermission
                ?.requestedPermissions?.contains(Manifest.permission.RECORD_AUDIO) == true
        }, 120000))
        assertNull(main.voiceControl!!.layoutIconVoice)
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(main.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The result is passed with the activity's own request code and permissions, as the system
        // would return them; after it the icon layout appears.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(app.runUntil({ main.voiceControl?.layoutIconVoice != null }, 5000))
    }

    @Test
    fun keywordsRouteByTheFirstRuleThatMatches() {
        // Evaluating the lazy property constructs the AppRun before the voicecontrol activity is
        // built, although this test never starts the app.
        app
        VoiceTestUtil.deviceWithRecognizer()
        val activity = Robolectric.buildActivity(vn.galnodex.voicecontrol.MainActivity::class.java).setup().get()
        // The bare activity has no utility container, so a FrameLayout with frameLayoutITV's id is
        // added for the weather fragment.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(FrameLayout(activity).apply { id = R.id.frameLayoutITV })
        VoiceControllerManager.getInstance()!!.initTTS(activity)
        val calls = ArrayList<String>()
        val vc = VoiceControl(activity, false, object : VoiceControl.OnITVListener {
            override fun onPlayPlayer(isPlay: Boolean) {}
            override fun onUtilShowing(isShowing: Boolean) {}
            override fun onGoDetailNews(itemObj: ItemNews?) {}
            override fun onSwitchAppHandle(type: Int, keyword: String?) {
                // Each switch callback records its type and the value of
                // MainActivity.typeShowNotify at that moment.
                calls.add("$type ${MainActivity.typeShowNotify}")
            }
        })
        vc.initVoiceManger()
        // Each phrase gets a fresh sheet: any open one is dismissed, a new one is shown, the
        // looper is idled, and then the words are heard.
        fun say(words: String) {
            vc.voiceControlFragment?.dismiss()
            vc.showVoiceControlFragment(true)
            idle()
            hear(words)
        }

        say("thời tiết trang chủ")
        assertTrue(utility(activity) is WeatherFragment)
        say("xem tin tức")
        say("đấu giá truyền hình")
        say("về trang chủ")
        // The first phrase also holds the home words of the last one, yet it opens weather and
        // records nothing. The three later phrases each record one call in order: type 2 twice,
        // then type 1 for the home request.
        assertEquals(listOf("2 news", "2 interactive", "1 home"), calls)

        // Background listening is switched on directly, so the next phrase has something to turn
        // off.
        VcUtils.setListeningContinuousBackground(activity, true)
        say("tắt itv chạy ngầm")
        assertFalse(VcUtils.isListeningBackground(activity))
        say("tắt nghe tự động")
        assertFalse(VcUtils.isListeningAuto(activity))
        say("bật tự động nghe")
        assertTrue(VcUtils.isListeningAuto(activity))

        say("hát một bài")
        // A phrase that matches no rule gets one of two spoken replies and leaves the sheet in
        // place.
        assertTrue(tts.lastSpokenText, tts.lastSpokenText!!.let { it.startsWith("Yêu cầu này") || it.startsWith("Bạn có thể") })
        assertTrue(vc.voiceControlFragment!!.isAdded)
        say("bye")
        // The closing phrase dismisses the sheet and clears VoiceControl's reference to it.
        assertNull(vc.voiceControlFragment)
    }
}
