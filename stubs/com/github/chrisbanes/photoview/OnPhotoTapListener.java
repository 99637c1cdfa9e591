// Stand-in for PhotoView 2.x's listener interface (com.github.chrisbanes:PhotoView, not served).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Called by the PhotoView stand-in on a tap inside the displayed image; x and y are fractions (0..1) of the image. */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
