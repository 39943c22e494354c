/*
 * Shows a list of photos full screen, one page per photo. onCreate picks a black, no-title,
 * full-screen theme before the dialog is built. onCreateView creates all ImageZoomFragments up
 * front, each given its photo under the same "data" key, and hands them to ViewStatePagerAdapter
 * on the child fragment manager.
 */
package vn.galnodex.istudiocafe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.adapter.ViewStatePagerAdapter
import vn.galnodex.istudiocafe.model.ItemPhoto

/**
 * Full-screen pager over the photos in the "data" argument (ArrayList<ItemPhoto>), one ImageZoomFragment a page.
 */
class ImageZoomPagerDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pages = ArrayList<Fragment>()
        // A missing list gives an empty pager.
        for (photo in arguments?.getParcelableArrayList<ItemPhoto>("data") ?: ArrayList()) {
            pages.add(ImageZoomFragment().apply { arguments = Bundle().apply { putParcelable("data", photo) } })
        }
        return ViewPager(inflater.context).apply {
            // Views built in code have no id, so this one gets a fixed one.
            id = R.id.viewPager
            adapter = ViewStatePagerAdapter(childFragmentManager, pages, ArrayList())
        }
    }
}
