/*
 * Pager adapter built on FragmentStatePagerAdapter that lets callers append pages and rename tabs
 * after creation. addTabPage adds to both fragmentList and tabTitleList or to neither, which keeps
 * them index-aligned, and titles are looked up by position. Null lists count as empty, and
 * positions past a list's end give null.
 */
package vn.galnodex.istudiocafe.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;
    private ArrayList<String> tabTitleList;

    public ViewStatePagerAdapter(@NonNull FragmentManager fm,
                                 List<Fragment> fragmentList, ArrayList<String> tabTitles) {
        // Only the current page's fragment reaches RESUMED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
        this.tabTitleList = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragmentList == null) {
            return null;
        }
        if (position >= fragmentList.size()) {
            return null;
        }
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }

    /**
     * Can differ from getCount when titles were set separately through setTabTitleList.
     */
    public int getTabTitleCount() {
        return tabTitleList != null ? tabTitleList.size() : 0;
    }


    public void setTabTitleList(ArrayList<String> tabTitleList) {
        this.tabTitleList = tabTitleList;
    }

    /**
     * Rejects a null fragment or title so both lists grow together. E.g. adding to two pages makes
     * each list three long, with the new entries at index 2. Unlike updateTabTitle, this does not
     * call notifyDataSetChanged.
     */
    public void addTabPage(Fragment newFragment, String title){
        if (newFragment == null) return;
        if (title == null) return;

        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        if (tabTitleList == null){
            tabTitleList = new ArrayList<>();
        }
        fragmentList.add(newFragment);
        tabTitleList.add(title);
    }

    /**
     * Replaces the title at index by removing it and inserting the new one in its place, then
     * notifies the pager. An index at or past the end of the title list is ignored, e.g. index 3
     * with three titles does nothing.
     */
    public void updateTabTitle(int index, String title){
        if (fragmentList == null) return;
        if (title == null) return;
        if (tabTitleList == null) return;
        if (tabTitleList.size() <= index) return;
        tabTitleList.remove(index);
        tabTitleList.add(index, title);

        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (tabTitleList != null && tabTitleList.size() > position) {
            return tabTitleList.get(position);
        }

        return null;
    }

    /**
     * Empty override: pages that scroll out of range are left in place instead of being removed
     * and having their state saved.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }
}
