/*
 * Runs a voice conversation inside a bottom-sheet dialog: it shows a chat log, can speak a prompt
 * by text-to-speech, then listens through VoiceControllerManager and sends recognized text either
 * to a scripted ItemCase answer list or to the caller's OnResultListener. The static showFragment
 * overloads check the activity and the audio permission, pack their options into the argument
 * Bundle and show the sheet. onViewCreated then runs checkRefresh, which calls init to build the
 * UI, read the arguments, set up speech recognition and bind the controls. Two Timer counters
 * share state with the recognition callbacks: one waits out a pause after the first partial
 * result, the other watches for ten seconds of silence. stopVC is the common teardown used on
 * pause, dismiss and the control toggles.
 */
package vn.galnodex.voicecontrol.voiceControl

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.RecognitionListener
import android.speech.tts.UtteranceProgressListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.visualizer.amplitude.AudioRecordView
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import vn.galnodex.voicecontrol.ItemSuggestAdapter
import vn.galnodex.voicecontrol.Loggers
import vn.galnodex.voicecontrol.R
import vn.galnodex.istudiocafe.util.ScreenSize
import vn.galnodex.voicecontrol.adapter.ItemUtilityAdapter
import vn.galnodex.voicecontrol.listener.OnDoTaskListener
import vn.galnodex.voicecontrol.listener.OnShowDismissListener
import vn.galnodex.voicecontrol.log.ItemLog
import vn.galnodex.voicecontrol.log.ItemLogAdapter
import vn.galnodex.voicecontrol.model.ItemCase
import vn.galnodex.voicecontrol.model.ItemCaseAnswer
import vn.galnodex.voicecontrol.model.ItemUtility

/**
 * The sheet closes on an outside touch, opens fully expanded, cannot be dragged, and has no dim
 * behind it.
 */
class VoiceControlFragment : BottomSheetDialogFragment() {
    var username: String? = null

    /**
     * Set only inside the dialog's show listener, so it stays null until the dialog has actually
     * been shown.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    var savedInstanceState: Bundle? = null

    /**
     * Optional outside listener; the RecognitionListener built in initSTT forwards every
     * recognition callback to whatever is stored here at the time.
     */
    var recognitionListener: RecognitionListener? = null
    /**
     * Receives partial results, RMS levels, taps on suggestions, and final text that is not
     * handled by the answer list of item.
     */
    var onResultListener: VoiceControllerManager.OnResultListener? = null
    var onDoTaskListener: OnDoTaskListener? = null
    var onShowDismissListener: OnShowDismissListener? = null
    /**
     * Guards initSTT so the manager is set up only once per fragment; startListening uses it to
     * choose between starting directly and initializing first.
     */
    var isInitSTT: Boolean = false

    /**
     * Copied from the "speak" argument in initData; decides whether the opening message is spoken
     * before listening starts.
     */
    var isSpeakMsg: Boolean = false

    var itemUtilityList: ArrayList<ItemUtility>? = null
    var onClickItemUtilityListener: ItemUtilityAdapter.OnItemClickListener? = null

    var isListerFirst = true
    /**
     * Set to true in onViewCreated; checkRefresh keeps polling until it is true.
     */
    private var isViewCreated = false

    /**
     * Scripted case read from the "data" argument. While it is non-null, handleResultListening
     * matches results against its answers and does not pass them on to onResultListener.
     */
    var item: ItemCase? = null
    var data: String? = null
    /**
     * Holds the last message passed to speakWithTyping.
     */
    var msgTyping: String? = null
    var adapter: ItemSuggestAdapter? = null
    private var adapterLog: ItemLogAdapter? = null
    /**
     * Snapshot of the manager's listening state taken in onPause. It is null until the first
     * pause, so onResume restarts listening only after a real pause.
     */
    var isListening: Boolean? = null
    var suggestList: Array<String>? = null
    /**
     * Backing list shared with ItemLogAdapter; addItv and addUserMsg append to it, and
     * initAdapterLog refreshes the adapter.
     */
    private var itemLogList: ArrayList<ItemLog> = ArrayList()
    /**
     * -1 means not yet measured; tooggleSuggest stores the first positive height it sees for
     * layoutSuggest.
     */
    var heightShow: Int = -1

    /**
     * Pause counter started by the first partial result; timeListen grows by 500 on each tick.
     */
    var timer: Timer? = null
    var timeListen: Long = 0

    /**
     * Latest partial text. An empty value means no partial result has arrived since the last
     * reset, and that is what starts the pause counter.
     */
    var resultPartial: String? = ""

    /**
     * Silence watchdog used when auto listening is off; it fires once timeListenSilence reaches
     * 10000.
     */
    var timerListenSilence: Timer? = null
    var timeListenSilence: Long = 0


