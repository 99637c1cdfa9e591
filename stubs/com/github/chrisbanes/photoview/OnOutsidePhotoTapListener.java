// Stand-in for PhotoView 2.x's listener interface (com.github.chrisbanes:PhotoView, not served).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Called by the PhotoView stand-in on a tap outside the displayed image; x and y are fractions of the image, outside 0..1. */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView view, float x, float y);
}
