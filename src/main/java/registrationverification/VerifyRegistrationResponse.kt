/*
 * Answer of the registration code check; its token is non-nullable.
 */
package registrationverification

class VerifyRegistrationResponse(val token: String)
