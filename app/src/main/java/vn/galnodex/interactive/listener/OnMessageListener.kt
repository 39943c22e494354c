package vn.galnodex.interactive.listener

/** The host of the interactive panel's messages (InteractiveFragment.onMessageListener). */
interface OnMessageListener
