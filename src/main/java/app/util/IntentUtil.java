/*
 * Builds and starts the intents that leave the app: store page, share text, mail and web links.
 * Each one uses the app's package name or app_name string. Only rateApp handles a missing handler
 * app; the other starts pass ActivityNotFoundException on to the caller.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mintgames.coloring.magic.paint.art.puzzlegame.R;

/**
 * Outgoing intents of the settings and subscription screens: store page, app share, support mail
 * and web links.
 */
public class IntentUtil {
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens this app's store page in the Play Store app, or in the browser when no store app is
     * installed.
     */
    public static void rateApp(Context context) {
        String pkg = context.getPackageName();
        try {
            // The market scheme opens the store app directly when one is installed.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // Falls back to the web address of the same store page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_URL + pkg)));
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, PLAY_URL + context.getPackageName());
        // The chooser lets the user pick a share target each time instead of using a saved
        // default.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void sendEmail(Activity activity, String email) {
        // SENDTO with a mailto address offers only mail apps and fills in the recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
