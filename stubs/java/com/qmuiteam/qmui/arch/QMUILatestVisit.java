// Stand-in for QMUI arch (com.qmuiteam.qmui.arch), written for this project's callers.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.content.Intent;

public class QMUILatestVisit {
    /** Nothing records visits, so there is never one to return to. */
    public static Intent intentOfLatestVisit(Activity activity) {
        return null;
    }
}
