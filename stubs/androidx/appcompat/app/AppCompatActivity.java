// Stand-in for androidx.appcompat's AppCompatActivity, the base class of the served Cordova 10 CordovaActivity.
// The app is written on the support library (android.support.v4 fragments); the real AppCompatActivity is built on
// androidx fragments, which that code can't use, so here it is the support library's FragmentActivity.
package androidx.appcompat.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
