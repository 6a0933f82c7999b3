/*
 * Closes the object if it is not null and swallows IOException; other exceptions still propagate.
 */
package yo.lib.utils

import java.io.Closeable
import java.io.IOException

object IoUtils {
    @JvmStatic
    fun closeSilently(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