    companion object {
        /**
         * Returns null for a null, finished or destroyed activity, or one that is not a
         * FragmentActivity. Without RECORD_AUDIO it requests the permission, hands every argument
         * to ShowFragmentWithItemsPermissionListener, and returns whatever that listener has put
         * into the shared holder by the time requestPermission returns. With the permission it
         * stores isListenerAfter in the manager, puts the options in the Bundle, shows the sheet
         * under the class's simple name as tag, and returns the instance.
         */
        fun showFragment(
            activity: Activity?,
            itemCase: ItemCase?,
            suggestList: Array<String>? = null,
            onResultListener: VoiceControllerManager.OnResultListener?,
            itemUtilityList: ArrayList<ItemUtility>? = null,
            onClickItemUtilityListener: ItemUtilityAdapter.OnItemClickListener? = null,
            isListenerAfter: Boolean = true,
            isSpeak: Boolean = true,
            heightPx: Int = 0
        ): VoiceControlFragment? {
            if (activity == null || activity !is FragmentActivity || activity.isDestroyed || activity.isFinishing) return null
            if (!VoiceControllerManager.hasPermissionRecordAudio(activity)) {
                // The holder is shared with the permission listener so that listener can hand back
                // the fragment it creates.
                val shownFragment = Ref.ObjectRef<VoiceControlFragment>()
                MyRequestPermissions.requestPermission(
                    activity,
                    android.Manifest.permission.RECORD_AUDIO,
                    ShowFragmentWithItemsPermissionListener(
                        shownFragment, activity, itemCase, suggestList, onResultListener,
                        itemUtilityList, onClickItemUtilityListener, isListenerAfter, isSpeak, heightPx
                    )
                )
                return shownFragment.element
            }
            // initData reads this flag and clears it, so it must be set before the fragment's view
            // is created.
            VoiceControllerManager.setSetListening(isListenerAfter)
            val voiceControlFragment = VoiceControlFragment()
            val bundle = Bundle()
            // The keys "data", "speak", "SUGGEST", "HEIGHT" and "UTILITY" are read back in
            // initData; a key renamed on only one side is silently read as null or as the default.
            bundle.putParcelable("data", itemCase)
            bundle.putBoolean("speak", isSpeak)
            bundle.putStringArray("SUGGEST", suggestList)
            bundle.putInt("HEIGHT", heightPx)
            bundle.putParcelableArrayList("UTILITY", itemUtilityList)

            voiceControlFragment.arguments = bundle
            // The listeners are fields and not arguments, so they are not restored if the system
            // recreates the fragment; only the Bundle values survive.
            voiceControlFragment.onResultListener = onResultListener
            voiceControlFragment.onClickItemUtilityListener = onClickItemUtilityListener

            voiceControlFragment.show(
                activity.supportFragmentManager,
                VoiceControlFragment::class.java.simpleName
            )
            return voiceControlFragment
        }

        /**
         * Works like the ItemCase overload, but stores the plain text under "msg" and has no
         * "data" entry. With isShow false it builds and returns the fragment without showing it,
         * so the caller can show it later.
         */
        fun showFragment(
            activity: Activity?,
            msg: String?,
            onResultListener: VoiceControllerManager.OnResultListener?,
            isListenerAfter: Boolean = true,
            isSpeak: Boolean = true,
            suggestList: Array<String>? = null,
            itemUtilityList: ArrayList<ItemUtility>? = null,
            onClickItemUtilityListener: ItemUtilityAdapter.OnItemClickListener? = null,
            heightPx: Int = 0,
            isShow: Boolean = true
        ): VoiceControlFragment? {
            if (activity == null || activity !is FragmentActivity || activity.isDestroyed || activity.isFinishing) return null
            if (!VoiceControllerManager.hasPermissionRecordAudio(activity)) {
                val shownFragment = Ref.ObjectRef<VoiceControlFragment>()
                MyRequestPermissions.requestPermission(
                    activity,
                    android.Manifest.permission.RECORD_AUDIO,
                    ShowFragmentWithMsgPermissionListener(
                        shownFragment, activity, msg, onResultListener, isListenerAfter, isSpeak,
                        suggestList, itemUtilityList, onClickItemUtilityListener, heightPx
                    )
                )
                return shownFragment.element
            }
            VoiceControllerManager.setSetListening(isListenerAfter)
            val voiceControlFragment = VoiceControlFragment()
            val bundle = Bundle()
            bundle.putString("msg", msg)
            bundle.putBoolean("speak", isSpeak)
            bundle.putStringArray("SUGGEST", suggestList)
            bundle.putParcelableArrayList("UTILITY", itemUtilityList)
            bundle.putInt("HEIGHT", heightPx)
            voiceControlFragment.arguments = bundle
            voiceControlFragment.onResultListener = onResultListener
            voiceControlFragment.onClickItemUtilityListener = onClickItemUtilityListener
            if (isShow)
                voiceControlFragment.show(
                    activity.supportFragmentManager,
                    VoiceControlFragment::class.java.simpleName
                )
            return voiceControlFragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voice_controller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // The behavior settings are applied once the dialog is shown, because the cast to
        // BottomSheetDialog and its behavior are only used at that point.
        dialog?.setOnShowListener { dialogInterface ->
            bottomSheetDialog = dialogInterface as BottomSheetDialog

            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = false
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED


            // The sheet container from the material library gets a transparent background, so the
            // layout's own background is the only one visible.
            val bottomSheetInternal: View? =
                bottomSheetDialog!!.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheetInternal?.setBackgroundColor(Color.TRANSPARENT)
        }

        // This must come before checkRefresh; otherwise checkRefresh would start its two-second
        // polling instead of running init right away.
        isViewCreated = true
        onShowDismissListener?.onShow()
        checkRefresh()


    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A dim amount of zero keeps the activity behind the sheet undarkened.
        dialog.window?.setDimAmount(0f)
        return dialog
    }

    /**
     * While the view is not ready, it posts itself to the main looper again every 2000 ms. When
     * called from onViewCreated the flag is already true, so init runs right away.
     */
    fun checkRefresh() {
        if (!isViewCreated) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    checkRefresh()
                }, 2000
            )

