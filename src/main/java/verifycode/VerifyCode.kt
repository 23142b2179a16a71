/*
 * Request and listener of the registration code step; the request's fields match those of
 * VerifyMfaRequest.
 */
package verifycode

import failure.AuthError
import token.TokenResponse

class VerifyCodeRequest(val login: String, val authority: String?, val code: String, val clientId: String, val deviceId: String)

interface VerifyCodeListener {
    fun onError(error: AuthError)
    fun onSuccess(response: TokenResponse)
}
