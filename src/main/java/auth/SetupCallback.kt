/*
 * Tells whether client setup finished or failed, and with which error.
 */
package auth

import failure.AuthError

interface SetupCallback {
    fun onSetupFinished()
    fun onSetupFailed(error: AuthError)
}
