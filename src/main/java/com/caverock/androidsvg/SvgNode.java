package com.caverock.androidsvg;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Public view of one parsed SVG node. androidsvg keeps its document tree package-private, and the
 * colouring screen walks it: the root's groups, their ids, and each path's outline, transform and
 * fill colour.
 */
public final class SvgNode {
    private final SVG.SvgObject node;

    private SvgNode(SVG.SvgObject node) {
        this.node = node;
    }

    /** The root &lt;svg&gt; element of a parsed document. */
    public static SvgNode root(SVG document) {
        return new SvgNode(document.getRootElement());
    }

    public boolean isGroup() {
        return node instanceof SVG.Group;
    }

    public boolean isPath() {
        return node instanceof SVG.Path;
    }

    /** The id attribute, or null. */
    public String getId() {
        return node instanceof SVG.SvgElementBase ? ((SVG.SvgElementBase) node).id : null;
    }

    /** Child nodes of a container (root or group), in document order; empty for other nodes. */
    public List<SvgNode> getChildren() {
        List<SvgNode> children = new ArrayList<>();
        if (node instanceof SVG.SvgContainer) {
            for (SVG.SvgObject child : ((SVG.SvgContainer) node).getChildren()) {
                children.add(new SvgNode(child));
            }
        }
        return children;
    }

    /** A path's transform attribute, or null. */
    public Matrix getTransform() {
        return node instanceof SVG.GraphicsElement ? ((SVG.GraphicsElement) node).transform : null;
    }

    /** A path's fill as an ARGB colour: the style attribute first, then the fill attribute; 0 when unset or not a colour. */
    public int getFillColour() {
        SVG.SvgElementBase element = (SVG.SvgElementBase) node;
        SVG.SvgPaint fill = null;
        if (element.style != null && element.style.fill != null) fill = element.style.fill;
        else if (element.baseStyle != null) fill = element.baseStyle.fill;
        return fill instanceof SVG.Colour ? ((SVG.Colour) fill).colour : 0;
    }

    /** A path's outline as an android Path (arcs become cubic curves), or null for other nodes. */
    public Path getPath() {
        if (!(node instanceof SVG.Path) || ((SVG.Path) node).d == null) return null;
        PathConverter converter = new PathConverter();
        ((SVG.Path) node).d.enumeratePath(converter);
        return converter.path;
    }

    private static class PathConverter implements SVG.PathInterface {
        final Path path = new Path();
        float lastX, lastY;

        @Override
        public void moveTo(float x, float y) {
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void lineTo(float x, float y) {
            path.lineTo(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            path.cubicTo(x1, y1, x2, y2, x3, y3);
            lastX = x3;
            lastY = y3;
        }

        @Override
        public void quadTo(float x1, float y1, float x2, float y2) {
            path.quadTo(x1, y1, x2, y2);
            lastX = x2;
            lastY = y2;
        }

        /** SVG elliptical arc from (lastX, lastY) to (x, y), by the endpoint-to-centre conversion of the SVG spec (F.6.5). */
        @Override
        public void arcTo(float rx, float ry, float angle, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
            if (lastX == x && lastY == y) return;
            if (rx == 0 || ry == 0) {
                lineTo(x, y);
                return;
            }
            double rX = Math.abs(rx), rY = Math.abs(ry);
            double phi = Math.toRadians(angle % 360.0), cos = Math.cos(phi), sin = Math.sin(phi);
            double dx2 = (lastX - x) / 2.0, dy2 = (lastY - y) / 2.0;
            double x1 = cos * dx2 + sin * dy2, y1 = -sin * dx2 + cos * dy2;
            double lambda = (x1 * x1) / (rX * rX) + (y1 * y1) / (rY * rY);
            if (lambda > 1) {
                rX *= Math.sqrt(lambda);
                rY *= Math.sqrt(lambda);
            }
            double num = rX * rX * rY * rY - rX * rX * y1 * y1 - rY * rY * x1 * x1;
            double coef = Math.sqrt(Math.max(0, num / (rX * rX * y1 * y1 + rY * rY * x1 * x1)));
            if (largeArcFlag == sweepFlag) coef = -coef;
            double cx1 = coef * rX * y1 / rY, cy1 = -coef * rY * x1 / rX;
            double cx = cos * cx1 - sin * cy1 + (lastX + x) / 2.0, cy = sin * cx1 + cos * cy1 + (lastY + y) / 2.0;
            double theta1 = Math.atan2((y1 - cy1) / rY, (x1 - cx1) / rX);
            double dTheta = Math.atan2((-y1 - cy1) / rY, (-x1 - cx1) / rX) - theta1;
            if (sweepFlag && dTheta < 0) dTheta += 2 * Math.PI;
            else if (!sweepFlag && dTheta > 0) dTheta -= 2 * Math.PI;
            // One cubic per quarter turn at most; each approximates a unit-circle arc, then scaled, rotated and moved.
            int segments = (int) Math.ceil(Math.abs(dTheta) / (Math.PI / 2));
            double delta = dTheta / segments, k = 4.0 / 3.0 * Math.tan(delta / 4);
            double t = theta1;
            for (int i = 0; i < segments; i++) {
                double c1 = Math.cos(t), s1 = Math.sin(t), c2 = Math.cos(t + delta), s2 = Math.sin(t + delta);
                double[] p = {c1 - k * s1, s1 + k * c1, c2 + k * s2, s2 - k * c2, c2, s2};
                float[] out = new float[6];
                for (int j = 0; j < 6; j += 2) {
                    double ex = p[j] * rX, ey = p[j + 1] * rY;
                    out[j] = (float) (cos * ex - sin * ey + cx);
                    out[j + 1] = (float) (sin * ex + cos * ey + cy);
                }
                // the last segment ends exactly on (x, y)
                boolean last = i == segments - 1;
                path.cubicTo(out[0], out[1], out[2], out[3], last ? x : out[4], last ? y : out[5]);
                t += delta;
            }
            lastX = x;
            lastY = y;
        }

        @Override
        public void close() {
            path.close();
        }
    }
}
