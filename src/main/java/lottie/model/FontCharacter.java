/*
 * Describes one glyph of a font: its shapes, character, size, width, style and family.
 */
package lottie.model;

import androidx.annotation.RestrictTo;

import com.airbnb.lottie.model.content.ShapeGroup;

import java.util.List;

@SuppressWarnings("WeakerAccess")
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FontCharacter {
  private final List<ShapeGroup> shapes;
  private final char character;
  private final double size;
  private final double width;
  private final String style;
  private final String fontFamily;

  public FontCharacter(List<ShapeGroup> shapes, char character, double size, double width, String style, String fontFamily) {
    this.shapes = shapes;
    this.character = character;
    this.size = size;
    this.width = width;
    this.style = style;
    this.fontFamily = fontFamily;
  }

  public List<ShapeGroup> getShapes() {
	  return shapes; 
  }

  public double getWidth() {
	  return width; 
  }

  @Override public int hashCode() {
    return hashFor(character, fontFamily, style);
  }

  /**
   * Combines character, family and style with the usual multiply-by-31 scheme, so callers can
   * build the same key without an instance; 'A' starts the result at 65. A null family or style
   * throws NullPointerException. Size, width and shapes do not affect the hash.
   */
  public static int hashFor(char character, String fontFamily, String style) {
    int result = 0;
    result = character;
    result = 31 * result + fontFamily.hashCode();
    result = 31 * result + style.hashCode();
    return result;
  }
}
