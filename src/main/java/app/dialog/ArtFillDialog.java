/*
 * Builds the My Art action dialog around one saved picture and forwards each button press to a
 * single listener. The constructor loads the thumbnail, shows either share or continue depending
 * on complete, and routes every button to onClick. Every path out of the dialog, whether a button
 * or any other dismissal, reaches listener.onDismiss through the dismiss listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bralazo.color.view.ConfirmDialog;
import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

import app.util.ImageLoadUtil;

/**
 * Actions for a saved picture of My Art: restart, continue (unfinished) or share (finished), and
 * delete. Each action closes the dialog first; onDismiss follows every close.
 */
public class ArtFillDialog extends ConfirmDialog implements View.OnClickListener {
    private final ArtFillDialogListener listener;

    public interface ArtFillDialogListener {
        void onRestart();

        void onShare();

        void onContinue();

        void delete();

        void onDismiss();
    }

    public ArtFillDialog(Context context, boolean complete, String imgPath, ArtFillDialogListener listener) {
        super(context);
        this.listener = listener;
        // Inflated without a parent because setContentView supplies the container.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_art_fill, null);
        setContentView(v);
        ImageLoadUtil.loadPathImage(imgPath, v.findViewById(R.id.image));
        // A finished picture can be shared, an unfinished one continued.
        v.findViewById(R.id.share).setVisibility(complete ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.continue_fill).setVisibility(complete ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.restart).setOnClickListener(this);
        v.findViewById(R.id.share).setOnClickListener(this);
        v.findViewById(R.id.continue_fill).setOnClickListener(this);
        v.findViewById(R.id.delete).setOnClickListener(this);
        v.findViewById(R.id.close).setOnClickListener(this);
        // Fires for every close, including the close button and a back press, so onDismiss is the
        // one place to undo state tied to the dialog being open.
        setOnDismissListener(d -> listener.onDismiss());
    }

    @Override
    public void onClick(View v) {
        // Dismisses before dispatching. The close button matches no branch below, so it only
        // closes the dialog and triggers onDismiss.
        dismiss();
        int id = v.getId();
        if (id == R.id.restart) {
            listener.onRestart();
        } else if (id == R.id.share) {
            listener.onShare();
        } else if (id == R.id.continue_fill) {
            listener.onContinue();
        } else if (id == R.id.delete) {
            listener.delete();
        }
    }
}
