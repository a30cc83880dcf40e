// Stand-in for QMUI arch (com.qmuiteam.qmui.arch), written for this project's callers.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * A fragment whose view comes from onCreateView(). startFragment pushes another one full-screen
 * into the host activity's container on the activity's back stack; popBackStack pops it.
 */
public abstract class QMUIFragment extends Fragment {
    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final TransitionConfig SCALE_TRANSITION_CONFIG = new TransitionConfig(
            android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);

    /** The four animations of a push and a pop: enter, exit, pop enter, pop exit. */
    public static class TransitionConfig {
        public final int enter;
        public final int exit;
        public final int popenter;
        public final int popout;

        public TransitionConfig(int enter, int exit, int popenter, int popout) {
            this.enter = enter;
            this.exit = exit;
            this.popenter = popenter;
            this.popout = popout;
        }
    }

    int resultCode;
    Intent resultData;

    protected abstract View onCreateView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView();
    }

    /**
     * Adds the fragment on top, full-screen in the host activity's getContextViewId() container
     * (the content view when the host is not a QMUIFragmentActivity), on the activity's back stack.
     */
    public void startFragment(QMUIFragment fragment) {
        FragmentActivity activity = requireActivity();
        int containerId = activity instanceof QMUIFragmentActivity
                ? ((QMUIFragmentActivity) activity).getContextViewId() : android.R.id.content;
        TransitionConfig config = fragment.onFetchTransitionConfig();
        String name = fragment.getClass().getSimpleName();
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(config.enter, config.exit, config.popenter, config.popout)
                .add(containerId, fragment, name)
                .addToBackStack(name)
                .commit();
    }

    /** Pops the top started fragment; with none left, onLastFragmentFinish() null ends the activity. */
    public void popBackStack() {
        FragmentActivity activity = requireActivity();
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (activity instanceof QMUIFragmentActivity) {
                ((QMUIFragmentActivity) activity).popBackStack();
            } else {
                activity.getSupportFragmentManager().popBackStack();
            }
        } else if (onLastFragmentFinish() == null) {
            activity.finish();
        }
    }

    /** Keeps a result for the fragment below (nothing here reads it back). */
    public void setFragmentResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /** Called by the host activity on a back press while this fragment is on top. */
    protected void onBackPressed() {
        popBackStack();
    }

    public TransitionConfig onFetchTransitionConfig() {
        return SCALE_TRANSITION_CONFIG;
    }

    public Object onLastFragmentFinish() {
        return null;
    }

    protected boolean translucentFull() {
        return false;
    }

    public LifecycleOwner getLazyViewLifecycleOwner() {
        return getViewLifecycleOwner();
    }
}
