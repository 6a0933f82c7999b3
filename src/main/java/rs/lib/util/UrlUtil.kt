/*
 * First value of a query parameter, or null for a URL that doesn't parse or a name that is absent.
 */
package rs.lib.util

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UrlUtil {
    @JvmStatic
    fun getParameter(url: String, name: String) = url.toHttpUrlOrNull()?.queryParameter(name)
}
