/*
 * Shows the activity_main layout on creation, after BaseActivity's own onCreate setup runs.
 */
package com.brivitia.erpmobile

import android.os.Bundle
import com.brivitia.erpmobile29.R
import brivitia.common.activity.BaseActivity

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
