/*
 * Shows a list of guide items as a full-height bottom sheet, with one tab and one pager page for
 * each item. Once the view exists, checkRefresh runs init. init reads the ItemGuide list from
 * saved state or else from the arguments, builds one GuideDetailFragment per item, then wires the
 * pager, tabs and close button. The item list, page fragments and titles are kept in fields that
 * the pager listener indexes by the same position, so they must stay parallel. An optional
 * listener hears show, dismiss and page selection.
 */
package vn.galnodex.interactive.guide

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList

import vn.galnodex.interactive.git.ViewStatePagerAdapter
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class GuideFragment : BottomSheetDialogFragment() {
    /**
     * Told of each page selection, with the item at that index and its position.
     */
    var onClickListener: OnClickListenner? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Page to open on setup, read from the "position" key; 0 leaves the pager on its first page.
     */
    var currentPosGuide = 0
    var onShowDismissListener: OnShowDismissListener? = null

    interface OnClickListenner{
        fun onSelectPage(item: ItemGuide, position: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    var fragmentList = arrayListOf<Fragment>()
    var tabTitleList = arrayListOf<String?>()

    var data: String? = null
    private var isViewCreated = false
    var savedInstanceState: Bundle? = null

    var itemList: ArrayList<ItemGuide>? = null

    var isSuccess = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState

        dialog?.setCanceledOnTouchOutside(true)
        // Behaviour is set when the dialog shows: it skips the collapsed state, opens fully
        // expanded and ignores drags, so the user closes it by touching outside or with the close
        // button rather than by dragging.
        dialog?.setOnShowListener { dialog ->
            bottomSheetDialog = dialog as BottomSheetDialog
            bottomSheetDialog!!.behavior.setSkipCollapsed(true)
            bottomSheetDialog!!.behavior.setDraggable(false)
            bottomSheetDialog!!.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)

            // transparent sheet container so the layout's own background shows
            val bottomSheet = bottomSheetDialog!!.findViewById<View>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }

        // Set before checkRefresh so the call below runs init at once instead of scheduling a
        // retry.
        this.isViewCreated = true
        onShowDismissListener?.onShow()

        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.setDimAmount(0.0f) // hide dimming dialog
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the item list is saved, under the same "data" key that initData reads first, so a
        // recreated sheet rebuilds its pages from this bundle.
        outState.putParcelableArrayList("data", itemList)
        super.onSaveInstanceState(outState)
    }

    fun checkRefresh() {
        // retry until the view has been created
        if(!isViewCreated){
            // Retries every 2000 ms on the main thread while the view is missing; each retry posts
            // another until onViewCreated has run.
            Handler(Looper.getMainLooper()).postDelayed({
                checkRefresh()
            }, 2000)
            return
        }
        init()
    }

    private fun init() {
        initUI()
        initData()
        initControl()
    }

    private fun initUI(){

    }

    fun initData() {
        // Saved state wins over arguments for the list and position, while the height below is
        // always read from arguments.
        val savedInstanceState = this.savedInstanceState ?: arguments

        this.itemList = savedInstanceState?.getParcelableArrayList("data")
        val h = arguments?.getInt("height")

        // A positive "height" sets the root to full width and that height, in the layout params its
        // sheet gave it. A missing or zero height keeps the layout's own size.
        if (h != null && h > 0) {
            Loggers.e("BID", "HeightBidMulti"+h)
            val params = view?.findViewById<RelativeLayout>(R.id.layoutRoot)?.layoutParams
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = h
        }

        // One of the two bundles must be present or this throws; a missing "position" gives 0.
        this.currentPosGuide = savedInstanceState!!.getInt("position", 0)
        itemList?.let {
            // A null or empty list leaves the pager untouched, so earlier pages are not cleared.
            if(it.size != 0){
                fragmentList.clear()
                tabTitleList.clear()
                var i = 0
                val size = it.size
                if (size > 0) {
                    do {
                        // Each page gets its item and index in its own bundle; three items give
                        // pages 0, 1 and 2 with titles in the same order.
                        val fragment = GuideDetailFragment()
                        val bundle = Bundle()
                        bundle.putParcelable("data", this.itemList!![i])
                        bundle.putInt("position", i)
                        fragment.arguments = bundle
                        fragmentList.add(fragment)
                        // A null title throws here and stops the pager from being built.
                        tabTitleList.add(this.itemList!![i].title!!)
                        ++i
                    } while (i < size)
                }
                this.initPager()
            }
        }
    }

    fun initControl(){
        (view?.findViewById<View>(R.id.buttonClose) as ImageView).setOnClickListener{
            dismiss()
        }
    }

    fun initPager() {
        val adapter = ViewStatePagerAdapter(this.childFragmentManager, fragmentList, tabTitleList)
        this.view!!.findViewById<ViewPager>(R.id.viewPager).adapter = adapter as PagerAdapter
        // A limit equal to the page count keeps every page's fragment alive instead of recreating
        // pages further than one away.
        this.view!!.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragmentList.size
        this.view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            // Uses the same position for itemList and fragmentList, which holds because initData
            // builds both in one loop, then asks the selected page to refresh.
            override fun onPageSelected(position: Int) {
                onClickListener?.onSelectPage(itemList!![position], position)
                val fragment = fragmentList[position]
                (fragment as? GuideDetailFragment)?.checkRefresh()
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
        if (this.currentPosGuide > 0) {
            this.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = this.currentPosGuide
        }
        this.view!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
                this.view!!.findViewById<ViewPager>(
                        R.id.viewPager
                )
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is told before the fragment finishes its own dismissal.
        onShowDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }
}
