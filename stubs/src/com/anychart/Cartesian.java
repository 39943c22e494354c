/*
 * Stand-in for AnyChart-Android's Cartesian line chart, which no registry serves: the settings and series that
 * AnyChartView draws (title, padding, legend, axis titles and label padding, crosshair, hover markers, tooltips,
 * draw-in animation).
 */
package com.anychart;

import com.anychart.data.Set;
import com.anychart.enums.Anchor;
import com.anychart.enums.MarkerType;
import com.anychart.enums.TooltipPositionMode;
import com.anychart.graphics.vector.Stroke;

import java.util.ArrayList;
import java.util.List;

public class Cartesian {
    boolean animation;
    double[] padding = {10, 20, 10, 20};
    String title;
    final Crosshair crosshair = new Crosshair();
    final Tooltip tooltip = new Tooltip();
    final Axis xAxis = new Axis();
    final Axis yAxis = new Axis();
    final Legend legend = new Legend();
    final List<Series> series = new ArrayList<>();

    public void animation(boolean enabled) {
        animation = enabled;
    }

    /** In dp, in the order top, right, bottom, left. */
    public void padding(double top, double right, double bottom, double left) {
        padding = new double[]{top, right, bottom, left};
    }

    public Crosshair crosshair() {
        return crosshair;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public void title(String text) {
        title = text;
    }

    /** There is one x axis. */
    public Axis xAxis(int index) {
        return xAxis;
    }

    /** There is one y axis. */
    public Axis yAxis(int index) {
        return yAxis;
    }

    public Legend legend() {
        return legend;
    }

    public Series line(Set.Mapping mapping) {
        Series line = new Series(mapping);
        series.add(line);
        return line;
    }

    public static class Crosshair {
        boolean enabled;
        boolean yLabel;
        boolean yLine = true;

        public Crosshair enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /** Shows the value under the finger on the y axis. */
        public Crosshair yLabel(boolean enabled) {
            yLabel = enabled;
            return this;
        }

        /** Without a stroke the crosshair has no horizontal line. */
        public Crosshair yStroke(Stroke stroke, Number thickness, String dashPattern, String lineJoin, String lineCap) {
            yLine = stroke != null;
            return this;
        }
    }

    public static class Tooltip {
        double offsetX;
        double offsetY;

        /** The tooltip always sits at the hovered point. */
        public Tooltip positionMode(TooltipPositionMode mode) {
            return this;
        }

        /** The tooltip always goes to the right of the point when there is room, else to its left. */
        public Tooltip position(String position) {
            return this;
        }

        /** The tooltip is pinned by its left centre (its right centre when it goes left). */
        public Tooltip anchor(Anchor anchor) {
            return this;
        }

        public Tooltip offsetX(double dp) {
            offsetX = dp;
            return this;
        }

        public Tooltip offsetY(double dp) {
            offsetY = dp;
            return this;
        }
    }

    public static class Axis {
        String title;
        final Labels labels = new Labels();

        public void title(String text) {
            title = text;
        }

        public Labels labels() {
            return labels;
        }
    }

    public static class Labels {
        double[] padding = {2, 0, 2, 0};

        public void padding(double top, double right, double bottom, double left) {
            padding = new double[]{top, right, bottom, left};
        }
    }

    public static class Legend {
        boolean enabled;
        double fontSize = 12;
        double[] padding = {0, 0, 0, 0};

        public void enabled(boolean enabled) {
            this.enabled = enabled;
        }

        /** In sp. */
        public void fontSize(double size) {
            fontSize = size;
        }

        public void padding(double top, double right, double bottom, double left) {
            padding = new double[]{top, right, bottom, left};
        }
    }

    public static class Series {
        final Set.Mapping mapping;
        String name;
        final State hovered = new State();
        final Tooltip tooltip = new Tooltip();

        Series(Set.Mapping mapping) {
            this.mapping = mapping;
        }

        public void name(String name) {
            this.name = name;
        }

        public State hovered() {
            return hovered;
        }

        public Tooltip tooltip() {
            return tooltip;
        }
    }

    /** How a series looks at its hovered point. */
    public static class State {
        final Markers markers = new Markers();

        public Markers markers() {
            return markers;
        }
    }

    public static class Markers {
        boolean enabled;
        double size = 4;

        public Markers enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /** Markers are circles. */
        public Markers type(MarkerType type) {
            return this;
        }

        /** Radius in dp. */
        public Markers size(double dp) {
            size = dp;
            return this;
        }
    }
}
