/*
 * Flattens a discovery response into one host list, adding each entry's primary URL and then its
 * secondary URL, and hands it to the wrapped callback.
 */
package app.auth

import discovery.HostsResponse
import io.reactivex.functions.Consumer
import network.ResultCallback

internal class HostsResponseCallback(
    private val callback: ResultCallback<List<String>>
) : Consumer<HostsResponse> {
    override fun accept(response: HostsResponse) {
        val hosts = mutableListOf<String>()
        for (entry in response.hosts) {
            hosts.add(entry.primaryUrl)
            hosts.add(entry.secondaryUrl)
        }
        callback.onResult(hosts.toList())
    }
}
