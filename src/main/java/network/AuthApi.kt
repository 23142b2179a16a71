/*
 * Puts the identity calls behind one interface of Single-returning methods, so callers need not
 * know which discovered host serves them. ApiFactory gives the implementation the stored tokens
 * when it creates it, and setTokens hands it new ones. refreshToken takes no refresh token of its
 * own. initialize reports through plain lambdas, and the other calls report through their Singles.
 */
package network

import authorization.AuthorizeRequest
import authorization.AuthorizeUserResponse
import checklogin.CheckLoginRequest
import io.reactivex.Single
import mfa.VerifyMfaRequest
import password.ForgottenPasswordResponse
import registration.RegisterUserResponse
import registration.RegistrationRequest
import registrationverification.VerifyRegistrationResponse
import resetpassword.ResetPasswordRequest
import token.TokenResponse
import verification.VerifyAuthorizationResponse
import verifycode.VerifyCodeRequest

interface AuthApi {
    /**
     * Has the same fields as IdentityApi's password grant, grant uri included.
     */
    fun passwordGrant(
        uri: String,
        deviceId: String,
        clientSecret: String,
        scope: String,
        username: String,
        password: String,
        clientId: String,
        grantType: String
    ): Single<TokenResponse>

    /**
     * Discovers the hosts and picks the one that serves identity requests.
     */
    fun initialize(onSuccess: () -> Unit, onError: (Throwable) -> Unit)

    /**
     * The forgotten-password check; its authority goes into the reset request.
     */
    fun checkUser(request: CheckLoginRequest): Single<ForgottenPasswordResponse>

    fun sessionToken(): String

    fun refreshToken(deviceId: String, clientSecret: String, clientId: String, grantType: String): Single<TokenResponse>

    fun register(request: RegistrationRequest): Single<RegisterUserResponse>

    fun authorize(request: AuthorizeRequest): Single<AuthorizeUserResponse>

    fun resetPassword(request: ResetPasswordRequest): Single<ForgottenPasswordResponse>

    fun verifyCode(request: VerifyCodeRequest): Single<VerifyRegistrationResponse>

    fun verifyMfa(request: VerifyMfaRequest): Single<VerifyAuthorizationResponse>

    fun setTokens(accessToken: String, refreshToken: String)
}
