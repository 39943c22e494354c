package vn.galnodex.interactive.iQ

/** One answer (A-D) of an IQ question, with how many chose it and its share in percent. */
class ItemIQAnswer(
    val title: String?,
    val answer: String?,
    val image: String?,
    val countSelected: String?,
    val percent: String?
)
