/*
 * Stand-in for AnyChart-Android's AnyChart factory, which no registry serves: it makes the line chart that the
 * AnyChartView stand-in draws.
 */
package com.anychart;

public final class AnyChart {
    private AnyChart() {
    }

    public static Cartesian line() {
        return new Cartesian();
    }
}