            return
        }

        init()
    }

    /**
     * The order matters: initData needs the views that initUI touches and may dismiss early, but
     * initControl still runs and binds the click handlers.
     */
    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI() {
        VcUtils.muteRecognition(activity, true)
        VcUtils.setListeningBackgroundCurrent(activity)
        VcUtils.setListeningAutoCurrent(activity)
        // The guide button's selected state starts out matching whether layoutSuggest is visible.
        view?.findViewById<ImageView>(R.id.buttonGuide)!!.isSelected =
            view?.findViewById<RelativeLayout>(R.id.layoutSuggest)!!.visibility == View.VISIBLE
    }

    /**
     * If Google recognition is unavailable, it shows a two-button dialog on the activity and
     * dismisses the sheet at once. Otherwise it reads the arguments, sets up recognition and the
     * optional lists, then either speaks the opening message or starts listening, depending on
     * "speak" and the one-shot listening flag in VoiceControllerManager.
     */
    fun initData() {
        if (!VoiceControllerManager.isRecognitionGoogleAvailable(requireContext())) {
            val ac = activity
            VcUtils.showDialog(
                ac,
                "Thông báo",
                "Thiết bị của bạn hiện chưa hỗ trợ tính năng này. Vui lòng bật dịch vụ Google và cho phép ứng dụng Google truy cập micro",
                "Không",
                "Đồng ý",
                object : VcUtils.OnDialogButtonListener {
                    override fun onLeftButtonClick() {
                        dismiss()
                    }

                    // If the Google app package is missing, it opens its store page; otherwise it
                    // opens that app's system details screen.
                    override fun onRightButtonClick() {
                        val marketUrl =
                            "market://details?id=" + "com.google.android.googlequicksearchbox"
                        if (!VcUtils.isPackageInstalled(
                                context,
                                "com.google.android.googlequicksearchbox"
                            )
                        ) {
                            VcUtils.openLink(ac, marketUrl)
                        } else {
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts(
                                    "package",
                                    "com.google.android.googlequicksearchbox",
                                    null
                                )
                            )

                            // Needed because the intent may be started from an activity reference
                            // after the sheet itself is gone.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            ac?.startActivity(intent)
                        }
                    }

                })
            // The sheet closes right after the dialog is requested; the dialog belongs to the
            // activity captured in ac, so it stays on screen.
            dismiss()
            return
        }

        // The log adapter is created before any message can be added to itemLogList.
        initAdapterLog()

        var msg: String? = null
        // Values come from the fragment arguments, which are kept when the fragment is recreated
        val bundle = arguments
        if (bundle != null) {
            msg = bundle.getString("msg", null)
            item = bundle.getParcelable("data")
            isSpeakMsg = bundle.getBoolean("speak", false)

            // When both are present, the title of the case replaces the "msg" text as the opening
            // message.
            if (item != null) msg = item?.title
            itemUtilityList = bundle.getParcelableArrayList("UTILITY")


            suggestList = bundle.getStringArray("SUGGEST")
            val heightDraggable = bundle.getInt("HEIGHT", 0)
            // Only a positive height changes layoutRoot; the default of 0 keeps the height from
            // the layout file.
            if (heightDraggable > 0) {
                val rootLayout =
                    view?.findViewById<RelativeLayout>(R.id.layoutRoot)
                val parentParams: ViewGroup.LayoutParams? = rootLayout?.layoutParams
                parentParams?.height = heightDraggable
            }
        }


        // Reads and clears the one-shot flag, so a later init does not auto-listen unless the flag
        // is set again.
        val isStartListening = VoiceControllerManager.isSetListening()
        VoiceControllerManager.setSetListening(false)
        initSTT()
        if (itemUtilityList != null && itemUtilityList?.isNotEmpty() == true) {
            initAdapterUtility()
        }
        if (suggestList != null && suggestList?.isNotEmpty() == true) {
            initAdapterSuggest(suggestList)
        }


        // Example paths: a non-empty msg with speak true and an item that has a titleSpeak calls
        // speakOnly with that text and returns before getSupportedVoices runs. Speak true without
        // a titleSpeak calls speakWithTyping with msg. Speak false or an empty msg calls
        // startListening, which does nothing when isStartListening is false.
        if (!msg.isNullOrEmpty()) {
            if (isSpeakMsg) {
                if (item != null && !item?.titleSpeak.isNullOrEmpty()) {
                    speakOnly(item?.titleSpeak, isStartListening, null)
                    return
                } else {
                    speakWithTyping(msg, isStartListening)
                }
            } else {
                startListening(isStartListening)
            }
        } else {
            startListening(isStartListening)
        }

        VoiceControllerManager.getInstance()?.getSupportedVoices()
    }

    /**
     * Fewer than 7 items use a 4-column vertical grid, and 7 or more use a 2-row horizontal grid.
     * Any exception is swallowed, which leaves rcvUtility unbound.
     */
    private fun initAdapterUtility() {
        try {
            if (itemUtilityList == null) return
            var verticalGridLayoutManager: GridLayoutManager

            verticalGridLayoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
            if (itemUtilityList!!.size >= 7) {
                verticalGridLayoutManager = GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
            }

            val rcv = view?.findViewById<RecyclerView>(R.id.rcvUtility)
            rcv?.layoutManager = verticalGridLayoutManager

            val spaceSizeTop = VcUtils.convertDpToPixel(5f, requireContext()).toInt()
            // Width is (screen − 30dp − 5 gaps of 5dp) / 4. For example, a 1080 px screen at
            // density 3 gives (1080 − 90 − 75) / 4 = 228.75, truncated to 228.
            val itemWidth =
                ((ScreenSize(requireContext()).width - VcUtils.convertDpToPixel(
                    30f,
                    requireContext()
                ) - spaceSizeTop * 5) / 4).toInt()

            val adapter = ItemUtilityAdapter(
                requireContext(), itemUtilityList as ArrayList<ItemUtility>,
                1,
                spaceSizeTop,
                itemWidth, 0
            )
            view?.findViewById<RecyclerView>(R.id.rcvUtility)!!.adapter = adapter
            adapter.onItemClickListener = onClickItemUtilityListener
        } catch (e: Exception) {
        }
    }

    /**
     * Returns quietly on empty text. The text sent to text-to-speech has "itv" in any case
     * replaced by "ITV", while SpeakWithTypingProgressListener receives the original msg together
     * with this fragment, the caller's listener, isTyping and isListenerAfter.
     */
    fun speakWithTyping(
        msg: String?,
        isListenerAfter: Boolean = false,
        utteranceProgressListener: UtteranceProgressListener? = null,
        isTyping: Boolean = true
    ) {
        if (msg.isNullOrEmpty()) return
        msgTyping = msg
        val msgTTS = msg.replace("itv", "ITV", true)
        // The id is the current time in milliseconds, so two calls within the same millisecond
        // share one id.
        val utteranceId = System.currentTimeMillis().toString()
        VoiceControllerManager.getInstance()?.speak(
            activity, msgTTS, utteranceId,
            SpeakWithTypingProgressListener(
                msg,
                this,
                utteranceProgressListener,
                isTyping,
                isListenerAfter
            )
        )
    }

    /**
     * Same speech path as speakWithTyping, but it leaves msgTyping unchanged and also passes the
     * utterance id to SpeakOnlyProgressListener.
     */
    fun speakOnly(
        msg: String?,
        isListenerAfter: Boolean = false,
        utteranceProgressListener: UtteranceProgressListener? = null
    ) {
        if (msg.isNullOrEmpty()) return
        val msgTTS = msg.replace("itv", "ITV", true)
        val utteranceId = System.currentTimeMillis().toString()
        VoiceControllerManager.getInstance()?.speak(
            activity, msgTTS, utteranceId,
            SpeakOnlyProgressListener(
                msg,
                utteranceId,
                utteranceProgressListener,
                this,
                isListenerAfter
            )
        )
    }

    /**
     * Runs once per fragment. It gives the manager the voice button, the waveform view, a
     * RecognitionListener that forwards to the recognitionListener field, and an OnResultListener
     * that drives the timers and the result handling. The views are looked up here, so the view
     * must already exist.
     */
    private fun initSTT() {
        if (isInitSTT) return
        VoiceControllerManager.getInstance()?.initSTT(
            requireActivity(),
            view?.findViewById<ImageView?>(R.id.buttonVoice),
            view?.findViewById<AudioRecordView?>(R.id.voiceProgressView),
            object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {
                    this@VoiceControlFragment.recognitionListener?.onReadyForSpeech(params)
                }

                override fun onBeginningOfSpeech() {
                    this@VoiceControlFragment.recognitionListener?.onBeginningOfSpeech()
                }

                override fun onRmsChanged(rmsdB: Float) {
                    this@VoiceControlFragment.recognitionListener?.onRmsChanged(rmsdB)
                }

                override fun onBufferReceived(buffer: ByteArray?) {
                    this@VoiceControlFragment.recognitionListener?.onBufferReceived(buffer)
                }

                override fun onEndOfSpeech() {
                    // The pause counter stops when speech ends, so it cannot fire after the
                    // recognizer has finished.
                    stopCountUp()
                    this@VoiceControlFragment.recognitionListener?.onEndOfSpeech()
                }

                override fun onError(error: Int) {
                    this@VoiceControlFragment.recognitionListener?.onError(error)
                }

                override fun onResults(results: Bundle?) {
                    this@VoiceControlFragment.recognitionListener?.onResults(results)
                }

                override fun onPartialResults(partialResults: Bundle?) {
                    this@VoiceControlFragment.recognitionListener?.onPartialResults(partialResults)
                }

                override fun onEvent(eventType: Int, params: Bundle?) {
                    this@VoiceControlFragment.recognitionListener?.onEvent(eventType, params)
                }


            },
            object : VoiceControllerManager.OnResultListener {
                // Any partial result cancels the silence watchdog. Only the first partial, when
                // resultPartial is empty, starts the pause counter, and later partials do not
                // restart it. The text is stored after startCountUp runs, because startCountUp
                // resets resultPartial to "".
                override fun onPartialResults(partialResult: String?) {
                    stopCountUpListen()
                    if (resultPartial.isNullOrEmpty()) {
                        startCountUp()
                    }
                    this@VoiceControlFragment.onResultListener?.onPartialResults(partialResult)
                    resultPartial = partialResult

                }

                override fun onResult(result: String?) {
                    stopCountUpListen()
                    handleResultListening(result)

                }

                // The level is clamped to the range 0 to 20 and scaled to 0 to 22760 for the
                // waveform. For example, 5 gives 5 × 22760 / 20 = 5690, 25 becomes 22760, and −3
                // becomes 0.
                override fun onRmsChanged(rmsdB: Float) {

                    this@VoiceControlFragment.onResultListener?.onRmsChanged(rmsdB)
                    // 0 -> min, 20-> max
                    val value: Float = when {
                        rmsdB <= 0 -> {
                            0f
                        }
                        rmsdB >= 20 -> {
                            20f
                        }
                        else -> {
                            rmsdB
                        }
                    }

                    view?.findViewById<AudioRecordView>(R.id.voiceProgressView)
                        ?.update(((value * 22760) / 20).toInt())
                }

            }
        )
        isInitSTT = true

    }

    /**
     * Stops the pause counter, ignores empty results, replaces the exact-case "covit" with
     * "covid", and logs the text as a user message. With an item set, the first answer whose key
     * matches gets its questionNext (or "Ok!") spoken, and nothing is forwarded, even when no key
     * matches. Only without an item, or with empty text, does the text go to onResultListener.
     */
    fun handleResultListening(resultStr: String?) {

        VcUtils.setSoundWhenListening(activity, false)

        stopCountUp()
        if (resultStr.isNullOrEmpty()) return
        val txt: String? = resultStr.replace(
            "covit",
            "covid",
            false
        )
        addUserMsg(txt)
        val text = txt?.lowercase()
        if (item != null && !text.isNullOrEmpty()) {
            if (!item?.itemCaseAnswerList.isNullOrEmpty()) {
                // Inside this loop, item is the ItemCaseAnswer and shadows the field of the same
                // name.
                for (item in item?.itemCaseAnswerList ?: ArrayList<ItemCaseAnswer>()) {
                    if (item.anserKey.isNullOrEmpty()) continue
                    val answer = item.questionNext ?: "Ok!"
                    for (key in item.anserKey ?: arrayOf()) {
                        // A match is either the key found inside the lowercased text or an equal
                        // trimmed value. For example, the key "Yes" matches the result "yes
                        // please".
                        if (text.contains(key.lowercase()) || text.trim() == key.lowercase().trim()) {
                            // Answer
                            val isQuickListenerTmp: Boolean = false
                            speakWithTyping(
                                answer,
                                isQuickListenerTmp,
                                HandleResultListeningProgressListener(item, this)
                            )
                            return
                        }
                    }
                    continue
                }
            }
            return
        }
        this@VoiceControlFragment.onResultListener?.onResult(txt)
    }

    // #region START LISTEN
    fun startListening(isStartListening: Boolean = false) {
        if (!isStartListening) return
        if (isInitSTT) {
            VoiceControllerManager.getInstance()?.startListening()

            if (!VcUtils.isListeningAuto(activity))
                startCountUpListenSilence()
        } else {
            VoiceControllerManager.setSetListening(true)
            initSTT()
        }
    }
