/*
 * A grant's token pair; a refresh reports either a new auth state or an error.
 */
package token

import core.AuthState
import failure.AuthError

class TokenResponse(val accessToken: String, val refreshToken: String)

interface RefreshTokenListener {
    fun onError(error: AuthError)
    fun onAuthStateChanged(state: AuthState)
}
