/*
 * Result passed to onPrepared: recognition service available or not.
 */
package vn.galnodex.voicecontrol.voiceControl

enum class RecognitionStatus {
    SUCCESS, UNAVAILABLE
}
