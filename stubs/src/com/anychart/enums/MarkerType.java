/*
 * Stand-in for AnyChart-Android's MarkerType, which no registry serves: the shape of a point's marker. The callers
 * use circles, which is what the AnyChartView stand-in draws.
 */
package com.anychart.enums;

public enum MarkerType {
    CIRCLE
}
