/*
 * Represents one calendar day with its solar date and weekday, an optional lunar date, image,
 * idiom, zodiac type and event text, and may hold the days of its month, so days nest.
 * writeToParcel writes every field in declaration order, putting a 0/1 flag ahead of each nullable
 * value, and CREATOR reads the same sequence back. Any field change must be mirrored in both
 * places.
 */
package vn.go.fenvibex.model

import android.os.Parcel
import android.os.Parcelable

data class ItemDate(
        val date: Int,
        val month: Int,
        val year : Int,
        val dayOfWeek : Int,
        val image : Int? = null,
        val idiom: ItemIdiom? =null,
        val lunarDate: Int? = null,
        val lunarMonth : Int? = null,
        val lunarYear : Int? = null,
        val otherMonth: Boolean? = false,
        val zodiacType : Int? = 0,
        val event : String ="",
        var dateOfMonthList : ArrayList<ItemDate>? =null): Parcelable{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemDate> = object : Parcelable.Creator<ItemDate> {
            // Each nullable value is preceded by a presence flag.
            override fun createFromParcel(source: Parcel): ItemDate = ItemDate(
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    if (source.readInt() == 0) null else source.readInt(),
                    if (source.readInt() == 0) null else ItemIdiom.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else source.readInt(),
                    if (source.readInt() == 0) null else source.readInt(),
                    if (source.readInt() == 0) null else source.readInt(),
                    if (source.readInt() == 0) null else source.readInt() != 0,
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString()!!,
                    if (source.readInt() == 0) null else source.readInt().let { size ->
                        ArrayList<ItemDate>(size).apply {
                            // Nested days are read with this same creator, so each child may carry
                            // its own list, and the reading stops at children that were written
                            // with a null list.
                            repeat(size) { add(ItemDate.CREATOR.createFromParcel(source)) }
                        }
                    }
            )
            override fun newArray(size: Int): Array<ItemDate?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Four ints always come first, and after that each nullable value costs one int when null, or
     * the flag plus its data otherwise.
     */
    override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
        writeInt(date)
        writeInt(month)
        writeInt(year)
        writeInt(dayOfWeek)
        if (image == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(image)
        }
        if (idiom == null) {
            writeInt(0)
        } else {
            writeInt(1)
            idiom.writeToParcel(dest, flags)
        }
        if (lunarDate == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(lunarDate)
        }
        if (lunarMonth == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(lunarMonth)
        }
        if (lunarYear == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(lunarYear)
        }
        // otherMonth is stored as two ints, the presence flag and then 1 for true or 0 for false,
        // so false is written as 1 followed by 0.
        if (otherMonth == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (otherMonth) 1 else 0)
        }
        if (zodiacType == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(zodiacType)
        }
        // event is non-null here, which the reader relies on when it unwraps the string with !!.
        writeString(event)
        // dateOfMonthList is a var, so it is copied to a local so that the null check can
        // smart-cast it and the size and the loop both use the same list.
        val list = dateOfMonthList
        if (list == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(list.size)
            list.forEach { it.writeToParcel(dest, flags) }
        }
    }
}
