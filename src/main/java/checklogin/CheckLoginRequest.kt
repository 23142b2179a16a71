/*
 * JSON body of the forgotten-password check; only the login is sent.
 */
package checklogin

class CheckLoginRequest(val login: String)
