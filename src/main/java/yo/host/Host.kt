/*
 * The Application: on creation it records itself for geti() and builds the AppHost that settings
 * and analytics read. The HostModel already exists by then, since it is made at construction.
 */
package yo.host

import android.app.Application
import rs.lib.AppHost
import yo.host.model.HostModel

class Host : Application() {
    val model = HostModel()

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppHost(this)
    }

    companion object {
        private lateinit var instance: Host

        fun geti() = instance
    }
}
