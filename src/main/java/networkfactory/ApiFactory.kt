/*
 * Builds the AuthApi client with a fresh Retrofit provider and the stored tokens, passing the
 * refresh token before the access token.
 */
package networkfactory

import app.auth.AuthApiClient
import network.AuthApi
import network.RetrofitProvider
import tokenstorage.FallbackStorage

object ApiFactory {
    fun create(hosts: List<String>, timeout: Long, storage: FallbackStorage): AuthApi =
        AuthApiClient(RetrofitProvider(timeout), hosts, storage.getRefreshToken(), storage.getAccessToken())
}
