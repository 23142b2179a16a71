/*
 * Stores each ping's round-trip time in a shared map, keyed by the request URL with the ping path
 * stripped.
 */
package app.auth

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

internal class PingLatencyCallback(
    private val latencies: HashMap<String, Long>
) : Consumer<Response<ResponseBody>> {
    override fun accept(response: Response<ResponseBody>) {
        var host = "${response.raw().request().url()}"
        // Key the latency by the base URL, without the ping endpoint path
        host = host.replace("api/v1/admin/AuthServer", "")
        val requestTimeMillis = response.raw().sentRequestAtMillis()
        val responseTimeMillis = response.raw().receivedResponseAtMillis()
        // E.g. sent at 1000 ms and received at 1042 ms gives a latency of 42.
        val latency = responseTimeMillis - requestTimeMillis
        latencies[host] = latency
    }
}
