package app.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type GlideManager stores (Glide's generated options type for this app).
 */
public final class GlideOptions extends RequestOptions {
}
