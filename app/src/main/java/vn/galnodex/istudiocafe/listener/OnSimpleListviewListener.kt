/*
 * Click callback that passes the clicked position and an optional title string.
 */
package vn.galnodex.istudiocafe.listener

interface OnSimpleListviewListener {
    fun onItemClick(position: Int, title: String?)
}
