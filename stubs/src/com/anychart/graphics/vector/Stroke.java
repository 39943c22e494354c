/*
 * Stand-in for AnyChart-Android's Stroke, which no registry serves: a line style. The callers only name the type, to
 * pass no stroke (which leaves a crosshair line undrawn), so it has no members.
 */
package com.anychart.graphics.vector;

public class Stroke {
}
