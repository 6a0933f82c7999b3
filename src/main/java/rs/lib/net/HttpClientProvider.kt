/*
 * One shared OkHttpClient whose interceptor reports each call's URL to DownloadMonitor, then sends
 * the request unchanged.
 */
package rs.lib.net

import okhttp3.OkHttpClient

object HttpClientProvider {
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        DownloadMonitor.instance.onDownload(chain.request().url.toString())
        chain.proceed(chain.request())
    }.build()

    @JvmStatic
    fun getClient() = client
}
