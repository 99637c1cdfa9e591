/*
 * Shows the newcomer welcome layout as a themed Dialog; tapping either the welcome text or the
 * close image dismisses it, and setCanceledOnTouchOutside lets a tap outside cancel it too. Views
 * are looked up in onCreate after setContentView, since findViewById has nothing to search before
 * the layout is set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

public class WelcomeDialog extends Dialog {

    private TextView     welcomeText;
    private ImageView    closeButton;
    private Context context;

    public WelcomeDialog(@NonNull Context context, int themeResId) {
        super(context,themeResId);
        this.context = context;
    }

    private void onWelcomeTextClick (View view) {
        // 关闭对话框
        dismiss();
    }

    private void onCloseClick (View view) {
        // 关闭对话框
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_welcome_newer);
        setCanceledOnTouchOutside(true);
        welcomeText = findViewById(R.id.tv_welcome);
        closeButton = findViewById(R.id.close);

        welcomeText.setOnClickListener(this::onWelcomeTextClick);

        closeButton.setOnClickListener(this::onCloseClick);


    }
}
