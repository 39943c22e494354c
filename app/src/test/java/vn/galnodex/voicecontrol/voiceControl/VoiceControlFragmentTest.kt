/*
 * Checks the voice sheet and the floating icon on a MainActivity host. host() registers a
 * recognition service, which also grants the microphone so MainActivity does not finish, then
 * initialises text-to-speech on the VoiceControllerManager singleton. A sheet built from an
 * ItemCase speaks its question and listens; heard words matching an answer's keywords are logged,
 * the answer is spoken, and its result is passed on before the sheet closes. A sheet built from a
 * plain prompt passes final speech to the caller. Without a recognition service, an alert dialog
 * appears instead of the sheet.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowTextToSpeech
import vn.galnodex.voicecontrol.MainActivity
import vn.galnodex.voicecontrol.R
import vn.galnodex.voicecontrol.VoiceTestUtil
import vn.galnodex.voicecontrol.VoiceTestUtil.hear
import vn.galnodex.voicecontrol.VoiceTestUtil.idle
import vn.galnodex.voicecontrol.adapter.ItemUtilityAdapter
import vn.galnodex.voicecontrol.listener.OnClickListener
import vn.galnodex.voicecontrol.log.ItemLogAdapter
import vn.galnodex.voicecontrol.model.ItemCase
import vn.galnodex.voicecontrol.model.ItemCaseAnswer
import vn.galnodex.voicecontrol.model.ItemUtility

/** The iTV voice sheet (speech to text, log, spoken answers) and the floating icon. */
@RunWith(RobolectricTestRunner::class)
class VoiceControlFragmentTest {
    private val results = ArrayList<String?>()
    /**
     * Collects only final results; partial results and RMS levels are ignored, which lets a test
     * show that partial speech is not forwarded.
     */
    private val onResult = object : VoiceControllerManager.OnResultListener {
        override fun onPartialResults(partialResult: String?) {}
        override fun onResult(result: String?) {
            results.add(result)
        }

        override fun onRmsChanged(rmsdB: Float) {}
    }

    private fun host(): MainActivity {
        VoiceTestUtil.deviceWithRecognizer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Text-to-speech is set up on the host so that the spoken lines can be read from the last
        // TextToSpeech instance.
        VoiceControllerManager.getInstance()!!.initTTS(activity)
        return activity
    }

    private fun log(fragment: VoiceControlFragment) =
        (fragment.requireView().findViewById<RecyclerView>(R.id.rcvLog).adapter as ItemLogAdapter).itemList

    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Before
    fun reset() = results.clear()

    @Test
    fun spokenAnswerMatchesTheCaseAndIsSpoken() {
        val answers = arrayListOf(ItemCaseAnswer(arrayOf("tin tức"), "Ok, iTV mở tin tức ngay!", "news"))
        val fragment = VoiceControlFragment.showFragment(host(), ItemCase("1", "Bạn muốn xem gì?", answers), onResultListener = onResult)!!
        idle()
        assertEquals("Bạn muốn xem gì?", tts.lastSpokenText)
        assertTrue(VoiceControllerManager.getInstance()!!.isListening())
        val log = log(fragment)

        // Worked case: "Cho tôi xem tin tức" contains the keyword "tin tức". The log therefore
        // gains the user's words and then the answer text after the question, and the answer's
        // third value, "news", reaches onResult.
        hear("Cho tôi xem tin tức")
        assertEquals(listOf("Bạn muốn xem gì?", "Cho tôi xem tin tức", "Ok, iTV mở tin tức ngay!"), log.map { it.message })
        // The spoken text reads "ITV" where the logged text has "iTV", so the voiced line differs
        // from the logged one.
        assertEquals("Ok, ITV mở tin tức ngay!", tts.lastSpokenText)
        assertEquals(listOf("news"), results)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun freeSpeechGoesToTheCaller() {
        val fragment = VoiceControlFragment.showFragment(host(), "iTV có thể giúp gì cho bạn?", onResult)!!
        idle()
        // The partial result adds nothing to results; only the final phrase is passed on.
        hear("thời tiết", partial = true)
        hear("thời tiết hôm nay")
        assertEquals(listOf("thời tiết hôm nay"), results)
        fragment.speakWithTyping("Trời nắng")
        idle()
        assertEquals("Trời nắng", tts.lastSpokenText)
        assertEquals("Trời nắng", log(fragment).last().message)
    }

    @Test
    fun withoutRecognitionServiceTheSheetOffersTheGoogleApp() {
        val activity = host()
        // Removing the component registered by deviceWithRecognizer leaves no recognition service
        // before the sheet is shown.
        shadowOf(activity.packageManager).removeService(
            android.content.ComponentName("com.google.android.googlequicksearchbox", "GoogleRecognitionService"))
        val fragment = VoiceControlFragment.showFragment(activity, "Xin chào", onResult)!!
        idle()
        assertFalse(fragment.isAdded)
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("Google"))
    }

    @Test
    fun iconTapShowsTheUtilityStripAndLongPressOpensTheSheet() {
        val activity = host()
        var longPressed = false
        var picked: String? = null
        val items = arrayListOf(ItemUtility(1, "", R.drawable.ic_guide_vc, "Thời tiết"))
        // The hint is visible at once and is gone only after the looper clock moves two seconds
        // ahead. A tap shows the utility strip, and a long press reaches onLongClick.
        val icon = VoiceControllerManager.showIconMenuVoice(activity, "Giữ icon để nói", 56f, 1000L,
            object : OnClickListener {
                override fun onClick() {}
                override fun onLongClick() {
                    longPressed = true
                }
            }, true, items, object : ItemUtilityAdapter.OnItemClickListener {
                override fun onClick(itemObject: ItemUtility?, position: Int) {
                    picked = itemObject?.title
                }

                override fun onClickOut(itemObject: ItemUtility?, position: Int) {}
            })!!
        val strip = icon.findViewById<RecyclerView>(R.id.layoutUtility)
        assertEquals(View.VISIBLE, icon.findViewById<View>(R.id.textHintVc).visibility)
        icon.findViewById<View>(R.id.buttonIconItvVc).performClick()
        idle()
        assertEquals(View.VISIBLE, strip.visibility)
        // The strip's first child is the single item; clicking its layoutRoot reports that item's
        // title.
        strip.getChildAt(0).findViewById<View>(R.id.layoutRoot).performClick()
        assertEquals("Thời tiết", picked)
        icon.findViewById<View>(R.id.buttonIconItvVc).performLongClick()
        assertTrue(longPressed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, icon.findViewById<View>(R.id.textHintVc).visibility)
    }
}
