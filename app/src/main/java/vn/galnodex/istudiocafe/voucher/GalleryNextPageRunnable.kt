package vn.galnodex.istudiocafe.voucher

import androidx.viewpager.widget.ViewPager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers

class GalleryNextPageRunnable(private val galeryArrayString: Array<String>, private val fragment: UseVoucherFragment) : Runnable {
    override fun run() {
        // The page after the one shown (fragment.index), the first after the last. An empty entry
        // skips the scroll.
        val next = (fragment.index + 1) % galeryArrayString.size
        if (galeryArrayString[next].isNullOrEmpty()) return

        Loggers.e("GALERRY", next.toString() +"/ " + galeryArrayString[next])

        // After the view is destroyed this finds nothing and the scroll is skipped.
        val gallery = fragment.view?.findViewById<ViewPager>(R.id.slideImgViewPager)
        gallery?.setCurrentItem(next, true)
    }
}
