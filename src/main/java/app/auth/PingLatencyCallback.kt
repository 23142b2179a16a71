package app.auth

import ka.c_2
import ld.x_2
import oc.e0_2

internal class PingLatencyCallback(
    private val latencies: HashMap<String, Long>
) : c_2<x_2<e0_2>> {
    override fun accept(response: x_2<e0_2>) {
        var host = "${response.g().k0().j()}"
        // Key the latency by the base URL, without the ping endpoint path
        host = host.replace("api/v1/admin/AuthServer", "")
        val requestTimeMillis = response.g().l0()
        val responseTimeMillis = response.g().f0()
        // Example: 1150 − 1000 gives 150. A later answer from the same host overwrites its entry.
        val latency = responseTimeMillis - requestTimeMillis
        latencies[host] = latency
    }
}
