package vn.galnodex.istudiocafe.group

import androidx.recyclerview.widget.RecyclerView

/**
 * The group list loads one page only, so scrolling asks for nothing more.
 */
internal class InitAdapterScrollListener : RecyclerView.OnScrollListener()
