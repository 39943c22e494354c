/*
 * Lifecycle-stage callbacks with empty defaults, so implementers override only the stages they
 * need.
 */
package vn.go.fenvibex.listener

interface OnLifeCycleListener{
    fun onCreate() {}
    fun onViewCreated() {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDetach() {}
    fun onDestroyView() {}
    fun onDestroy() {}
}
