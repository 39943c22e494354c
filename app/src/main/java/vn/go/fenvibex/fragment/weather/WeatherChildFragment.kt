/*
 * Shows weather details for one location, which arrives as a parcelable argument, and loads them
 * when the view is created. Loading checks the network, asks ServiceManager for weather by the
 * location's key, then either fills a single-column RecyclerView or shows an error text that
 * retries when tapped. The isLoading flag stops overlapping requests. The request handle is kept
 * so onDetach can cancel it. The listener is told the key and the returned place name.
 */
package vn.go.fenvibex.fragment.weather

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlinx.android.synthetic.main.fragment_weather_child.*
import vn.go.fenvibex.R
import vn.go.fenvibex.adapter.WeatherInfoAdapter
import vn.go.fenvibex.app.AppUtil
import vn.go.fenvibex.fragment.BaseFragment
import vn.go.fenvibex.model.ItemWeather
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.galnodex.istudiocafe.service.MyHttpRequest
import vn.go.fenvibex.service.ServiceManager

class WeatherChildFragment : BaseFragment() {
    private lateinit var itemLocation: ItemWeatherLocation
    private var myHttpRequest: MyHttpRequest? = null
    /**
     * Set true only in onPreRequest and cleared in handleData or when offline; while true, getData
     * returns at once, so retry taps during a request do nothing.
     */
    private var isLoading = false
    var onUpdateInfoListener: OnUpdateInfoListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // itemLocation is lateinit, so a fragment built without newInstance arguments throws
            // on first use of it in getData.
            itemLocation = it.getParcelable<Parcelable>("data") as ItemWeatherLocation
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_weather_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initControl()
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        if (isLoading)
            return

        if (isDetached)
            return

        // Offline means no service call: the message is shown and isLoading stays false, so a tap
        // can retry.
        val networkConnect = AppUtil.isNetworkConnect(requireContext())
        if (!networkConnect) {
            isLoading = false
            showErrorNetwork(activity?.getString(R.string.msg_network_error))
            return
        }

        // A null or empty key is sent as "".
        val locationKey =
            if (itemLocation.key.isNullOrEmpty()) "" else itemLocation.key!!

        ServiceManager.getWeather(
            requireContext(), locationKey,
            object : ServiceManager.OnWeatherRequestListener {
                override fun onPreRequest(myHttpRequest: MyHttpRequest) {
                    this@WeatherChildFragment.myHttpRequest = myHttpRequest
                    isLoading = true
                }

                override fun onResponse(
                    isSuccess: Boolean,
                    message: String?,
                    statusCode: Int?,
                    itemObj: ItemWeather?
                ) {
                    handleData(isSuccess, message, itemObj)
                }
            })
    }

    private fun handleData(isSuccess: Boolean, message: String?, itemObj: ItemWeather?) {
        if (isDetached)
            return

        // Cleared before the result checks, so each failure path below leaves the fragment ready
        // for a retry tap.
        isLoading = false

        if (!isSuccess) {
            showErrorNetwork(message)
            return
        }

        if (itemObj == null) {
            // A successful response with no body is shown as empty data rather than as a network
            // error.
            showErrorNetwork(requireActivity().getString(R.string.msg_empty_data))
            return
        }

        try {
            setData(itemObj)

            // Posted through the activity; if the fragment has no activity, the progress bar is
            // left as it is.
            activity?.runOnUiThread {
                try {
                    progressBar.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setData(itemObj: ItemWeather) {
        // Only when generalInfo is present; a null name is reported as "".
        itemObj.generalInfo?.let { item ->
            onUpdateInfoListener?.updateInfo(itemLocation.key!!, item.name ?: "")
        }

        val layoutManager = StaggeredGridLayoutManager(
            1,
            StaggeredGridLayoutManager.VERTICAL
        )
        recyclerView.setHasFixedSize(false)
        recyclerView.itemAnimator = DefaultItemAnimator()

        // The adapter is built and attached inside a UI-thread block, after the layout manager has
        // been created outside it.
        requireActivity().runOnUiThread {
            val adapter = WeatherInfoAdapter(requireContext(), itemObj)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
            recyclerView.scheduleLayoutAnimation()
        }
    }

    private fun showErrorNetwork(message: String?) {
        // A null message shows nothing and leaves the progress bar visible.
        if (message == null)
            return

        activity?.runOnUiThread {
            try {
                textNotify.text = message
                textNotify.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initControl() {
        // Tapping the error text hides it, shows progress again and repeats the request.
        textNotify.setOnClickListener {
            textNotify.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            getData()
        }
    }

    override fun onDetach() {
        // Cancels the last request handed over in onPreRequest, if any.
        if (myHttpRequest != null)
            myHttpRequest!!.cancel()

        super.onDetach()
    }

    interface OnUpdateInfoListener {
        fun updateInfo(key: String, name: String)
    }

    companion object {

        fun newInstance(itemLocation: ItemWeatherLocation): WeatherChildFragment {
            val fragment = WeatherChildFragment()
            val args = Bundle()
            // Stored under "data", the same key onCreate reads.
            args.putParcelable("data", itemLocation)
            fragment.arguments = args
            return fragment
        }
    }
}
