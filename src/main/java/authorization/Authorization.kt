/*
 * Types of the login call: its request, the service's raw answer, and a listener that receives
 * tokens, an error, or an MFA result with the status and authority that the code step sends.
 */
package authorization

import failure.AuthError
import token.TokenResponse

class AuthorizeRequest(val login: String, val password: String, val clientId: String, val deviceId: String)

/**
 * token is the grant uri; with the MFA status, mfaToken is the authority that verifyMfa sends.
 */
class AuthorizeUserResponse(val status: String?, val mfaToken: String?, val token: String?)

class AuthorizationMfaRequired(val status: String?, val authority: String?)

interface AuthorizationListener {
    fun onError(error: AuthError)
    fun onSuccess(response: TokenResponse)
    fun onMfaRequired(result: AuthorizationMfaRequired)
}
