/*
 * Base fragment that inflates a layout and calls the subclass's setup. onAttach keeps the context,
 * and onCreateView then inflates getLayoutId into rootView before calling initViews. Because of
 * that order, a subclass can find its views through rootView and show toasts in initViews.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.ToastUtils;

/**
 * Base of the app's page fragments: inflates the subclass's layout into rootView, keeps the
 * context and hands over to the subclass's view setup. Subclasses name their layout by
 * getLayoutId and set up their views in initViews.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context context;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept from attach so that showToast and initViews have a context before any view exists.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the fragment machinery; the
        // container only supplies layout parameters.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Runs after rootView is assigned, so initViews can call rootView.findViewById.
        initViews();
        return rootView;
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }
}
