package failure

/**
 * code is the service's code or HTTP status, 105 for a connection error, or null where none
 * applies; description is the text for the user.
 */
class AuthError(val code: Int?, val message: String, val description: String?)
