// Stand-in for PhotoView 2.x's listener interface (library not served); the app imports it as photo.OnScaleChangeListener.
package photo;

/** Called by the PhotoView stand-in on a change of the zoom by scaleFactor around the focus point. */
public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
