/*
 * Backs the token store with the private AUTH_STORAGE preferences, keeping the tokens as strings
 * and the auth state as its ordinal. Writes use apply, so reads see them at once and they reach
 * disk later. An unset token reads as the empty default, and an unset state reads as UNDEFINED's
 * 0.
 */
package storagefactory

import android.content.Context
import core.AuthState
import tokenstorage.TokenStore

object StorageFactory {
    fun create(context: Context): TokenStore {
        val preferences = context.getSharedPreferences("AUTH_STORAGE", Context.MODE_PRIVATE)
        return object : TokenStore {
            override fun getRefreshToken(): String = preferences.getString("refresh_token", "")!!

            // Both tokens go in one edit, so they are applied together.
            override fun saveTokens(accessToken: String, refreshToken: String) {
                preferences.edit()
                    .putString("access_token", accessToken)
                    .putString("refresh_token", refreshToken)
                    .apply()
            }

            override fun getAccessToken(): String = preferences.getString("access_token", "")!!

            override fun state(): Int = preferences.getInt("state", AuthState.UNDEFINED.ordinal)

            override fun setState(state: AuthState) {
                preferences.edit().putInt("state", state.ordinal).apply()
            }
        }
    }
}
