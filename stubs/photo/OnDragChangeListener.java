// Stand-in for PhotoView 2.x's listener interface (library not served); the app imports it as photo.OnDragChangeListener.
package photo;

/** Called by the PhotoView stand-in on a drag (pan) of the image by dx, dy pixels. */
public interface OnDragChangeListener {
    void onDrag(float dx, float dy);
}
