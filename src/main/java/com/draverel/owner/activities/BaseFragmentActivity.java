package com.draverel.owner.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments; subclasses set their own content in onCreate.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
