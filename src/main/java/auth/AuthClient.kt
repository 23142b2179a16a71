/*
 * Wraps an authentication API for an Android app: each public method sends one request through
 * AuthApi, reports the outcome to a listener and, when a sign-in completes, saves the returned
 * tokens and marks the stored state authorized. Registration, login, code checks and MFA checks
 * end with a password grant whose uri is the token from the first response. Errors pass through
 * handleErrorWithRetry, which reinitializes the API and repeats a step after a socket timeout, and
 * through toErrorResponse, which turns exceptions into AuthError values. Tokens live in
 * fallbackStorage when one is given, otherwise in the StorageFactory store, while the auth state
 * is always kept in the latter.
 */
package auth

import android.content.Context
import servers.NoServersException
import java.io.IOException
import java.net.SocketTimeoutException
import retrofit2.HttpException
import com.squareup.moshi.Moshi
import core.AuthResponseType
import core.AuthState
import core.R
import ru.technologika.evrazauthmodule.domain.model.error.ResponseThrowable
import tokenstorage.FallbackStorage
import tokenstorage.TokenStore
import storagefactory.StorageFactory
import networkfactory.ApiFactory
import network.AuthApi
import failure.AuthError
import account.LoginListener
import account.ResetPasswordListener
import checklogin.CheckLoginRequest
import resetpassword.ResetPasswordRequest
import registration.RegistrationListener
import registration.RegistrationMfaRequired
import registration.RegistrationRequest
import verifycode.VerifyCodeListener
import verifycode.VerifyCodeRequest
import token.RefreshTokenListener
import token.TokenResponse
import authorization.AuthorizationListener
import authorization.AuthorizationMfaRequired
import authorization.AuthorizeRequest
import mfa.MfaListener
import mfa.VerifyMfaRequest

/**
 * The constructor is private, so Builder.build is the only way to create an instance, and it
 * validates every required argument first.
 */
