/*
 * Mutable, publicly readable text style record. The constructor just delegates to setValues, so
 * one instance can be refilled with new values instead of being reallocated. The empty constructor
 * leaves text and fontName null, so hashCode throws until setValues runs.
 */
package lottie.model;

import androidx.annotation.ColorInt;
import androidx.annotation.RestrictTo;

@SuppressWarnings("WeakerAccess")
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TextDocument {
  public enum Justification {
    LEFT_ALIGN,
    RIGHT_ALIGN,
    CENTER
  }

  public String text;
  public String fontName;
  public float size;
  public Justification justification;
  public int tracking;
  public float lineHeight;
  public float baselineShift;
  @ColorInt public int fillColor;
  @ColorInt public int strokeColor;
  public float strokeWidth;
  public boolean strokeOverFill;

  public TextDocument(String text, String fontName, float size, Justification justification, int tracking, float lineHeight, float baselineShift, @ColorInt int fillColor, @ColorInt int strokeColor, float strokeWidth, boolean strokeOverFill) {
    setValues(text, fontName, size, justification, tracking, lineHeight, baselineShift, fillColor, strokeColor, strokeWidth, strokeOverFill);
  }

  public void setValues(String text, String fontName, float size, Justification justification, int tracking, float lineHeight, float baselineShift, @ColorInt int fillColor, @ColorInt int strokeColor, float strokeWidth, boolean strokeOverFill) {
    this.text = text;
    this.fontName = fontName;
    this.size = size;
    this.justification = justification;
    this.tracking = tracking;
    this.lineHeight = lineHeight;
    this.baselineShift = baselineShift;
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
    this.strokeOverFill = strokeOverFill;
  }

  /**
   * Mixes text, font name, size, justification, tracking, line height and fill color; baseline
   * shift and the stroke settings do not affect it. Size is added as a float and truncated, so
   * with a result of 0 a size of 12.7 contributes 12. Line height contributes its raw float bits.
   */
  @Override
  public int hashCode() {
    int result = text.hashCode();
    result = 31 * result + fontName.hashCode();
    result = (int) (31 * result + size);
    result = 31 * result + justification.ordinal();
    result = 31 * result + tracking;
    long temp = Float.floatToRawIntBits(lineHeight);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + fillColor;
    return result;
  }

  public TextDocument() {}
}
