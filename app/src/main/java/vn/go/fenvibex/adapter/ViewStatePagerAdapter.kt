/*
 * Feeds a ViewPager2 from a fixed list of fragments, returning the fragment stored at each page
 * position.
 */
package vn.go.fenvibex.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewStatePagerAdapter(fragmentActivity: FragmentActivity,private val fragmentList: ArrayList<Fragment>) : FragmentStateAdapter(fragmentActivity){
    override fun getItemCount(): Int {
        return fragmentList.size
    }
    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }
}
