// Stand-in for QMUI arch (com.qmuiteam.qmui.arch), written for this project's callers.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts QMUIFragments in the getContextViewId() container. Started with intentOf(..), it shows the
 * named fragment there first; a back press goes to the top fragment's onBackPressed().
 */
public abstract class QMUIFragmentActivity extends AppCompatActivity {
    public static final String EXTRA_FIRST_FRAGMENT_CLASS = "qmui_first_fragment_class";
    public static final String EXTRA_FIRST_FRAGMENT_ARGS = "qmui_first_fragment_args";

    protected abstract int getContextViewId();

    public static Intent intentOf(Context context, Class<? extends QMUIFragmentActivity> activityClass,
                                  Class<? extends QMUIFragment> firstFragmentClass) {
        return intentOf(context, activityClass, firstFragmentClass, null);
    }

    public static Intent intentOf(Context context, Class<? extends QMUIFragmentActivity> activityClass,
                                  Class<? extends QMUIFragment> firstFragmentClass, Bundle firstFragmentArgs) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_FIRST_FRAGMENT_CLASS, firstFragmentClass.getName());
        intent.putExtra(EXTRA_FIRST_FRAGMENT_ARGS, firstFragmentArgs);
        return intent;
    }

    /** Opens the intent's first fragment once the subclass has set its content view. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String className = getIntent().getStringExtra(EXTRA_FIRST_FRAGMENT_CLASS);
        if (savedInstanceState == null && className != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), className);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_FIRST_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(getContextViewId(), fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(getContextViewId());
        if (top instanceof QMUIFragment) {
            ((QMUIFragment) top).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }
}
