/*
 * Checks a set of runtime permissions and reports the outcome through callbacks. If start finds
 * every permission held, it calls onGranted at once with the full list. Otherwise it adds a
 * headless RequestFragment synchronously and asks the system only for the missing ones. The
 * fragment's result handler removes the fragment, then calls onGranted with the full list or
 * onDenied with the refused names. The fragment holds a plain reference to the requester, so the
 * callbacks are reached only through that same fragment instance.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request: with(activity).request().permission(...).onGranted(...).onDenied(...).start().
 * Permissions already held go straight to onGranted; the others are asked for through a headless
 * fragment, and onDenied gets the ones refused.
 */
public class PermissionRequester {
    private final Activity activity;
    /**
     * Empty by default. Calling start without permission() finds nothing missing and calls
     * onGranted with an empty list.
     */
    private String[] permissions = new String[0];
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public interface Action<T> {
        void onAction(T data);
    }

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester request() {
        return this;
    }

    public PermissionRequester permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequester onGranted(Action<List<String>> action) {
        this.granted = action;
        return this;
    }

    public PermissionRequester onDenied(Action<List<String>> action) {
        this.denied = action;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (granted != null) granted.onAction(Arrays.asList(permissions));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.requester = this;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "permission_request").commitNow();
        // Request code 1 is not checked in the result handler.
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    /** Receives the system's answer and removes itself. */
    public static class RequestFragment extends Fragment {
        PermissionRequester requester;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) refused.add(names[i]);
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment recreated by the system has no requester. Its answer is dropped after the
            // fragment has removed itself.
            if (requester == null) return;
            if (refused.isEmpty()) {
                if (requester.granted != null) requester.granted.onAction(Arrays.asList(requester.permissions));
            } else if (requester.denied != null) {
                requester.denied.onAction(refused);
            }
        }
    }
}
