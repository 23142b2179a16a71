/*
 * ApiFactory asks only for the token half, FallbackStorage; StorageFactory implements the whole
 * TokenStore, state included.
 */
package tokenstorage

import core.AuthState

/**
 * Keeps the tokens of the last grant.
 */
interface FallbackStorage {
    fun getRefreshToken(): String
    fun saveTokens(accessToken: String, refreshToken: String)
    fun getAccessToken(): String
}

/**
 * Also keeps the auth state: state() is 0 undefined, 1 not authorized, anything else authorized.
 */
interface TokenStore : FallbackStorage {
    fun state(): Int
    fun setState(state: AuthState)
}
