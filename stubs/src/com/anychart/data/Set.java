/*
 * Stand-in for AnyChart-Android's data Set, which no registry serves: the rows of a chart, and mappings that read
 * one pair of fields from them, named in a mapping such as "{ x: 'x', value: 'value2' }".
 */
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Set {
    private List<DataEntry> rows = Collections.emptyList();

    public static Set instantiate() {
        return new Set();
    }

    public void data(List<DataEntry> rows) {
        this.rows = rows;
    }

    public Mapping mapAs(String mapping) {
        return new Mapping(field(mapping, "x"), field(mapping, "value"));
    }

    private static String field(String mapping, String key) {
        Matcher matcher = Pattern.compile("\\b" + key + "\\s*:\\s*'([^']*)'").matcher(mapping);
        return matcher.find() ? matcher.group(1) : key;
    }

    /** The x label and the value of each row, read from the fields the mapping names. */
    public class Mapping {
        private final String xField;
        private final String valueField;

        Mapping(String xField, String valueField) {
            this.xField = xField;
            this.valueField = valueField;
        }

        public int size() {
            return rows.size();
        }

        public String x(int row) {
            Object x = rows.get(row).getValue(xField);
            return x == null ? "" : x.toString();
        }

        public Number value(int row) {
            Object value = rows.get(row).getValue(valueField);
            return value instanceof Number ? (Number) value : null;
        }
    }
}
