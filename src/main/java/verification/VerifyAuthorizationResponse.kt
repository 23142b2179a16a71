/*
 * Answer of the login code check; its token may be null.
 */
package verification

class VerifyAuthorizationResponse(val token: String?)
