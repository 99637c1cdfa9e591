/*
 * An abstract base for ValueAnimator update listeners that holds a private update counter.
 */
package com.bralazo.color.view;

import android.animation.ValueAnimator;

public abstract class ValueAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    private int updateCount = 0;


}
