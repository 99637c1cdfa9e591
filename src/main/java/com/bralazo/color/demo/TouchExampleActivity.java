/*
 * Demo screen that builds a TouchExampleView in code, sizes it to fill the window and shows it as
 * the whole content, without any layout file.
 */
package com.bralazo.color.demo;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public class TouchExampleActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TouchExampleView touchExampleView = new TouchExampleView(this);
        touchExampleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(touchExampleView);
    }
}
