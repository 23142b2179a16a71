/*
 * Holds an error answer of the identity service; only message is declared non-null, and each
 * listed error carries its own message.
 */
package ru.technologika.evrazauthmodule.domain.model.error

/**
 * The error body of the identity service, read by Moshi's reflective adapter, for example
 * {"message": "...", "reason": "Bad Request", "code": 400, "errors": [{"message": "..."}]}.
 */
class ResponseThrowable(
    val message: String,
    val reason: String?,
    val code: Int?,
    val errors: List<Error>?
) {
    class Error(val message: String)
}
