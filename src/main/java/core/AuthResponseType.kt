/*
 * Gives each known response status a constant; MFA is the only one.
 */
package core

/**
 * The status that a register or authorize response carries; MFA asks for a code before tokens.
 */
enum class AuthResponseType(val value: String) {
    MFA("mfa")
}
