package androidx.appcompat.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for androidx AppCompatActivity (androidx.appcompat is not served here): an activity with
 * fragment support, on the support library's FragmentActivity that the app already uses.
 */
public class AppCompatActivity extends FragmentActivity {
}
