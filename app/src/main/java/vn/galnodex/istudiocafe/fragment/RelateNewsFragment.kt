/*
 * Shows the related list for DetailVideoActivity in a RecyclerView built in code, over an item
 * list this fragment owns and shares with NewsAdapter. The host feeds pages through setData and
 * re-enables paging through setLoadMoreAble. The scroll listener turns reaching the bottom into
 * one call to the host's getData, after setting the host's isHandleLoadMore to true. Item clicks
 * and shares are passed to the host; the comment, order and long-click actions do nothing.
 */
package vn.galnodex.istudiocafe.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.galnodex.istudiocafe.activity.DetailVideoActivity
import vn.galnodex.istudiocafe.adapter.NewsAdapter
import vn.galnodex.istudiocafe.model.ItemNews

/**
 * The related videos under the player. Each page the host loads is appended; reaching the end of
 * the list asks the host for the next page while load more is still allowed.
 */
class RelateNewsFragment : Fragment() {
    private val itemList = ArrayList<ItemNews>()
    /**
     * Starts false, so no page is requested until the host calls setLoadMoreAble(true).
     */
    private var loadMoreAble = false
    private var adapter: NewsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter receives itemList itself, so items added by setData before the view exists
        // are shown once the adapter is created.
        adapter = NewsAdapter(requireActivity(), itemList, 1, 1, true)
        adapter!!.onItemClickListener = object : NewsAdapter.OnItemClickListener {
            override fun onClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder) {
                (activity as DetailVideoActivity).onItemRelateNewsClicked(itemObject)
            }

            override fun onShareClick(itemObject: ItemNews, position: Int) {
                (activity as DetailVideoActivity).shareApp(itemObject)
            }

            override fun onCommentClick(itemObject: ItemNews, position: Int) {}
            override fun onOrderClick(itemObject: ItemNews, position: Int, holder: RecyclerView.ViewHolder) {}
            override fun onLongClick(itemObject: ItemNews, position: Int, view: View) {}
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the bottom is reached; the flag is cleared
                // before calling the host, so the burst of onScrolled calls at the bottom asks
                // only once until the host re-enables paging.
                if (loadMoreAble && !recyclerView.canScrollVertically(1)) {
                    loadMoreAble = false
                    // The host must be a DetailVideoActivity; any other host fails with a
                    // ClassCastException here and in the click handlers.
                    val host = activity as DetailVideoActivity
                    host.isHandleLoadMore = true
                    host.getData()
                }
            }
        })
        return recyclerView
    }

    fun setLoadMoreAble(loadMoreAble: Boolean) {
        this.loadMoreAble = loadMoreAble
    }

    fun setData(list: ArrayList<ItemNews>?) {
        val start = itemList.size
        list?.let { itemList.addAll(it) }
        // Notifies only the appended range: with 10 items and a page of 5, positions 10 to 14 are
        // inserted; a null list notifies a range of 0.
        adapter?.notifyItemRangeInserted(start, itemList.size - start)
    }
}