// #endregion


    private fun initAdapterSuggest(suggests: Array<String>?) {
        // Shows the suggestions in a 3-row horizontal staggered grid. A tap sends the text
        // straight to onResultListener.onResult, which skips handleResultListening and the
        // matching against item.
        if (suggests?.isNotEmpty() != true) return

        suggestList = suggests
        VcUtils?.setHtmlStypeTextView(
            view?.findViewById<TextView>(R.id.buttonHideSuggest),
            "Ẩn", null, false, true
        )
        adapter = ItemSuggestAdapter(requireContext(), suggests)
        val layoutManager =
            StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL)
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = layoutManager

        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        adapter?.onItemClickListener = object : ItemSuggestAdapter.OnItemClickListener {
            override fun onClick(itemObject: String?, position: Int) {
                onResultListener?.onResult(itemObject)
            }
        }
    }


    /**
     * Binds all the controls. The voice button toggles on its selected state, which stopVC clears:
     * when selected it stops without removing recognition, and otherwise it starts listening.
     */
    fun initControl() {
        view?.findViewById<ImageView>(R.id.buttonClose)!!.setOnClickListener { dismiss() }
        view?.findViewById<ImageView>(R.id.buttonVoiceSetting)!!.setOnClickListener {
            VoiceControllerManager.getInstance()?.setTextToSpeechVoice(
                activity
            )
        }
        view?.findViewById<ImageView>(R.id.buttonVoice)!!.setOnClickListener {
            if (view?.findViewById<ImageView>(R.id.buttonVoice)!!.isSelected) {
                stopVC(false)
            } else {
                startListening(true)
            }
        }
        view?.findViewById<ImageView>(R.id.buttonGuide)!!.setOnClickListener {
            tooggleSuggest()

        }
        view?.findViewById<TextView>(R.id.buttonHideSuggest)!!.setOnClickListener {
            tooggleSuggest()
        }
        view?.findViewById<LinearLayout>(R.id.layoutListenAuto)!!.setOnClickListener {
            // The row is disabled for 500 ms so that a quick double tap cannot flip the setting
            // twice.
            view?.findViewById<LinearLayout>(R.id.layoutListenAuto)!!.isEnabled = false
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    view?.findViewById<LinearLayout>(R.id.layoutListenAuto)?.isEnabled = true
                }, 500
            )
            // Flips auto listening, stops any current session, adds a log line without the typing
            // effect, and starts listening again only when the setting was just turned on.
            val current = VcUtils.isListeningAuto(
                activity
            )

            VcUtils.setListeningAuto(
                activity, !current
            )
            stopVC(false)
            if (!current) {
                addItv(
                    "B\u1ea1n \u0111\u00e3 b\u1eadt t\u00ednh n\u0103ng \"T\u1ef1 \u0111\u1ed9ng nghe\". Ch\u1ebf \u0111\u1ed9 n\u00e0y gi\u00fap iTV tr\u00f2 chuy\u1ec7n li\u00ean t\u1ee5c v\u1edbi b\u1ea1n cho \u0111\u1ebfn khi hi\u1ec3n th\u1ecb k\u1ebft qu\u1ea3. iTV c\u00f3 th\u1ec3 gi\u00fap g\u00ec cho b\u1ea1n?",
                    false
                )
                startListening(true)
            } else {
                addItv(
                    "B\u1ea1n \u0111\u00e3 t\u1eaft t\u00ednh n\u0103ng \"T\u1ef1 \u0111\u1ed9ng nghe\". H\u00e3y nh\u1ea5n bi\u1ec3u t\u01b0\u1ee3ng mic \u1edf ph\u00eda tr\u00ean b\u00ean tr\u00e1i m\u00e0n h\u00ecnh \u0111\u1ec3 ra l\u1ec7nh cho iTV nh\u00e9!",
                    false
                )
            }

        }
        view?.findViewById<LinearLayout>(R.id.layoutListenBackground)!!.setOnClickListener {
            view?.findViewById<LinearLayout>(R.id.layoutListenBackground)?.isEnabled = false
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    view?.findViewById<LinearLayout>(R.id.layoutListenBackground)?.isEnabled = true
                }, 500
            )
            // Flips background listening, stops the session, logs the new state, then restarts
            // listening only if auto listening is on.
            val current = VcUtils.isListeningBackground(
                activity
            )
            VcUtils.setListeningContinuousBackground(
                activity, !VcUtils.isListeningBackground(
                    activity
                )
            )
            stopVC(false)

            if (!current) {
                addItv(
                    "B\u1ea1n \u0111\u00e3 b\u1eadt t\u00ednh n\u0103ng \" iTV Ch\u1ea1y ng\u1ea7m\". Khi \u1ea9n giao di\u1ec7n \u0111i\u1ec1u khi\u1ec3n b\u1ea1n ch\u1ec9 c\u1ea7n n\u00f3i \"iTV\" th\u00ec giao di\u1ec7n \u0111i\u1ec1u khi\u1ec3n s\u1ebd hi\u1ec7n l\u00ean.",
                    false
                )
            } else {
                addItv("B\u1ea1n \u0111\u00e3 t\u1eaft t\u00ednh n\u0103ng \" iTV Ch\u1ea1y ng\u1ea7m\".", false)
            }
            startListening(
                VcUtils.isListeningAuto(
                    activity
                )
            )

        }
    }


    override fun onResume() {
        super.onResume()
        try {
            // The dialog window copies the activity's system UI flags so the bars look the same;
            // an exception, such as requireActivity failing after detach, is ignored.
            dialog?.window?.decorView?.systemUiVisibility =
                requireActivity().window.decorView.systemUiVisibility
        } catch (e: Exception) {
        }
        // Listening restarts only after a pause that recorded a known state; a null from the
        // manager skips the restart.
        if (isListening != null) {
            startListening(isListening ?: return)
        }
    }

    override fun onPause() {
        super.onPause()
        // The state is recorded before stopVC, because stopVC stops listening; recognition is kept
        // (false) so onResume can start again.
        isListening = VoiceControllerManager.getInstance()?.isListening()
        stopVC(false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The default true removes recognition through VoiceControllerManager.destroy before the
        // dismiss listener is told.
        stopVC()

        super.onDismiss(dialog)
        onShowDismissListener?.onDismiss()
    }

    /**
     * Resets the voice button and hides the waveform, cancels both timers, calls
     * VoiceControllerManager.destroy with isRemoveSTT, and turns the listening sound off.
     * requireActivity throws if the fragment is detached.
     */
    private fun stopVC(isRemoveSTT: Boolean = true) {
        view?.findViewById<ImageView>(R.id.buttonVoice)?.isSelected = false
        view?.findViewById<AudioRecordView>(R.id.voiceProgressView)?.visibility = View.INVISIBLE

        stopCountUp()
        stopCountUpListen()
        VoiceControllerManager.destroy(isRemoveSTT)
        VcUtils.setSoundWhenListening(requireActivity(), false)

    }

    /**
     * Returns false if any input is missing. Otherwise, on the first key that is either contained
     * in result (case-sensitive) or equal to it after lowercasing and trimming, it speaks answer
     * and returns true. For example, "Open Menu" with the key "menu" fails both tests, while the
     * key "Menu" matches.
     */
    fun handResultCase(
        result: String? = null,
        resultKey: Array<String>? = null,
        answer: String? = null,
        isListenerAfter: Boolean = true,
        isDismiss: Boolean = false
    ): Boolean {
        if (result.isNullOrEmpty() || resultKey?.isNotEmpty() != true || answer.isNullOrEmpty()) return false
        for (key in resultKey ?: arrayOf()) {
            if (result.contains(key) || result.lowercase().trim() == key.lowercase()
                    .trim()
            ) {
                if (!isDismiss) {
                    speakWithTyping(answer, isListenerAfter)
                } else {
                    speakWithDismiss(answer)
                }
                return true
            }
        }

        return false
    }

    /**
     * Speaks without listening afterward. When speech is done, the optional task runs and then the
     * sheet is dismissed on the UI thread; on an error nothing happens and the sheet stays open.
     */
    fun speakWithDismiss(
        msg: String?,
        task: java.lang.Runnable? = null,
    ) {
        if (msg.isNullOrEmpty()) return
        speakWithTyping(
            msg, false,
            object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {

                }

                override fun onDone(utteranceId: String?) {
                    // The done callback is sent to the UI thread because dismiss and the task may
                    // touch views.
                    activity?.runOnUiThread {
                        task?.run()
                        dismiss()
                    }
                }

                override fun onError(utteranceId: String?) {

                }


            }
        )
    }

    /**
     * Returns if the activity is gone, finishing or destroyed. The first call builds the adapter
     * over itemLogList, so later appends show up; later calls update the typing mode, stop the
     * text animation, refresh all rows and scroll to the last one.
     */
    private fun initAdapterLog(isTyping: Boolean = true) {
        if (activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) return
        if (adapterLog != null) {
            adapterLog?.isTyping = isTyping
            adapterLog?.stopAnimText()
            adapterLog?.notifyDataSetChanged()
            view?.findViewById<RecyclerView>(R.id.rcvLog)?.layoutManager?.scrollToPosition((adapterLog?.itemCount?.minus(1) ?: 0))

            return
        }
        adapterLog = ItemLogAdapter(requireContext(), itemLogList)
        val mLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.rcvLog)?.layoutManager = mLayoutManager
        view?.findViewById<RecyclerView>(R.id.rcvLog)?.adapter = adapterLog
        view?.findViewById<RecyclerView>(R.id.rcvLog)?.layoutManager?.scrollToPosition((adapterLog?.itemCount?.minus(1) ?: 0))


    }

    /**
     * Differs from addUserMsg only in the third ItemLog argument: 1 here and 2 there.
     */
    fun addItv(msg: String?, isTyping: Boolean = true) {

        if (msg.isNullOrEmpty()) return
        itemLogList.add(ItemLog(1, msg, 1))
        initAdapterLog(isTyping)
    }

    private fun addUserMsg(msg: String?, isTyping: Boolean = true) {
        if (msg.isNullOrEmpty()) return
        itemLogList.add(ItemLog(1, msg, 2))
        initAdapterLog(isTyping)
    }

    /**
     * Does nothing without suggestions. It records layoutSuggest's height the first time it is
     * positive, toggles the list between VISIBLE and GONE, and sets the label and the guide
     * button's selected state to match.
     */
    private fun tooggleSuggest() {
        if (suggestList == null || suggestList?.isEmpty() == true) return
        if (heightShow == -1) {
            if (view?.findViewById<RelativeLayout?>(R.id.layoutSuggest)!!.height > 0)
                heightShow = view?.findViewById<RelativeLayout?>(R.id.layoutSuggest)!!.height
        }

        if (view?.findViewById<RecyclerView?>(R.id.recyclerView)!!.visibility != View.VISIBLE) {
            view?.findViewById<RecyclerView?>(R.id.recyclerView)!!.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView?>(R.id.recyclerView)!!.visibility = View.GONE
        }
        VcUtils?.setHtmlStypeTextView(
            view?.findViewById<TextView>(R.id.buttonHideSuggest),
            if (view?.findViewById<RecyclerView?>(R.id.recyclerView)!!.visibility == View.VISIBLE) "Ẩn" else "Hiện",
            null, false, true
        )
        view?.findViewById<ImageView>(R.id.buttonGuide)?.isSelected =
            view?.findViewById<RecyclerView?>(R.id.recyclerView)!!.visibility == View.VISIBLE

    }

    private fun updateSuggestHeight(animator: ValueAnimator) {
        // animatedValue must be an Int; assigning layoutParams back requests a new layout at that
        // height.
        val value = animator.animatedValue as Int
        val layoutParams = view?.findViewById<RelativeLayout>(R.id.layoutSuggest)!!.layoutParams

        layoutParams.height = value
        view?.findViewById<RelativeLayout>(R.id.layoutSuggest)?.layoutParams = layoutParams
    }

    /**
     * Ticks every 500 ms from time 0, checking before it adds. The ticks see 0, 500, 1000, 1500
     * and then 2000, so the earliest firing is on the fifth tick, about 2 s after the first
     * partial result. It fires only if partial text exists; it then cancels itself and posts
     * StartCountUpRunnable to the UI thread.
     */
    private fun startCountUp() {
        timer?.cancel()
        timeListen = 0
        resultPartial = ""
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (timeListen >= 2000) {
                    if (!resultPartial.isNullOrEmpty()) {
                        timer?.cancel()
                        activity?.runOnUiThread(
                            StartCountUpRunnable(this@VoiceControlFragment)
                        )
                    }
                }
                timeListen += 500
            }

        }, 0, 500)
    }

    /**
     * Clearing resultPartial means the next partial result starts a fresh pause count.
     */
    private fun stopCountUp() {
        timer?.cancel()
        timeListen = 0
        resultPartial = ""
    }

    /**
     * Uses the same 500 ms tick and fires once the count reaches 10000, which is the 21st tick.
     * This task does not cancel its own timer; stopping it is left to stopCountUpListen.
     */
    private fun startCountUpListenSilence() {
        timerListenSilence?.cancel()
        timeListenSilence = 0
        timerListenSilence = Timer()
        timerListenSilence?.schedule(object : TimerTask() {
            override fun run() {
                if (timeListenSilence >= 10000) {
                    activity?.runOnUiThread(StartCountUpListenSilenceRunnable(this@VoiceControlFragment))
                }
                timeListenSilence += 500
                Loggers.e("timerListenSilence", " " + timeListenSilence)
            }

        }, 0, 500)
    }

    /**
     * Called on every partial or final result and from stopVC, so any recognized speech cancels
     * the watchdog until startListening starts it again.
     */
    fun stopCountUpListen() {
        timerListenSilence?.cancel()
        timeListenSilence = 0
    }


}
