/*
 * Scroll callback that forwards a nullable RecyclerView and its dx and dy offsets.
 */
package vn.galnodex.istudiocafe.listener

import androidx.recyclerview.widget.RecyclerView

interface OnScrolledRecyckerViewListener {
    fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int)
}
