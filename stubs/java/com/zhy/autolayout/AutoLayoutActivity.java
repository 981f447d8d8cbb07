/* Stand-in for the autolayout library (not served by any registry): its base screen, an AppCompatActivity. */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
