/*
 * Binds ApiAlertListener to an activity, which serves as context and supplies its support fragment
 * manager.
 */
package brivitia.common.api

import androidx.appcompat.app.AppCompatActivity

@Suppress("MemberVisibilityCanBePrivate", "unused")
abstract class ApiAlertActivityListener<T> (
    activity: AppCompatActivity,
    tag: String
) : ApiAlertListener<T>(activity, activity.supportFragmentManager, tag)
