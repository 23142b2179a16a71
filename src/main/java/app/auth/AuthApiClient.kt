/*
 * Connects to an identity service by fetching a host list from discovery hosts tried in order,
 * then pinging every listed host at once and binding identityApi to the one with the lowest
 * measured latency. Because identityApi is only assigned during initialize, initialize must have
 * called back, with success or error, before any other API call. Each request method forwards to
 * identityApi, runs on the io scheduler and delivers on the Android main thread. setTokens
 * replaces both tokens, sessionToken reads the access token and refreshToken sends the refresh
 * token.
 */
package app.auth

import api.IdentityApi
import api.PingApi
import authorization.AuthorizeRequest
import authorization.AuthorizeUserResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import network.AuthApi
import network.ResultCallback
import network.RetrofitProvider
import servers.NoServersException
import password.ForgottenPasswordResponse
import resetpassword.ResetPasswordRequest
import checklogin.CheckLoginRequest
import registration.RegistrationRequest
import registration.RegisterUserResponse
import verifycode.VerifyCodeRequest
import registrationverification.VerifyRegistrationResponse
import token.TokenResponse
import mfa.VerifyMfaRequest
import verification.VerifyAuthorizationResponse

class AuthApiClient(
    private val retrofitProvider: RetrofitProvider,
    private val hosts: List<String>,
    private var refreshToken: String,
    private var accessToken: String,
) : AuthApi {
    /**
     * Assigned on initialize's success path and on each of its error paths; reading it before any
     * of them runs throws UninitializedPropertyAccessException.
     */
    private lateinit var identityApi: IdentityApi

    private fun findFastestHost(hosts: List<String>, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
        val pingClients = hosts.map {
            retrofitProvider.getRetrofit(it).create(PingApi::class.java)
        }

        val latencyMap = hashMapOf<String, Long>()
        // The pings run concurrently, and the first failing ping ends the merge, so pings still
        // pending are dropped. Passing true to observeOn holds that error back until latencies
        // already received are in latencyMap, which PingLatencyCallback fills on the main thread.
        Single.merge(pingClients.map { it.ping() })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread(), true)
            .subscribe(PingLatencyCallback(latencyMap), {
                // Hosts that answered before the failure are still usable
                if (latencyMap.isNotEmpty()) {
                    onSuccess(pickFastestHost(latencyMap))
                } else {
                    onError(it)
                }
            }, {
                // With no hosts to ping, there is no host to pick
                if (latencyMap.isNotEmpty()) {
                    onSuccess(pickFastestHost(latencyMap))
                } else {
                    onError(NoServersException())
                }
            })
    }

    /**
     * Linear minimum search; index 0 is read unguarded, so callers pass only a non-empty map.
     * Strict less-than keeps the earlier key on ties, and that order comes from the map's hashing,
     * not from when pings answered. E.g. latencies 40, 25 and 30 pick the host with 25.
     */
    private fun pickFastestHost(latencyMap: Map<String, Long>): String {
        val sortedHosts = latencyMap.keys.toList()
        var fastestHost = sortedHosts[0]
        var minLatency = latencyMap[fastestHost]
        for (i in 1 until sortedHosts.size) {
            val cur = latencyMap[sortedHosts[i]]!!
            if (cur < minLatency!!) {
                minLatency = cur
                fastestHost = sortedHosts[i]
            }
        }
        return fastestHost
    }

    // Asks each discovery host in turn for the host list until one answers
    private fun tryHostFallback(num: Int, ignoredHosts: List<String>, callback: ResultCallback<List<String>>) {
        // num is the index of the host asked now; callers start at 0, and ignoredHosts must hold
        // at least one host.
        val api = retrofitProvider.getRetrofit(ignoredHosts[num]).create(PingApi::class.java)
        api.getHosts().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(HostsResponseCallback(callback), {
                // Only the last host's error reaches the callback; earlier errors are dropped.
                // E.g. with two hosts, a failure at index 0 retries index 1, and a failure there
                // reports that error.
                if (num == ignoredHosts.size - 1) {
                    callback.onError(it)
                } else {
                    tryHostFallback(num + 1, ignoredHosts, callback)
                }
            })
    }

    /**
     * Like the other identity calls, it returns a Single that sends nothing until subscribed.
     */
    override fun passwordGrant(
        authToken: String,
        deviceId: String,
        clientSecret: String,
        scope: String,
        login: String,
        password: String,
        clientId: String,
        grantType: String
    ) = identityApi.getAccessToken(
        authToken,
        deviceId,
        clientSecret,
        scope,
        login,
        password,
        clientId,
        grantType
    )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    override fun verifyMfa(request: VerifyMfaRequest): Single<VerifyAuthorizationResponse> =
        identityApi.verifyAuthorization(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun checkUser(request: CheckLoginRequest): Single<ForgottenPasswordResponse> =
        identityApi.verifyForgottenPassword(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns the constructor's access token until setTokens replaces it.
     */
    override fun sessionToken(): String = accessToken

    override fun verifyCode(request: VerifyCodeRequest): Single<VerifyRegistrationResponse> =
        identityApi.verifyRegistration(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun register(request: RegistrationRequest): Single<RegisterUserResponse> =
        identityApi.registerUser(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun authorize(request: AuthorizeRequest): Single<AuthorizeUserResponse> =
        identityApi.authorizeUser(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    override fun resetPassword(request: ResetPasswordRequest): Single<ForgottenPasswordResponse> =
        identityApi.changeForgottenPassword(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Later refreshToken and sessionToken calls see these values.
     */
    override fun setTokens(accessToken: String, refreshToken: String) {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
    }

    override fun initialize(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // An empty hosts list falls back to two built-in discovery URLs.
        val discoveryHosts = if (hosts.isNotEmpty()) hosts else listOf(
            "https://primary-gateway.example/identity/",
            "https://backup-gateway.example/identity/"
        )
        tryHostFallback(0, discoveryHosts, object : ResultCallback<List<String>> {
            override fun onResult(result: List<String>) {
                // identityApi is assigned before either callback runs, so requests can follow
                // onSuccess or onError. After a ping failure it points at the first discovered
                // host, or at the first discovery host when discovery returned an empty list.
                findFastestHost(result, {
                    identityApi = retrofitProvider.getRetrofit(it).create(IdentityApi::class.java)
                    onSuccess()
                }, { err ->
                    identityApi = retrofitProvider.getRetrofit(result.firstOrNull() ?: discoveryHosts[0]).create(IdentityApi::class.java)
                    onError(err)
                })
            }

            override fun onError(t: Throwable) {
                // When every discovery host fails, the client is still bound to the first
                // discovery host.
                identityApi =
                    retrofitProvider.getRetrofit(discoveryHosts[0]).create(IdentityApi::class.java)
                onError(t)
            }
        })
    }

    /**
     * Sends the refresh token held at call time, so setTokens must run first for a newer token
     * to be used.
     */
    override fun refreshToken(deviceId: String, clientSecret: String, clientId: String, grantType: String): Single<TokenResponse> =
        identityApi.getAccessToken(deviceId, refreshToken, clientSecret, clientId, grantType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
