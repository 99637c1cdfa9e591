/*
 * Holds one curve segment as two control points and an end vertex. The no-argument constructor
 * allocates fresh points, and the other keeps the points it receives. Setters change those points
 * in place, so getters hand out the live objects, and anyone holding them sees later changes.
 */
package lottie.model;

import android.annotation.SuppressLint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@SuppressWarnings("WeakerAccess")
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BezierCurve {
  private final PointF controlPoint1;
  private final PointF controlPoint2;
  private final PointF vertex;


  public BezierCurve() {
    controlPoint1 = new PointF();
    controlPoint2 = new PointF();
    vertex = new PointF();
  }

  public BezierCurve(PointF cp1, PointF cp2, PointF vertex) {
    controlPoint1 = cp1;
    controlPoint2 = cp2;
    this.vertex = vertex;
  }

  public PointF getControlPoint1() {
    return controlPoint1;
  }

  public PointF getControlPoint2() {
    return controlPoint2;
  }

  public PointF getVertex() {
    return vertex;
  }

  public void setControlPoint1(float x, float y) {
    controlPoint1.set(x, y);
  }

  public void setControlPoint2(float x, float y) {
    controlPoint2.set(x, y);
  }

  public void setVertex(float x, float y) {
    vertex.set(x, y);
  }

  /**
   * Prints each coordinate with two decimals, vertex first, using the default locale, so the
   * decimal separator can vary.
   */
  @SuppressLint("DefaultLocale")
  @NonNull @Override public String toString() {
    return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f",
        vertex.x, vertex.y, controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y);
  }
}
