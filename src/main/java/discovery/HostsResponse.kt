/*
 * Discovery answer: a list of hosts, each with a primary and a secondary URL.
 */
package discovery

class HostsResponse(val hosts: List<Host>) {
    class Host(val primaryUrl: String, val secondaryUrl: String)
}
