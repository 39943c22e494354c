/*
 * Stand-in for AnyChart-Android's ValueDataEntry, which no registry serves: a row with an x label in field "x" and a
 * value in field "value".
 */
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        values.put("x", x);
        setValue("value", value);
    }
}
