/*
 * Feeds a ViewPager with fragment pages and tab titles kept in two lists that share position
 * indexes. addTabPage appends to both lists together. setTabTitleList and updateTabTitle change
 * only the titles. getPageTitle returns null for any position that has no title. The base
 * FragmentStatePagerAdapter runs with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible
 * page is resumed.
 */
package vn.galnodex.interactive.git

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewStatePagerAdapter(
    fm: FragmentManager?,
    fragmentList: ArrayList<Fragment>,
    tabTitleList: ArrayList<String?>?
) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var fragmentList: ArrayList<Fragment>?
    private var tabTitleList: ArrayList<String?>?
    override fun getItem(position: Int): Fragment {
        return fragmentList!![position]
    }

    override fun getCount(): Int {
        return fragmentList!!.size
    }

    val tabTitleCount: Int
        get() = if (tabTitleList != null) tabTitleList!!.size else 0

    fun setTabTitleList(tabTitleList: ArrayList<String?>?) {
        this.tabTitleList = tabTitleList
    }

    fun addTabPage(fragment: Fragment?, tabTitle: String?) {
        // A null fragment or title adds nothing. The lists are created on first use, and both grow
        // by one together.
        if (fragment != null && tabTitle != null) {
            if (fragmentList == null) {
                fragmentList = ArrayList()
            }
            if (tabTitleList == null) {
                tabTitleList = ArrayList()
            }
            fragmentList!!.add(fragment)
            tabTitleList!!.add(tabTitle)
        }
    }

    fun updateTabTitle(position: Int, tabTitle: String?) {
        // This replaces the title at position in place and ignores positions beyond the title
        // list. notifyDataSetChanged then asks the pager to refresh.
        if (fragmentList != null && tabTitle != null && tabTitleList != null && tabTitleList!!.size > position) {
            tabTitleList!!.removeAt(position)
            tabTitleList!!.add(position, tabTitle)
            notifyDataSetChanged()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (tabTitleList != null && tabTitleList!!.size > position) {
            tabTitleList!![position]
        } else null
    }

    // Pages are intentionally not destroyed when they leave the screen
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}

    init {
        this.fragmentList = fragmentList
        this.tabTitleList = tabTitleList
    }
}
