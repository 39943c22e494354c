/*
 * Collects string request parameters in a concurrent map, and can merge another instance into it
 * or export the pairs as ItemSimpleParam objects.
 */
package vn.galnodex.istudiocafe.service

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import vn.go.fenvibex.model.ItemSimpleParam

class RequestParams {
    var urlParams = ConcurrentHashMap<String, String>()

    /**
     * A pair with a null key or null value is dropped silently. A repeated key overwrites the
     * earlier value.
     */
    fun put(key: String?, value: String?) {
        if (key != null && value != null) {
            urlParams[key] = value
        }
    }

    fun clear() {
        urlParams.clear()
    }

    fun getParamList(): ArrayList<ItemSimpleParam> {
        val loadParams = ArrayList<ItemSimpleParam>()
        // The list follows the map's iteration order, not insertion order.
        for ((key, value) in urlParams) {
            loadParams.add(ItemSimpleParam(key, value))
        }
        return loadParams
    }

    fun size(): Int {
        return urlParams.size
    }

    fun addParams(requestParams: RequestParams?) {
        if (requestParams != null) {
            if (requestParams.size() != 0) {
                urlParams.putAll(requestParams.urlParams)
            }
        }
    }
}
