// Stand-in for PhotoView 2.x's listener interface (com.github.chrisbanes:PhotoView, not served).
package com.github.chrisbanes.photoview;

/** Called by the PhotoView stand-in on a change of the zoom by scaleFactor around the focus point. */
public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
