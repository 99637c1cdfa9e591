/*
 * A radio button that shows its text in bold while checked and in normal weight while unchecked.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class TabRadioButton extends AppCompatRadioButton {

    public TabRadioButton(Context context) {
        super(context);
    }

    public TabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // The typeface changes only when the state really flips. super.setChecked is still called
        // every time, so the normal checked handling of the base class runs.
        if(isChecked() != checked){
            if (checked) {
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        super.setChecked(checked);
    }
}
