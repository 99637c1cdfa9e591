/*
 * Describes one font by family, name, style and ascent, all fixed at construction, plus a Typeface
 * field that callers must treat as possibly null.
 */
package lottie.model;

import android.graphics.Typeface;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Font {
  private final String family;
  private final String name;
  private final String style;
  private final float ascent;
  @Nullable private Typeface typeface;

  /**
   * Values are stored as given, without checks.
   */
  public Font(String family, String name, String style, float ascent) {
    this.family = family;
    this.name = name;
    this.style = style;
    this.ascent = ascent;
  }

  public String getFamily() {
    return family;
  }

  public String getName() {
    return name;
  }

  public String getStyle() {
    return style;
  }

  @Nullable
  public Typeface getTypeface() { 
	  return typeface; 
  }
}
