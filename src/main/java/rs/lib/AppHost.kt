/*
 * Keeps the last AppHost built, with its Context and a FirebaseAnalytics made from it, for static
 * access; reading it before one is built throws.
 */
package rs.lib

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

class AppHost(val context: Context) {
    @JvmField
    val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    init {
        instance = this
    }

    companion object {
        private lateinit var instance: AppHost

        @JvmStatic
        fun getInstance() = instance
    }
}
