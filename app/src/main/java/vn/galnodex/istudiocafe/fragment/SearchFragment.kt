/*
 * A bottom sheet search screen that hosts a NewsFragment as a child and forwards queries to it. A
 * query starts from the keyboard's search action, from checking a radio button, or from a speech
 * recognition result, and each path ends in handleSearch. handleSearch trims the text, maps the
 * checked radio button to a type string and a tab number, and passes both to the child. The sheet
 * opens fully expanded, and scroll events from the child's list turn sheet dragging on or off. The
 * child is created in initData, and until then handleSearch does nothing.
 */
package vn.galnodex.istudiocafe.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.activity.BaseActivity
import vn.galnodex.istudiocafe.app.Constant
import vn.galnodex.istudiocafe.listener.OnScrolledRecyckerViewListener

class SearchFragment : BottomSheetDialogFragment() {
    /**
     * Child list fragment, created in initData. handleSearch returns early while it is null.
     */
    private var fragment: NewsFragment? = null
    /**
     * Set only by the show listener, so it stays null until the dialog is shown; every use goes
     * through safe calls.
     */
    private var bottomSheetDialog : BottomSheetDialog?= null

    fun getFragment(): NewsFragment? {
        return fragment
    }

    fun setFragment(fragment: NewsFragment?) {
        this.fragment = fragment
    }

    fun getBottomSheetDialog(): BottomSheetDialog? {
        return bottomSheetDialog
    }

    fun setBottomSheetDialog(bottomSheetDialog: BottomSheetDialog?) {
        this.bottomSheetDialog = bottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_tt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       // Once shown, the sheet is forced to STATE_EXPANDED with skipCollapsed set, so it never
       // rests at the collapsed height.
       dialog?.setOnShowListener {
           bottomSheetDialog = it as BottomSheetDialog

           bottomSheetDialog!!.behavior.skipCollapsed = true
           bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
       }

        // The three steps run here because each one needs the inflated view through requireView or
        // view.
        initUI()
        initData()
        initControl()
    }

    fun initUI() {

    }

    fun initData() {

        fragment = NewsFragment()
        val args = Bundle()
        // The child fragment reads this "type" value from its arguments.
        args.putInt("type", 7)
        fragment!!.arguments = args

        val fragmentManager = childFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.add(R.id.flContentNews, fragment!!)
        ft.commit()

        // commit() only schedules the child transaction, so the 600 ms delay gives it time to run
        // before checkRefresh is called and the search field gets focus. The guard stops the
        // callback if the fragment was removed in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isAdded || view == null) {
                return@postDelayed
            }
            fragment!!.checkRefresh()
            val activity = requireActivity() as BaseActivity

