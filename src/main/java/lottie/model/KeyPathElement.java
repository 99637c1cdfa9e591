/*
 * Contract for items that resolve a KeyPath at a given depth into an accumulator list, and that
 * accept a value callback, possibly null, for a property.
 */
package lottie.model;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface KeyPathElement {
  void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
      KeyPath currentPartialKeyPath);

  <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback);
}
