/*
 * Request and listener of the login code step; the authority may be null.
 */
package mfa

import failure.AuthError
import token.TokenResponse

class VerifyMfaRequest(val login: String, val authority: String?, val code: String, val clientId: String, val deviceId: String)

interface MfaListener {
    fun onError(error: AuthError)
    fun onSuccess(response: TokenResponse)
}
