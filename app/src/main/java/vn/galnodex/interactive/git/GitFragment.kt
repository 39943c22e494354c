/*
 * Shows a list of ItemGitCategory entries in a bottom sheet, with one GitCategoryFragment page per
 * category in a ViewPager and a tab strip. The pages are driven by three lists kept in the same
 * order: itemList, fragmentList and tabTitleList. Calls run in this order: onViewCreated marks the
 * view ready and calls checkRefresh, which runs initData, initPager and setupTabIcons. A click on
 * an item inside a page dismisses the sheet and passes the item to onClickListener. Changing the
 * page reports the selected category through onSelectPage.
 */
package vn.galnodex.interactive.git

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
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_git.view.*
import vn.galnodex.interactive.app.AppUtils
import vn.galnodex.istudiocafe.R
import vn.galnodex.voicecontrol.listener.OnShowDismissListener

class GitFragment : BottomSheetDialogFragment() {

    /**
     * Read in initData from the "data" key, and saved back under the same key in
     * onSaveInstanceState.
     */
    var itemList:ArrayList<ItemGitCategory>? = null
    var onClickListener:OnClickListenner? = null
    private var isViewCreated = false
    var data:String? = null
    var bottomSheetDialog:BottomSheetDialog? = null
    var savedInstanceState:Bundle? = null
    /**
     * Rebuilt in initData. Index i matches itemList[i] and tabTitleList[i].
     */
    var fragmentList: ArrayList<Fragment> = ArrayList()
    var tabTitleList: ArrayList<String?> = ArrayList()

    var isSuccess = false

