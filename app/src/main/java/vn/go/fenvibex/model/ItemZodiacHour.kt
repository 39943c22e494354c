package vn.go.fenvibex.model

/**
 * An auspicious hour of a day: the animal's icon (drawable id), its name and the clock range.
 */
data class ItemZodiacHour(val icon: Int, val name: String?, val hour: String?)
