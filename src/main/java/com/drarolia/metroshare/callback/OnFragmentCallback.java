package com.drarolia.metroshare.callback;

import android.support.v4.app.Fragment;

public interface OnFragmentCallback {
    
    void startFragment(Fragment paramFragment);
    
    void startFragment(Fragment paramFragment, String paramString);

    void finishFragment();

    void finishFragment(int paramInt);
}
