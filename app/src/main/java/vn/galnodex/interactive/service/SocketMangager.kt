/*
 * Keeps one OkHttp WebSocket on a shared instance and passes every socket event to a single direct
 * listener and then to a map of keyed listeners. run opens a socket for a url. When a socket is
 * open or pending for a different url, run sets a switch flag and closes it instead, and onClosed
 * then reopens with the latest stored url. Three volatile flags share the state: isRequest while
 * the handshake is pending, isConnecting once the socket is open, and isClosetoOpenPort while a
 * close-then-reopen is underway. close clears the keyed listeners unless that switch is in
 * progress.
 */
package vn.galnodex.interactive.service

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import vn.galnodex.istudiocafe.app.Loggers

class SocketMangager {
    companion object {
        /**
         * Created on the first getInstance call and reused after that.
         */
        private var instance: SocketMangager? = null
        fun getInstance(): SocketMangager {
            if (instance == null) {
                instance = SocketMangager()
            }
            return instance!!
        }
    }


    /**
     * ConcurrentHashMap lets callbacks loop over the listeners while other threads add or remove
     * entries.
     */
    var mapListener = ConcurrentHashMap<String, MySocketListenner>()
    var client: OkHttpClient? = null
    var mWebSocket: WebSocket? = null
    /**
     * Told about each event before the keyed listeners, and close never clears it.
     */
    var listenner: MySocketListenner? = null
    /**
     * Last url requested; during a switch, run keeps replacing it, so the reopen in onClosed uses
     * the newest one.
     */
    var url: String? = null
    @Volatile var isConnecting = false
    @Volatile var closeListener: CloseSocketListenner? = null
    @Volatile var isRequest = false
    /**
     * Set from the moment a close is issued for a switch or reconnect until the socket opens or
     * fails; while it is set, run only records the url.
     */
    @Volatile var isClosetoOpenPort =false
    interface CloseSocketListenner {
        fun onClosed(code: Int, reason: String)
    }

    interface MySocketListenner {
        fun onConnected(response: Response)
        fun onMessage(string: String)
        fun onFailure(t: Throwable, response: Response?)
        fun onClosed(code: Int, reason: String)
        fun onClosing(code: Int, reason: String)


    }

    fun run(port: String?) {

        Loggers.e("Socket", "run:$port")

        if (port.isNullOrEmpty()) {
            return
        }
        // Example: with a socket open on A, run(A) returns here, while run(B) stores B and reaches
        // the else branch; a run(C) before that close finishes just replaces B with C.
        if (url.equals(port) && (isConnecting || isRequest) || isClosetoOpenPort) {
            if(isClosetoOpenPort){
                this.url =port
            }
            return
        }

        this.url = port
        if (!isConnecting && !isRequest) {
            Loggers.e("Socket", "request:$port")
            this.client = OkHttpClient.Builder().readTimeout(5000, TimeUnit.SECONDS).build()

            val request: Request = Request.Builder().url(port!!).tag(this.url).build()
            // Set before newWebSocket so that a second run during the handshake sees a pending
            // request and opens no second socket.
            isRequest = true
            mWebSocket = client!!.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    super.onOpen(webSocket, response)
                    isConnecting = true
                    isRequest = false
                    isClosetoOpenPort = false
                    listenner?.onConnected(response)
                    for ((keyItem, item) in mapListener) {

                        item.onConnected(response)
                    }
                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    super.onMessage(webSocket, bytes)
                    // Binary frames are decoded as UTF-8 text.
                    listenner?.onMessage(bytes.utf8())
                    for ((keyItem, item) in mapListener) {
                        item.onMessage(bytes.utf8())
                    }
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    super.onMessage(webSocket, text)
                    listenner?.onMessage(text)
                    for ((keyItem, item) in mapListener) {

                        item.onMessage(text)
                    }

                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    super.onFailure(webSocket, t, response)
                    // Failure resets all three flags, so a pending url switch is dropped and the
                    // next run starts fresh.
                    isConnecting = false
                    isRequest = false
                    isClosetoOpenPort =false
                    listenner?.onFailure(t, response)
                    for ((keyItem, item) in mapListener) {
                        item.onFailure(t, response)
                    }


                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosed(webSocket, code, reason)
                    isConnecting = false
                    isRequest =false
                    // run(url) starts the new attempt before the keyed listeners and closeListener
                    // are told of this close.
                    listenner?.onClosed(code, reason)
                    // A close made to switch urls reopens with the latest url
                    if(isClosetoOpenPort&&code == 1001){
                        isClosetoOpenPort =false
                        run(url)
                    }
                    for ((keyItem, item) in mapListener) {
                        item.onClosed(code, reason)
                    }
                    closeListener?.onClosed(code, reason)
                    // closeListener is one-shot and is cleared after its first onClosed.
                    closeListener = null

                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    super.onClosing(webSocket, code, reason)
                    // Clearing both flags here means a run between closing and closed opens a new
                    // socket, unless a switch is in progress.
                    isConnecting = false
                    isRequest =false
                    listenner?.onClosing(code, reason)
                    for ((keyItem, item) in mapListener) {
                        item.onClosing(code, reason)
                    }

                }
            })
            // Shutting down the executor rejects new tasks on this client but still lets the
            // connect task already submitted run.
            client?.dispatcher?.executorService?.shutdown()
        } else {
            // A socket is open or pending for a different url, so it is closed with the switch
            // flag set, and onClosed reopens it with the url stored above.
            isRequest =false
            isClosetoOpenPort =true
            close()
        }
    }
    fun addSocketlistenner(key:String?,listenner: MySocketListenner?){
        // Null or empty keys and null listeners are ignored, and a repeated key replaces the
        // earlier listener.
        if(!key.isNullOrEmpty()&& listenner!=null){
            mapListener[key] = listenner
        }
    }
    fun clearSocketListenner(key:String?){
        if (key != null) {
            mapListener.remove(key)
        }
    }
    fun clearAllSocketListenner(){
        mapListener.clear()

    }

    fun send(string: String) {
        // Does nothing until run has created a socket.
        mWebSocket?.send(string)
    }

    /**
     * Unless the close is for a url switch or reconnect, this also clears the keyed listeners, so
     * they miss the callbacks from this close unless they are re-added first. Listenner and
     * closeListener still receive them.
     */
    fun close(mCloseListener: CloseSocketListenner? = null) {
        this.closeListener = mCloseListener
        // 1001 is the code that onClosed checks before reopening during a switch.
        mWebSocket?.close(1001, "User close Connect")
        if (!isClosetoOpenPort) {
            clearAllSocketListenner()
        }

    }



    fun reconnect() {
        if (url.isNullOrEmpty())
            return
        // When open, the switch flag makes onClosed call run with the same url; otherwise run
        // connects directly, or returns at once if a request is already pending.
        if (isConnecting) {
            isClosetoOpenPort =true
            close()
        } else {
            run(url)
        }
    }

    fun request() {
        mWebSocket?.request()
    }


}
