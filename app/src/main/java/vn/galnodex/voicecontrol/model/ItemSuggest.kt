/*
 * Wraps a single optional title string and holds nothing else.
 */
package vn.galnodex.voicecontrol.model

class ItemSuggest(val title: String?)
