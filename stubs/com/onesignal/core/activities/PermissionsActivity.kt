// Stand-in for the push SDK's permission activity: a hands it the permission results.
package com.onesignal.core.activities

import android.app.Activity

class PermissionsActivity : Activity() {
    @JvmField var results: Map<String, Int> = emptyMap()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only stores results; OneSignal's activity forwards them to permission callbacks.
        results = permissions.zip(grantResults.toList()).toMap()
    }

    companion object {
        @JvmStatic
        fun a(activity: PermissionsActivity, permissions: Array<String>, grantResults: IntArray) =
            activity.onRequestPermissionsResult(0, permissions, grantResults)
    }
}