class AuthClient private constructor(
    private val context: Context,
    private val clientId: String,
    private val deviceId: String,
    private val clientSecret: String,
    private val hosts: List<String>,
    private val timeout: Long,
    private val fallbackStorage: FallbackStorage?
) {
    /**
     * Created from the context even when a fallbackStorage is given, because state() and setState
     * are always called on this store.
     */
    private val storage: TokenStore = StorageFactory.create(context)
    /**
     * The API gets the same store that saveTokens writes to, fallbackStorage when non-null and
     * storage otherwise, so tokens are read and written in one place.
     */
    private val api: AuthApi = ApiFactory.create(hosts, timeout, fallbackStorage ?: storage)
    private var authState: AuthState = computeAuthState()

    // Stored state: 0 is undefined, 1 is not authorized, anything else is authorized
    private fun computeAuthState(): AuthState =
        when(storage.state()) {
            0 -> AuthState.UNDEFINED
            1 -> AuthState.NOT_AUTHORIZED
            else -> AuthState.AUTHORIZED
        }

    /**
     * The branches are tested in order, so any IOException, a SocketTimeoutException included,
     * becomes code 105 with the connection-error text; NoServersException and other throwables
     * carry a null code.
     */
    private fun toErrorResponse(e: Throwable): AuthError = when {
        e is IOException -> AuthError(105, "", context.resources.getString(R.string.internet_connection_error))
        e is HttpException -> {
            val errorObj = parseResponseError(e)
            // Each item's message is followed by ". ", so messages "A" and "B" give "A. B. " with
            // the trailing separator kept.
            if (!errorObj.errors.isNullOrEmpty()) {
                val msgBuilder = StringBuilder()
                for (error in errorObj.errors!!) {
                    msgBuilder.append(error.message)
                    msgBuilder.append(". ")
                }
                AuthError(errorObj.code, "", msgBuilder.toString())
            } else {
                // With no item list, the reason from the parsed body is used, or the HTTP status
                // text when parsing fell back.
                AuthError(errorObj.code, "", errorObj.reason)
            }
        }
        e is NoServersException -> AuthError(null, "", context.resources.getString(R.string.no_servers_found_error))
        else ->  AuthError(null, "",  e.message ?: "")
    }

    /**
     * Posts a password grant with a fixed scope and grant type. Errors are handed over raw, not as
     * AuthError, so the caller can still tell a timeout apart and retry.
     */
    private fun requestPasswordGrant(
        uri: String,
        login: String,
        password: String,
        clientId: String,
        onSuccess: (TokenResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        api.passwordGrant(
            uri = uri,
            deviceId = deviceId,
            clientSecret = clientSecret,
            scope = "openid auth.read offline_access",
            username = login,
            password = password,
            clientId = clientId,
            grantType = "password"
        )
        .subscribe(
            { response ->
                saveTokens(response)
                // saveTokens runs before onSuccess, so by the time callers mark the state
                // AUTHORIZED the tokens are already in the API and the store.
                onSuccess.invoke(response)
            },
            { error ->
                onError.invoke(error)
            }
        )
    }

    // A timeout goes through initialize before the retry; other errors are reported directly
    private fun handleErrorWithRetry(e: Throwable, retry: () -> Unit, onError: (AuthError) -> Unit) {
        // Only a SocketTimeoutException leads to a retry. The retry calls the step that the caller
        // gives again, so each new timeout goes through this path again. No counter is kept.
        when (e) {
            is SocketTimeoutException -> {
                // A failure of initialize itself is mapped and reported; it is not retried.
                api.initialize(
                    { retry.invoke() },
                    { retryError -> onError.invoke(toErrorResponse(retryError)) }
                )
            }
            else -> onError.invoke(toErrorResponse(e))
        }
    }

    /**
     * Builds an error object from the HTTP error body. If there is no body, or parsing throws, the
     * object is built from the exception's own status code and text instead.
     */
    private fun parseResponseError(httpException: HttpException): ResponseThrowable {
        // ResponseBody.string() consumes the body, so it is read once here and the same text is
        // parsed.
        val errorBody = httpException.response()?.errorBody()?.string()
        return if (errorBody != null) {
            try {
                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(ResponseThrowable::class.java)
                // A body of "null" makes fromJson return null, and the !! throws inside the try,
                // so that case also falls back. A body that is not JSON takes the same path.
                jsonAdapter.fromJson(errorBody)!!
            } catch (e: Exception) {
                fallbackResponseError(httpException, "")
            }
        } else {
            fallbackResponseError(httpException, "")
        }
    }

    /**
     * The items list is left empty, which sends toErrorResponse to its reason branch; errorMessage
     * is only used when message() is null.
     */
    private fun fallbackResponseError(
        httpException: HttpException,
        errorMessage: String
    ) = ResponseThrowable(
        message = httpException.message ?: "",
        reason = httpException.message() ?: errorMessage,
        code = httpException.code(),
        errors = ArrayList()
    )

    /**
     * Puts the tokens into the API and persists them in the store chosen at construction. It does
     * not change the auth state; callers set AUTHORIZED themselves.
     */
    private fun saveTokens(response: TokenResponse) {
        api.setTokens(response.accessToken, response.refreshToken)
        (fallbackStorage ?: storage).saveTokens(response.accessToken, response.refreshToken)
    }

    /**
     * The response goes to the listener unchanged; a timeout repeats the whole check.
     */
    fun checkLogin(login: String, listener: LoginListener) {
        api.checkUser(CheckLoginRequest(login = login))
            .subscribe({
                listener.onSuccess(it)
            }, {
                handleErrorWithRetry(
                    it,
                    retry = { checkLogin(login, listener) },
                    onError = { authError -> listener.onError(authError) }
                )
            })
    }

    /**
     * Returns whatever the API currently holds, with no request and no state check.
     */
    fun getSessionToken(): String {
        return api.sessionToken()
    }

    /**
     * On success the new tokens are saved and the listener is told the refresh worked; the stored
     * state is not rewritten here.
     */
    fun refreshToken(listener: RefreshTokenListener) {
        api.refreshToken(
            deviceId = deviceId,
            clientSecret = clientSecret,
            clientId = clientId,
            grantType = "refresh_token"
        )
        .subscribe({
            saveTokens(it)
            listener.onAuthStateChanged(AuthState.TOKEN_REFRESHED_SUCCESSFULLY)
        }, {
            // A 400 on refresh is taken to mean the stored refresh token was rejected. The stored
            // state and the listener get NOT_AUTHORIZED instead of an error, and there is no retry.
            if (it is HttpException && it.code() == 400) {
                // This is the only place in the class that stores NOT_AUTHORIZED.
                storage.setState(AuthState.NOT_AUTHORIZED)
                listener.onAuthStateChanged(AuthState.NOT_AUTHORIZED)
            } else {
                handleErrorWithRetry(
                    it,
                    retry = { refreshToken(listener) },
                    onError = { authError -> listener.onError(authError) }
                )
            }
        })
    }

    /**
     * Creates an account, then finishes with a password grant unless the server asks for MFA.
     */
    fun register(login: String, password: String, listener: RegistrationListener) {
        api.register(RegistrationRequest(login, password, clientId))
            .subscribe({
                // An MFA status ends the call with the mfa token; no tokens are saved and the
                // stored state is unchanged.
                if (it.status == AuthResponseType.MFA.value) {
                    listener.onMfaRequired(RegistrationMfaRequired(it.status, it.mfaToken))
                    return@subscribe
                }
                // The token from the first response is used as the grant uri. If it is null, the
                // !! throws inside the success handler. A timeout sends only the token request
                // again, as the account exists by now.
                fun requestTokens(): Unit = requestPasswordGrant(
                    uri = it.token!!,
                    login = login,
                    password = password,
                    clientId = clientId,
                    onSuccess = { response ->
                        storage.setState(AuthState.AUTHORIZED)
                        listener.onSuccess(response)
                    },
                    onError = { error ->
                        handleErrorWithRetry(
                            error,
                            retry = { requestTokens() },
                            onError = { authError -> listener.onError(authError) }
                        )
                    }
                )
                requestTokens()
            }, {
                handleErrorWithRetry(
                    it,
                    retry = { register(login, password, listener) },
                    onError = { authError -> listener.onError(authError) }
                )
            })
    }

    /**
     * Unlike register and verifyCode, a timeout during the password grant repeats the whole call,
     * the authorize request included.
     */
    fun login(login: String, password: String, listener: AuthorizationListener) {
        api.authorize(AuthorizeRequest(login,password, clientId, deviceId))
            .subscribe({
                // An MFA status stops here; no tokens are saved and the stored state is not
                // touched.
                if (AuthResponseType.MFA.value == it.status) {
                    listener.onMfaRequired(AuthorizationMfaRequired(it.status, it.mfaToken))
                    return@subscribe
                }
                // A null token makes the !! throw inside the success handler, so it never reaches
                // the listener as an AuthError.
                requestPasswordGrant(
                    uri = it.token!!,
                    login = login,
                    password = password,
                    clientId = clientId,
                    onSuccess = { response ->
                        storage.setState(AuthState.AUTHORIZED)
                        listener.onSuccess(response)
                    },
                    onError = { error ->
                        handleErrorWithRetry(
                            error,
                            retry = { login(login, password, listener) },
                            onError = { authError -> listener.onError(authError) }
                        )
                    }
                )
            }, {
                handleErrorWithRetry(
                    it,
                    retry = { login(login, password, listener) },
                    onError = { authError -> listener.onError(authError) }
                )
            })
    }

    /**
     * Only initializes the API. Failures are mapped to AuthError and reported with no timeout
     * retry.
     */
    fun setup(authClientStateListener: SetupCallback) {
        api.initialize({
            authClientStateListener.onSetupFinished()
        }, {
            authClientStateListener.onSetupFailed(toErrorResponse(it))
        })
    }

    /**
     * On success only the listener is called; no tokens are saved and the stored state is not
     * changed. A timeout sends the same request again.
     */
    fun resetPassword(login: String, code: String, authority: String, newPassword: String, confirmPassword: String, listener: ResetPasswordListener) {
        api.resetPassword(ResetPasswordRequest(login, code, authority, newPassword, confirmPassword))
            .subscribe({
                listener.onSuccess()
            }, {
                handleErrorWithRetry(
                    it,
                    retry = { resetPassword(login, code, authority, newPassword, confirmPassword, listener) },
                    onError = { authError -> listener.onError(authError) }
                )
            })
    }

    /**
     * There is no MFA check here: every success response goes straight to the password grant.
     */
    fun verifyCode(login: String, password: String, admin: String?, code: String, listener: VerifyCodeListener) {
        api.verifyCode(VerifyCodeRequest(login, admin, code, clientId, deviceId))
            .subscribe({
                // A timeout sends only the token request again, as the code is spent by now
                fun requestTokens(): Unit = requestPasswordGrant(
                    uri = it.token,
                    login = login,
                    password = password,
                    clientId = clientId,
                    onSuccess = { response ->
                        storage.setState(AuthState.AUTHORIZED)
                        listener.onSuccess(response)
                    },
                    onError = { error ->
                        handleErrorWithRetry(
                            error,
                            retry = { requestTokens() },
                            onError = { authError -> listener.onError(authError) }
                        )
                    }
                )
                requestTokens()
            }, {
                handleErrorWithRetry(
                    it,
                    retry = { verifyCode(login, password, admin, code, listener) },
                    onError = { authError -> listener.onError(authError) }
                )
            })
    }

    /**
     * A timeout during the password grant repeats the whole call, so the MFA code is sent again
     * along with the grant.
     */
    fun verifyMfa(login: String, password: String, admin: String?, code: String, listener: MfaListener) {
        api.verifyMfa(VerifyMfaRequest(login, admin, code, clientId, deviceId))
            .subscribe({
                requestPasswordGrant(
                    uri = it.token!!,
                    login = login,
                    password = password,
                    clientId = clientId,
                    onSuccess = { response ->
                        storage.setState(AuthState.AUTHORIZED)
                        listener.onSuccess(response)
                    },
                    onError = { error ->
                        handleErrorWithRetry(
                            error,
                            retry = { verifyMfa(login, password, admin, code, listener) },
                            onError = { authError -> listener.onError(authError) }
                        )
                    }
                )
            }, {
                handleErrorWithRetry(
                    it,
                    retry = { verifyMfa(login, password, admin, code, listener) },
                    onError = { authError -> listener.onError(authError) }
                )
            })
    }

    /**
     * Collects the constructor arguments. Setters reject empty strings at once, while build
     * rejects required values that were never set.
     */
    class Builder {
        private var ctx: Context? = null
        private var clientId: String? = null
        private var deviceId: String? = null
        private var clientSecret: String? = null
        private var hosts: List<String>? = null
        /**
         * Used when setTimeout is never called; it is passed unchanged to ApiFactory.
         */
        private var timeout: Long = 10L
        private var fallbackStorage: FallbackStorage? = null

        fun setContext(context: Context): Builder {
            this.ctx = context
            return this
        }

        fun setClientId(client: String): Builder {
            // check throws IllegalStateException, so an empty value fails at this call and not
            // later in build.
            check(client.isNotEmpty()) { "client не должен быть пустым" }
            this.clientId = client
            return this
        }

        fun setDeviceId(deviceId: String): Builder {
            check(deviceId.isNotEmpty()) { "deviceId не должен быть пустым" }
            this.deviceId = deviceId
            return this
        }

        fun setClientSecret(secret: String): Builder {
            check(secret.isNotEmpty()) { "secret не должен быть пустым" }
            this.clientSecret = secret
            return this
        }

        /**
         * The list is neither copied nor checked, so an empty list is accepted here.
         */
        fun setHosts(urls: List<String>): Builder {
            this.hosts = urls
            return this
        }

        /**
         * Any value is accepted, zero and negative numbers included.
         */
        fun setTimeout(timeout: Long): Builder {
            this.timeout = timeout
            return this
        }

        fun setFallbackStorage(fallbackStorage: FallbackStorage?) {
            this.fallbackStorage = fallbackStorage
        }
        
        /**
         * The checks run in argument order, so the first missing value among context, client,
         * device, secret and hosts is the one named in the IllegalStateException. Building creates
         * the store and the API right away.
         */
        fun build(): AuthClient {
            return AuthClient(
                context = checkNotNull(ctx) { "context должен быть инициализирован" },
                clientId = checkNotNull(clientId) { "client должен быть инициализирован" },
                deviceId = checkNotNull(deviceId) { "deviceId должен быть инициализирован" },
                clientSecret = checkNotNull(clientSecret) { "secret должен быть инициализирован" },
                hosts = checkNotNull(hosts) { "serverUrls должен быть инициализирован" },
                timeout = timeout,
                fallbackStorage = fallbackStorage
            )
        }
    }
}
