package vn.go.fenvibex.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * A weather location: key (sent to the server), name, and from the server's location list also an
 * accent-free name to search by and the current description, temperature, icon and background.
 * Only key and name are stored on the device (DBManager).
 */
@Keep
@Parcelize
data class ItemWeatherLocation(val key: String?, var name: String?, val description: String? = null,
                               val temperature: String? = null, val icon: String? = null,
                               val background: String? = null, val notAccent: String? = null) : Parcelable
