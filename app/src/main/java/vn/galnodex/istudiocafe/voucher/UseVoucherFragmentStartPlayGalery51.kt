package vn.galnodex.istudiocafe.voucher

import androidx.viewpager.widget.ViewPager
import vn.galnodex.istudiocafe.R
import vn.galnodex.istudiocafe.app.Loggers

class UseVoucherFragmentStartPlayGalery51(private val galeryArrayString: Array<String>, private val fragment: UseVoucherFragment) : Runnable {
    override fun run() {
        // fragment.index must lie within galeryArrayString, or the lookup throws. Empty entries
        // skip the scroll.
        if (galeryArrayString[fragment.index].isNullOrEmpty()) return

        Loggers.e("GALERRY", fragment.index.toString() +"/ " + galeryArrayString[fragment.index])

        // After the view is destroyed this finds nothing and the scroll is skipped.
        val gallery = fragment.view?.findViewById<ViewPager>(R.id.slideImgViewPager)
        gallery?.setCurrentItem(fragment.index, true)
    }
}
