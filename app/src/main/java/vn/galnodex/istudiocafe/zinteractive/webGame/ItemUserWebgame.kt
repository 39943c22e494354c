package vn.galnodex.istudiocafe.zinteractive.webGame

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One row of a web game's leaderboard (player_id, fullname, avatar, score); index is its place in the reply. */
@Parcelize
class ItemUserWebgame(
    val index: Int,
    val playerId: Int?,
    val name: String?,
    val avatar: String?,
    val score: String?
) : Parcelable