    /**
     * onShow is called at the end of onViewCreated, and onDismiss is called before the dialog's
     * own dismiss handling.
     */
    var onShowDismissListener: OnShowDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_git, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.savedInstanceState = savedInstanceState
        dialog?.setCanceledOnTouchOutside(true)
        // Runs when the dialog appears, after the view exists. skipCollapsed with STATE_EXPANDED
        // makes the sheet open fully, and dragging it down skips the half-open state.
        dialog?.setOnShowListener {
            this@GitFragment.bottomSheetDialog = it as BottomSheetDialog
            bottomSheetDialog!!.behavior.skipCollapsed = true
            bottomSheetDialog!!.behavior.isDraggable = true
            bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val bottomSheetInternal = bottomSheetDialog!!.findViewById<View>(com.skydoves.powermenu.R.id.design_bottom_sheet)
            // A transparent sheet container lets the inflated layout's own background and shape
            // show.
            bottomSheetInternal?.setBackgroundColor(Color.TRANSPARENT)
        }
        isViewCreated = true
        if(onShowDismissListener != null){
            onShowDismissListener!!.onShow()
        }
        checkRefresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        // A dim amount of 0 leaves the screen behind the sheet undarkened.
        bottomSheetDialog.window?.setDimAmount(0f)
        return bottomSheetDialog
    }

    override fun onResume() {
        super.onResume()
        try {
            dialog?.window?.decorView?.let {
                // Copies the activity's system UI flags onto the dialog window so bars hidden in
                // the activity stay hidden while the sheet is open. Failures are ignored.
                val screenPrefs = requireActivity().window!!.decorView!!.systemUiVisibility
                it.systemUiVisibility = screenPrefs
            }
        }catch (ex:Exception){
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList("data", itemList)
        super.onSaveInstanceState(outState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        if(this.onShowDismissListener != null){
            this.onShowDismissListener!!.onDismiss()
        }
        super.onDismiss(dialog)
    }

    // Retries every 2 seconds until the view has been created
    fun checkRefresh(){
        if(!isViewCreated){
            Handler(Looper.getMainLooper()).postDelayed({ checkRefresh() }, 2000)
            return
        }
        // Once isViewCreated is true, each call runs the full init sequence again.
        init()
    }

    private fun init(){
        initUI()
        initData()
        initControl()
    }

    private fun initUI(){

    }

    fun initData(){
        // Saved state is read before the arguments, so after recreation the list stored by
        // onSaveInstanceState wins.
        var data = this.savedInstanceState
        if(data == null){
            data  = arguments
        }
        // The height always comes from the arguments. A value of 0 or less leaves the layout's
        // size as inflated, and a positive value fixes the height in pixels at full width.
        val height = requireArguments().getInt("height", 0)
        try {
            if(height > 0) {
                val layoutParams = this@GitFragment.view?.findViewById<RelativeLayout>(R.id.layoutRoot)!!.layoutParams
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams?.height = height
            }
        }catch (ex:Exception){
        }
        this.itemList = data?.getParcelableArrayList("data")
        // A null or empty list leaves the pager without an adapter.
        if(this.itemList != null&&itemList?.size != 0) {
            this.fragmentList.clear()
            this.tabTitleList.clear()
            for (index in itemList!!.indices) {
                val fragment = GitCategoryFragment()
                val bundle = Bundle()
                // Each page receives its own category under "data" and its index under "position".
                bundle.putParcelable("data", itemList!![index])
                bundle.putInt("position", index)
                fragment.arguments = bundle
                fragment.onClickListener = object : ItemGitAdapter.OnItemClickListener {
                    override fun onClick(itemObject: ItemGit, position: Int) {
                        // The sheet is dismissed before the click is forwarded.
                        this@GitFragment.dismiss()
                        if(this@GitFragment.onClickListener != null){
                            this@GitFragment.onClickListener!!.onClick(itemObject, position)
                        }
                    }
                }
                fragmentList.add(fragment)
                val title = itemList!![index].name
                // A null or blank name gets a numbered fallback title, so the category at index 2
                // is titled "Gift 2".
                tabTitleList.add(if(title.isNullOrBlank()) "Gift $index" else itemList!![index].name!!)
            }
            initPager()
        }
    }

    fun initControl(){
        this@GitFragment.view?.findViewById<ImageView>(R.id.buttonClose)!!.also {
            it.setOnClickListener {
                this.dismiss()
            }
        }
    }

    /**
     * position must be a valid index into fragmentList, or the lookup throws. The existing page is
     * updated in place rather than rebuilt.
     */
    fun updateFragment(item:ItemGitCategory, position:Int){
        itemList?.set(position, item)
        val gitFragment = fragmentList!![position]
        if(gitFragment is GitCategoryFragment){
            gitFragment.updateUI(item)
        }
    }

    fun initPager() {
        val adapter = ViewStatePagerAdapter(childFragmentManager, fragmentList, tabTitleList)
        requireView().viewPager.adapter = adapter
        // The limit equals the page count, so every page stays alive while swiping and
        // updateFragment always reaches a live page.
        requireView().viewPager.offscreenPageLimit = fragmentList.size
        requireView().viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val giftFragment = fragmentList!![position]
                if(giftFragment is GitCategoryFragment){
                    // Asks the newly shown page to refresh, then reports its category at the same
                    // index.
                    giftFragment.checkRefresh()
                }
                if(this@GitFragment.onClickListener != null){
                    this@GitFragment.onClickListener?.onSelectPage(itemList!![position], position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Creates the tabs from the pager adapter. setupTabIcons must run after this so the tabs
        // exist.
        requireView().tabLayout.setupWithViewPager(requireView().viewPager)
        setupTabIcons()
    }

    private fun setupTabIcons() {
        if(requireView().tabLayout.tabCount > 0) {
            for (i in 0 until requireView().tabLayout.tabCount) {
                val frameView = LayoutInflater.from(requireContext()).inflate(R.layout.item_tab_imageview, null)
                requireView().tabLayout.getTabAt(i)!!.customView = frameView
                // Tab i takes its icon from itemList[i], which relies on the tab count matching
                // the list size.
                AppUtils.loadImage(requireContext(), frameView.findViewById(R.id.imgAvatar), itemList!![i].icon)
            }
        }
    }

    /**
     * onClick fires after the sheet is dismissed. onSelectPage fires on every page change.
     */
    interface OnClickListenner {
        fun onClick(item: ItemGit, position: Int)
        fun onSelectPage(itemGitCategory: ItemGitCategory, position: Int)
    }
}
