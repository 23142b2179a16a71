/*
 * Body of the reset: the login, the code, the check's authority and both passwords.
 */
package resetpassword

class ResetPasswordRequest(
    val login: String,
    val code: String,
    val authority: String,
    val newPassword: String,
    val confirmPassword: String
)
