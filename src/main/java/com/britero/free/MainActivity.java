/*
 * Shows an IntroFragment as the whole content view of the app's only screen.
 */
package com.britero.free;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.britero.free.fragment.IntroFragment;

public class MainActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new IntroFragment())
                    .commit();
        }
    }
}
