/*
 * Lets a caller ask its host to show a fragment, optionally under a tag, or close fragments,
 * optionally several at once.
 */
package com.drarolia.metroshare.callback;

import android.support.v4.app.Fragment;

public interface OnFragmentCallback {
    
    void startFragment(Fragment fragment);
    
    void startFragment(Fragment fragment, String tag);

    void finishFragment();

    void finishFragment(int count);
}
