/*
 * Runs a single 5000 ms countdown that logs each tick and its finish. restartTimer replaces the
 * current countdown with a new one, and cancelTimer stops it and drops the reference. The enabled
 * flag makes the first restartTimer call log a different finish message than every later call.
 */
package app.loader;

import android.os.CountDownTimer;

import app.util.LogUtil;

public class AdBubbleTimer {

    /**
     * The live countdown, or null before the first restart and after cancelTimer.
     */
    private CountDownTimer timer;

    /**
     * True only until the first restartTimer call. No shown code sets it back to true, so each
     * later call takes the else branch.
     */
    private boolean enabled = true;


    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void restartTimer(){
        if (enabled){
            enabled = false;
            // The total span and the tick interval are both 5000 ms.
            timer = new CountDownTimer(5000L, 5000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtil.info("lucky", "onTick: " + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    LogUtil.info("lucky", "Active Bubble onPictureComplete");
                }
            };
            timer.start();
        }else{
            // Cancel the old countdown before the reference is overwritten. Otherwise it would
            // keep running, and its onFinish would still fire with no way left to stop it.
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(5000L, 5000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtil.info("lucky", "onTick: " + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    LogUtil.info("lucky", "onPictureComplete ");
                }
            };
            timer.start();
        }
    }

    public void setOnADBubbleListener(AdBubbleListener listener) {
    }

    public interface AdBubbleListener {
    }


}
