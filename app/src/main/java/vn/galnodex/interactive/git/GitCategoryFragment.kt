/*
 * Shows one category of Git items in a four-column grid and passes item clicks to an outside
 * listener; it can also run a count-up or count-down timer that draws into a text view and
 * progress bar. Loading is lazy: onViewCreated builds the grid right away only for position 0, and
 * other positions wait for checkRefresh, which polls until the view exists. init runs initUI,
 * initData and initControl at most once, and initData reads the category under key "data" and
 * hands it to updateUI. A single Timer field is cancelled before each new timer starts and again
 * when the view is destroyed.
 */
package vn.galnodex.interactive.git

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Timer
import java.util.TimerTask
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.zinteractive.app.SpacesItemDecoration
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class GitCategoryFragment : Fragment() {
    /**
     * Set by the first init call; every later init returns early, so repeated checkRefresh calls
     * never rebuild the grid.
     */
    private var isTabSelected = false

    /**
     * Set only in onViewCreated and never reset, so checkRefresh stops polling once the first view
     * exists.
     */
    private var isViewCreated = false

    var itemObj: ItemGitCategory? = null

    var isSuccess = false

    var onShowDismissListener: OnShowDismissListener? = null
    var onClickListener: ItemGitAdapter.OnItemClickListener? = null

    var timer: Timer? = null

    var data: String? = null

    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Kept so initData can prefer restored state over the original arguments.
     */
    var savedInstanceState: Bundle? = null

    var adapter: ItemGitAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isViewCreated = true
        onShowDismissListener?.onShow()
        // Restored state wins over arguments, and the "position" key is written back in
        // onSaveInstanceState so it survives recreation; without saved state the fragment must
        // have arguments or the not-null assertion throws.
        val position = if (savedInstanceState != null) {
            savedInstanceState.getInt("position")
        } else {
            arguments!!.getInt("position")
        }
        if (position == 0) {
            init()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("data", itemObj)
        // Position is copied from the arguments, falling back to 0 when there are none.
        outState.putInt("position", arguments?.getInt("position") ?: 0)
        super.onSaveInstanceState(outState)
    }

    fun checkRefresh() {
        if (!isViewCreated) {
            // Retries every 2000 ms on the main thread, with no limit, until onViewCreated has
            // run; init then does nothing if it already ran.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                checkRefresh()
            }, 2000)
            return
        }
        init()
    }

    private fun init() {
        if (isTabSelected) return

        isTabSelected = true
        initUI()
        initData()
        initControl()
    }

    // Hàm xử lý khi nhấn nút bấm
    private fun setupBackPressListener() {
        val view = view
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        // The back key is consumed by finishing the host activity; any other key returns false so
        // it is handled elsewhere.
        view?.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activity?.finish()
                true
            } else {
                false
            }
        })
    }

    fun initData() {
        val bundle = savedInstanceState ?: arguments
        try {
            // A missing key makes the not-null assertion throw, and the empty catch swallows it,
            // leaving itemObj unchanged; the next line then stops if it is still null.
            itemObj = bundle?.getParcelable<ItemGitCategory>("data")!!
        } catch (e: Exception) {
        }

        val item = itemObj ?: return

        updateUI(item)
    }

    fun updateUI(item: ItemGitCategory?) {
        itemObj = item
        val obj = itemObj ?: return

        val data = obj.data

        // A null or empty list returns before any adapter is attached.
        if (data == null || data.size == 0) return

        val spacing = resources.getDimensionPixelSize(R.dimen.dimen_15)

        val columns = 4
        val rows = 1

        val gridLayoutManager = GridLayoutManager(context, columns, RecyclerView.VERTICAL, false)
        val spacesItemDecoration =
            SpacesItemDecoration(spacing, columns)

        adapter = ItemGitAdapter(requireActivity(), data, spacing, rows, columns)
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.apply {
            layoutManager = gridLayoutManager
        }
        // The decoration is added only when none is present, so repeated updateUI calls do not
        // stack spacing.
        view?.findViewById<RecyclerView?>(R.id.recyclerView)!!.apply {
            if (itemDecorationCount == 0) addItemDecoration(spacesItemDecoration)
        }
        view?.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter
        adapter?.onItemClickListener = object : ItemGitAdapter.OnItemClickListener {
            override fun onClick(itemObject: ItemGit, position: Int) {
                // onClickListener is read at click time, so a listener set after the grid is built
                // still receives clicks.
                onClickListener?.onClick(itemObject, position)
            }
        }
    }

    fun initControl() {

    }

    fun startCountUp(timeStartSecond: Long) {
        timer?.cancel()
        timer = Timer()
        var timeCount = timeStartSecond
        // The task runs on the timer thread, so the text is set through runOnUiThread; timeCount
        // grows inside that block, so the first tick shows timeStartSecond.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    view?.findViewById<TextView>(R.id.textTimeCountDown)?.text =
                        AppUtils.convertSecondsToMmSs(timeCount)
                    timeCount++
                }
            }
        }, 0, 1000)
    }

    fun startCountDown(timeSeconds: Long) {
        timer?.cancel()
        var timeCount = timeSeconds
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // The counter is lowered on the timer thread before posting, so each posted block
                // keeps its own snapshot: with 30 it shows 30 down to 0 over 31 ticks, after which
                // the task keeps firing but does nothing.
                if (timeCount >= 0) {
                    val current = timeCount
                    timeCount--
                    activity?.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        view?.findViewById<TextView>(R.id.textTimeCountDown)?.text =
                            current.toInt().toString()

                        if (view?.findViewById<TextView>(R.id.textTimeCountDown)!!.visibility == View.GONE) {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)!!.visibility =
                                View.VISIBLE
                        }

                        // For example, 15 of 30 seconds gives 50. With timeSeconds of 0 this is
                        // NaN, which fails the range check, so the bar is left alone.
                        val progress = current.toFloat() / timeSeconds * 100

                        if (progress >= 0f && progress <= 100f) {
                            view?.findViewById<ProgressBar?>(R.id.progressTime)!!
                                .setProgress(progress.toInt())
                        }

                        // The last ten seconds are drawn in red, all others in white.
                        if (current <= 10) {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(
                                Color.RED
                            )
                        } else {
                            view?.findViewById<TextView>(R.id.textTimeCountDown)?.setTextColor(
                                Color.WHITE
                            )
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onDestroyView() {
        // Cancelling stops the timer thread so no task keeps updating a view that is gone.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_git_category, container, false)

        return view
    }

    private fun initUI() {

    }
}
