/*
 * Reads the stream to its end into a byte array and leaves it open.
 */
package yo.skyeraser.utils

import java.io.InputStream

object StreamUtils {
    @JvmStatic
    fun readBytes(input: InputStream) = input.readBytes()
}
