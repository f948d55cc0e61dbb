/*
 * Keeps one filter listener in a static field that all instances share and that a static setter
 * replaces.
 */
package com.britero.free.fragment;

import com.actionbarsherlock.app.SherlockFragment;

public class FilterFragment extends SherlockFragment {

    /** Receives the filter screen's choices; the screen that shows the filter sets it. */
    public interface OnFilterListener {
    }

    /**
     * Being static, it outlives every fragment instance.
     */
    private static OnFilterListener listener;

    /** Null detaches the previous screen, as IntroFragment does when it is shown. */
    public static void setListener(OnFilterListener filterListener) {
        listener = filterListener;
    }
}
