// Stand-in for PhotoView 2.x's listener interface (library not served); the app imports it as photo.OnPhotoTapListener.
package photo;

import android.widget.ImageView;

/** Called by the PhotoView stand-in on a tap inside the displayed image; x and y are fractions (0..1) of the image. */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
