/*
 * Listeners of the password check, which gets the check's answer, and of the reset, which only
 * reports success or an error.
 */
package account

import failure.AuthError
import password.ForgottenPasswordResponse

interface LoginListener {
    fun onError(error: AuthError)
    fun onSuccess(response: ForgottenPasswordResponse)
}

interface ResetPasswordListener {
    fun onError(error: AuthError)
    fun onSuccess()
}
