package vn.galnodex.istudiocafe.service.fcm

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The data of one push message (keys card_type, type, title, body, icon, news_id, img, data, type_voucher). */
@Parcelize
class MyFirebaseData(
    var cardType: String? = null,
    var type: String? = null,
    var title: String? = null,
    var body: String? = null,
    var icon: String? = null,
    var id: String = "",
    var img: String? = null,
    var data: String? = null,
    var voucherType: Int = 1
) : Parcelable
