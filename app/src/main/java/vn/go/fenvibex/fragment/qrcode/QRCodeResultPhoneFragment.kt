package vn.go.fenvibex.fragment.qrcode

import vn.go.fenvibex.app.AppUtil

/** "tel:<number>": shows the number and opens the dialer with it. */
class QRCodeResultPhoneFragment : QRCodeResultTextFragment() {
    override val buttonTitle = "Gọi điện"

    override fun getContent() = result.replaceFirst("tel:", "", true)

    override fun open() = AppUtil.openCallIntent(requireContext(), getContent())
}
