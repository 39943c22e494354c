/*
 * Stand-in for AnyChart-Android's TooltipPositionMode, which no registry serves: where a tooltip goes. The callers
 * put it at the hovered point, which is where the AnyChartView stand-in shows it.
 */
package com.anychart.enums;

public enum TooltipPositionMode {
    POINT
}
