/*
 * Stand-in for AnyChart-Android's Anchor, which no registry serves: the point of a tooltip placed on its target. The
 * callers use the left centre, which is where the AnyChartView stand-in pins a tooltip.
 */
package com.anychart.enums;

public enum Anchor {
    LEFT_CENTER
}
