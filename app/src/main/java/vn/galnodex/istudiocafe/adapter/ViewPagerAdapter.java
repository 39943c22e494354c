/*
 * Feeds a fixed list of fragments and matching tab titles to a pager through FragmentPagerAdapter.
 * Out-of-range positions or null lists give a null item, a zero count or a null title.
 */
package vn.galnodex.istudiocafe.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;
    private ArrayList<String> mTabTitleList;

    public ViewPagerAdapter(@NonNull FragmentManager fm, List<Fragment> mFragments, ArrayList<String> tabTitles) {
        // Only the visible page's fragment is moved to RESUMED, and the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.mFragments = mFragments;

        mTabTitleList = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments == null) {
            return null;
        }

        if (position >= mFragments.size()) {
            return null;
        }

        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTabTitleList != null && mTabTitleList.size() > position) {
            return mTabTitleList.get(position);
        }

        return null;
    }

    /**
     * Empty override: pages that scroll away are not detached or removed.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }
}
