/*
 * Answer of the password check and of the reset; the authority may be null.
 */
package password

class ForgottenPasswordResponse(val authority: String?)
