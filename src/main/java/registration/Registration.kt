/*
 * Types of registration: the request, which unlike AuthorizeRequest has no device id, the raw
 * answer, and a listener of tokens, errors or an MFA result with its authority.
 */
package registration

import failure.AuthError
import token.TokenResponse

class RegistrationRequest(val login: String, val password: String, val clientId: String)

/**
 * token is the grant uri; with the MFA status, mfaToken is the authority that verifyCode sends.
 */
class RegisterUserResponse(val status: String?, val mfaToken: String?, val token: String?)

class RegistrationMfaRequired(val status: String?, val authority: String?)

interface RegistrationListener {
    fun onError(error: AuthError)
    fun onMfaRequired(result: RegistrationMfaRequired)
    fun onSuccess(response: TokenResponse)
}
