// Stand-in for PhotoView 2.x's listener interface (com.github.chrisbanes:PhotoView, not served).
package com.github.chrisbanes.photoview;

/** Called by the PhotoView stand-in on a drag (pan) of the image by dx, dy pixels. */
public interface OnDragChangeListener {
    void onDrag(float dx, float dy);
}
