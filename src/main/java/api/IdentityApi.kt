/*
 * Declares the identity service's HTTP calls for Retrofit, which builds the implementation. Each
 * call returns a Single that sends its request only when subscribed, then emits the parsed body or
 * an error. Register and authorize answer either a grant uri or an MFA authority. The verify calls
 * trade a code for that uri, and the two token calls yield tokens.
 */
package api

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
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url
import token.TokenResponse
import verification.VerifyAuthorizationResponse
import verifycode.VerifyCodeRequest

/**
 * Bodies go through the converter of the Retrofit that creates this, which is Moshi in
 * RetrofitProvider, and relative paths resolve against its base URL.
 */
interface IdentityApi {
    /**
     * The password grant, sent to the uri that authorize, verifyMfa or verifyCode answered as token.
     */
    @FormUrlEncoded
    @POST
    fun getAccessToken(
        @Url uri: String,
        @Field("device_id") deviceId: String,
        @Field("client_secret") clientSecret: String,
        @Field("scope") scope: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String
    ): Single<TokenResponse>

    /**
     * The refresh grant.
     */
    @FormUrlEncoded
    @POST("connect/token")
    fun getAccessToken(
        @Field("device_id") deviceId: String,
        @Field("refresh_token") refreshToken: String,
        @Field("client_secret") clientSecret: String,
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String
    ): Single<TokenResponse>

    @POST("api/v1/registration")
    fun registerUser(@Body request: RegistrationRequest): Single<RegisterUserResponse>

    @POST("api/v1/registration/verify")
    fun verifyRegistration(@Body request: VerifyCodeRequest): Single<VerifyRegistrationResponse>

    @POST("api/v1/authorization")
    fun authorizeUser(@Body request: AuthorizeRequest): Single<AuthorizeUserResponse>

    @POST("api/v1/authorization/verify")
    fun verifyAuthorization(@Body request: VerifyMfaRequest): Single<VerifyAuthorizationResponse>

    /**
     * The check and the reset answer the same type; the check's authority goes into
     * ResetPasswordRequest together with the code.
     */
    @POST("api/v1/password/check")
    fun verifyForgottenPassword(@Body request: CheckLoginRequest): Single<ForgottenPasswordResponse>

    @POST("api/v1/password/reset")
    fun changeForgottenPassword(@Body request: ResetPasswordRequest): Single<ForgottenPasswordResponse>
}
