package vn.go.fenvibex.fragment.qrcode

import vn.go.fenvibex.app.AppUtil

/** "geo:<lat>,<lng>": shows the coordinates and opens them in a map app. */
class QRCodeResultGeoFragment : QRCodeResultTextFragment() {
    override val buttonTitle = "Xem bản đồ"

    override fun getContent() = result.replaceFirst("geo:", "", true)

    override fun open() = AppUtil.openLink(requireContext(), result)
}