            activity.showKeyboardFocus(view?.findViewById<EditText>(R.id.editSearch))
        }, 600)

        // The sheet can be dragged only while the first span's first fully visible position is 0
        // or less. For example, at position 3 dragging is off, so a downward swipe scrolls the
        // list instead of moving the sheet. The layout manager must be a
        // StaggeredGridLayoutManager, or the non-null assertion throws.
        fragment!!.onScrolledListener = object: OnScrolledRecyckerViewListener {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                val staggeredGridLayoutManager = recyclerView?.getLayoutManager() as StaggeredGridLayoutManager?
                val firstVisibleItems: IntArray =
                    staggeredGridLayoutManager!!.findFirstCompletelyVisibleItemPositions(null)
                val firstVisibleItem = firstVisibleItems[0]
                bottomSheetDialog?.behavior?.setDraggable(!(firstVisibleItem > 0))
            }
        }
    }

    fun initControl() {
        requireView().findViewById<ImageView>(R.id.buttonBack).setOnClickListener(View.OnClickListener {
            dismiss()
        })

        requireView().findViewById<ImageButton>(R.id.buttonSpeak).setOnClickListener { v: View? ->
            promptSpeechInput()
        }

        // IME_NULL covers the Enter key, and IME_ACTION_SEARCH covers the keyboard's search key.
        // Returning true consumes the event.
        requireView().findViewById<EditText>(R.id.editSearch).setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                handleSearch()
                return@setOnEditorActionListener true
            }
            false
        }

        // If the lookup throws, the error is only printed and the speak button stays visible.
        try {
            checkVoiceRecognition()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        initRadioCheckListener(requireView().findViewById(R.id.radioProduct))
        initRadioCheckListener(requireView().findViewById(R.id.radioEvent))
        initRadioCheckListener(requireView().findViewById(R.id.radioVideo))
        initRadioCheckListener(requireView().findViewById(R.id.radioPhoto))
    }

    fun initRadioCheckListener(radio: RadioButton) {
        // Checking a button also unchecks the previous one, which fires with isSelected false and
        // is ignored. Each switch therefore runs only one search, 200 ms later.
        radio.setOnCheckedChangeListener(OnCheckedChangeListener { compoundButton, isSelected ->
            Handler(Looper.getMainLooper()).postDelayed({
                // The delayed callback can outlive the fragment, so it stops here if the fragment
                // is no longer added or has no view.
                if (!this@SearchFragment.isAdded || this@SearchFragment.view == null) {
                    return@postDelayed
                }

                if (isSelected) {
                    handleSearch()
                }
            }, 200)
        })
    }

    /**
     * Hide the speak button when no voice recognition activity is available.
     */
    fun checkVoiceRecognition() {
        // Check if voice recognition is present
        val pm = requireActivity().packageManager
        // With no activity able to handle the speech intent, the button is hidden so
        // promptSpeechInput is never reached.
        val activities = pm.queryIntentActivities(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0)
        if (activities.size == 0) {
            requireView().findViewById<ImageButton>(R.id.buttonSpeak).visibility = View.GONE
        }
    }

    /**
     * Showing speech input dialog
     */
    private fun promptSpeechInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(
            RecognizerIntent.EXTRA_CALLING_PACKAGE,
            requireActivity().packageName
        )
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.msg_speech_hint))
        // Only one result is requested, and onActivityResult uses the first entry.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        try {
            // The result arrives in onActivityResult under the same request code.
            startActivityForResult(intent, Constant.REQUEST_CODE_SPEAK)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                requireActivity(),
                getString(R.string.speech_not_supported),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun handleSearch() {
        if (fragment == null) {
            return
        }

        var value = requireView().findViewById<EditText>(R.id.editSearch).text.toString()
        var startPos = 0

        // trim leading and trailing characters up to and including space
        var endPos = value.length - 1
        var endMet = false
        while (startPos <= endPos) {
            val startChar = if (!endMet) value[startPos] else value[endPos]
            val isEmptyStart = startChar.code >= 0 && startChar.code <= 32
            if (!endMet) {
                if (!isEmptyStart) {
                    endMet = true
                } else {
                    startPos++
                }
            } else {
                if (!isEmptyStart) {
                    break
                } else {
                    endPos--
                }
            }
        }

        value = value.subSequence(startPos, endPos + 1).toString()

        if (value.isEmpty()) {
            return
        }

        val activity = requireActivity() as BaseActivity
        // The keyboard is hidden before the radio check, so it closes even when no type is
        // selected.
        activity.hideKeyboard(requireView().findViewById(R.id.editSearch))

        val id = requireView().findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId
        // -1 means no radio button in the group is checked.
        if (id == -1) {
            return
        }

        var type = ""
        var tabType = 4
        // Checked ids map as product to tab 4, video to 2, event to 1 and photo to 5. An id
        // matching none of them keeps an empty type and tab 4.
        when (id) {
            requireView().findViewById<RadioButton>(R.id.radioProduct).id -> {
                type = "product"
                tabType = 4
            }
            requireView().findViewById<RadioButton>(R.id.radioVideo).id -> {
                type = "video"
                tabType = 2
            }
            requireView().findViewById<RadioButton>(R.id.radioEvent).id -> {
                type = "event"
                tabType = 1
            }
            requireView().findViewById<RadioButton>(R.id.radioPhoto).id -> {
                type = "photo"
                tabType = 5
            }
        }

        fragment!!.tabType = tabType
        // Dragging is turned back on before the new results load, since the list starts again from
        // the top.
        bottomSheetDialog?.behavior?.setDraggable(true)
        fragment!!.handleSearch(value, type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three conditions must hold; a cancelled recognition or any other request code is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_CODE_SPEAK && data != null) {
            val result = data
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (result != null && result.isNotEmpty()) {
                val value = result[0]
                requireView().findViewById<EditText>(R.id.editSearch).setText(value)
                // The cursor moves to the end of the recognised text before the search runs with
                // it.
                requireView().findViewById<EditText>(R.id.editSearch).setSelection(value.length)
                handleSearch()
            }
        }
    }
}
