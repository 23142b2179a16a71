/*
 * Auth states are stored as their ordinals, so reordering them misreads saved state.
 */
package core

/**
 * Stored as its ordinal, so UNDEFINED is 0, NOT_AUTHORIZED 1 and the others authorized.
 */
enum class AuthState {
    UNDEFINED,
    NOT_AUTHORIZED,
    AUTHORIZED,
    TOKEN_REFRESHED_SUCCESSFULLY
}
