package vn.go.fenvibex.fragment.qrcode

import vn.go.fenvibex.app.AppUtil

/** "smsto:<number>:<message>": shows both and opens the messaging app with them. */
class QRCodeResultSmsFragment : QRCodeResultTextFragment() {
    override val buttonTitle = "Gửi tin nhắn"
    private val parts get() = result.replaceFirst("smsto:", "", true).split(":", limit = 2)

    override fun getContent() = parts.joinToString("\n")

    override fun open() = AppUtil.openSmsIntent(requireContext(), parts[0], parts.getOrNull(1))
}
