package app.auth

import api.IdentityApi
import api.PingApi
import authorization.AuthorizeUserRequest
import authorization.AuthorizeUserResponse
import ga.b_2
import ha.j_2
import network.ResultCallback
import network.RetrofitProvider
import password.ForgottenPasswordResponse
import passwordchange.ChangeForgottenPasswordRequest
import passwordverification.VerifyForgottenPasswordRequest
import registration.RegisterUserRequest
import registration.RegisterUserResponse
import registrationverification.VerifyRegistrationRequest
import registrationverification.VerifyRegistrationResponse
import token.TokenResponse
import verification.VerifyAuthorizationRequest
import verification.VerifyAuthorizationResponse
import ya.a_2

class AuthApiClient(
    private val retrofitProvider: RetrofitProvider,
    private val hosts: List<String>,
    private var refreshToken: String,
    private var accessToken: String,
) : AuthApi {
    private lateinit var identityApi: IdentityApi

    private fun findFastestHost(hosts: List<String>, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
        val pingClients = hosts.map {
            retrofitProvider.getRetrofit(it).create(PingApi::class.java)
        }

        // PingLatencyCallback fills this for each answering host, and both completion paths read
        // it.
        val latencyMap = hashMapOf<String, Long>()
        j_2.b(pingClients.map { it.ping() })
            .n(a_2.a())
            .e(b_2.c(), true)
            .k(PingLatencyCallback(latencyMap), {
                // Hosts that answered before the failure are still usable
                if (latencyMap.isNotEmpty()) {
                    onSuccess(pickFastestHost(latencyMap))
                } else {
                    onError(it)
                }
            }, {
                onSuccess(pickFastestHost(latencyMap))
            })
    }

    /**
     * Expects a non-empty map, because an empty one throws at the first index. On a tie the host
     * met first stays, since only a strictly lower latency replaces it. Example: {a=120, b=80}
     * picks b.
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
        val api = retrofitProvider.getRetrofit(ignoredHosts[num]).create(PingApi::class.java)
        api.getHosts().f(a_2.a()).c(b_2.c())
            .d(HostsResponseCallback(callback), {
                if (num == ignoredHosts.size - 1) {
                    callback.onError(it)
                } else {
                    tryHostFallback(num + 1, ignoredHosts, callback)
                }
            })
    }

    override fun getAccessToken(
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
        .f(a_2.a())
        .c(b_2.c())

    override fun verifyAuthorization(request: VerifyAuthorizationRequest): j_2<VerifyAuthorizationResponse> =
        identityApi.verifyAuthorization(request)
            .f(a_2.a())
            .c(b_2.c())

    override fun verifyForgottenPassword(request: VerifyForgottenPasswordRequest): j_2<ForgottenPasswordResponse> =
        identityApi.verifyForgottenPassword(request)
            .f(a_2.a())
            .c(b_2.c())

    override fun getStoredAccessToken(): String = accessToken

    override fun verifyRegistration(request: VerifyRegistrationRequest): j_2<VerifyRegistrationResponse> =
        identityApi.verifyRegistration(request)
            .f(a_2.a())
            .c(b_2.c())

    override fun registerUser(request: RegisterUserRequest): j_2<RegisterUserResponse> =
        identityApi.registerUser(request)
            .f(a_2.a())
            .c(b_2.c())

    override fun authorizeUser(request: AuthorizeUserRequest): j_2<AuthorizeUserResponse> =
        identityApi.authorizeUser(request)
            .f(a_2.a())
            .c(b_2.c())

    override fun changeForgottenPassword(request: ChangeForgottenPasswordRequest): j_2<ForgottenPasswordResponse> =
        identityApi.changeForgottenPassword(request)
            .f(a_2.a())
            .c(b_2.c())

    /**
     * Later refreshAccessToken and getStoredAccessToken calls see these values.
     */
    override fun updateTokens(accessToken: String, refreshToken: String) {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
    }

    /**
     * Every path assigns identityApi before calling onSuccess or onError, so the request methods
     * work after either outcome. Calling them before that throws, as identityApi is lateinit.
     */
    override fun initialize(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // An empty hosts list falls back to the two built-in gateways.
        val discoveryHosts = if (hosts.isNotEmpty()) hosts else listOf(
            "https://primary-gateway.example/identity/",
            "https://backup-gateway.example/identity/"
        )
        tryHostFallback(0, discoveryHosts, object : ResultCallback<List<String>> {
            override fun onResult(result: List<String>) {
                findFastestHost(result, {
                    identityApi = retrofitProvider.getRetrofit(it).create(IdentityApi::class.java)
                    onSuccess()
                }, { err ->
                    identityApi = retrofitProvider.getRetrofit(result[0]).create(IdentityApi::class.java)
                    onError(err)
                })
            }

            override fun onError(t: Throwable) {
                // Discovery failed on every host, so the first discovery host serves identity
                // requests.
                identityApi =
                    retrofitProvider.getRetrofit(discoveryHosts[0]).create(IdentityApi::class.java)
                onError(t)
            }
        })
    }

    /**
     * Sends the refresh token held at call time, so updateTokens must run first for a newer token
     * to be used.
     */
    override fun refreshAccessToken(deviceId: String, clientSecret: String, clientId: String, grantType: String): j_2<TokenResponse> =
        identityApi.getAccessToken(deviceId, refreshToken, clientSecret, clientId, grantType)
            .f(a_2.a())
            .c(b_2.c())
}
