/*
 * Wraps one object of androidsvg's parsed tree so that code outside the package can walk it. Root
 * starts at the document's root element, and getChildren wraps each child of a container anew. The
 * type checks, id, transform and fill read the wrapped object's fields directly. getPath reaches a
 * converter the library keeps private by reflection, and caches the constructor and method in
 * static fields shared by every node, so the lookup is paid once and then reused.
 */
package com.caverock.androidsvg;

import android.graphics.Matrix;
import android.graphics.Path;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Public view of one parsed SVG node. androidsvg keeps its document tree package-private, and the
 * colouring screen walks it: the root's groups, their ids, and each path's outline, transform and
 * fill colour.
 */
public final class SvgNode {
    private final SVG.SvgObject node;
    /**
     * androidsvg's private SVGAndroidRenderer.PathConverter, found by getPath. The method is set
     * last and is volatile, so whoever sees it also sees the constructor.
     */
    private static Constructor<?> converterConstructor;
    private static volatile Method converterGetPath;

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
        // The cast throws ClassCastException for a node that is not an element, so only ask this
        // of nodes that pass isPath.
        SVG.SvgElementBase element = (SVG.SvgElementBase) node;
        SVG.SvgPaint fill = null;
        // A fill in style wins, and baseStyle is read only when style has none. Example: no fill
        // in style and a gradient in baseStyle gives 0, because only plain colours are returned.
        if (element.style != null && element.style.fill != null) fill = element.style.fill;
        else if (element.baseStyle != null) fill = element.baseStyle.fill;
        return fill instanceof SVG.Colour ? ((SVG.Colour) fill).colour : 0;
    }

    /**
     * A path's outline as an android Path (arcs become cubic curves), or null for other nodes. It is made by androidsvg's
     * own converter, SVGAndroidRenderer.PathConverter, which the library keeps private.
     */
    public Path getPath() {
        // A path without a d attribute has no outline to convert, so it returns null just like a
        // node that is not a path.
        if (!(node instanceof SVG.Path) || ((SVG.Path) node).d == null) return null;
        try {
            // Looked up on the first path only; a document asks once for each of its paths.
            if (converterGetPath == null) {
                // The nested class is private, so it is found by its binary name rather than by a
                // class literal.
                Class<?> type = Class.forName("com.caverock.androidsvg.SVGAndroidRenderer$PathConverter");
                Constructor<?> constructor = type.getDeclaredConstructor(SVGAndroidRenderer.class, SVG.PathDefinition.class);
                constructor.setAccessible(true);
                Method getPath = type.getDeclaredMethod("getPath");
                getPath.setAccessible(true);
                converterConstructor = constructor;
                // Two threads arriving together may both run the lookup. Each stores equivalent
                // objects, so the race only costs a repeated lookup.
                converterGetPath = getPath;
            }
            // The new renderer with a null canvas serves only as the enclosing instance the inner
            // converter's constructor needs. A fresh converter is built from the path's d data on
            // each call.
            return (Path) converterGetPath.invoke(converterConstructor.newInstance(new SVGAndroidRenderer(null, 96f), ((SVG.Path) node).d));
        } catch (ReflectiveOperationException e) {
            // Every reflective failure becomes an unchecked IllegalStateException, including an
            // exception thrown inside the converter, which arrives wrapped as
            // InvocationTargetException. Callers never see a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
