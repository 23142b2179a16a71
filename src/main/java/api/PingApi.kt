/*
 * Discovery lists primary and secondary host URLs, and ping hands back the raw response so that
 * its status can be read.
 */
package api

import discovery.HostsResponse
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

interface PingApi {
    @GET("api/v1/discovery/hosts")
    fun getHosts(): Single<HostsResponse>

    @GET("api/v1/admin/AuthServer")
    fun ping(): Single<Response<ResponseBody>>
}
