/*
 * An exception with no message or cause, so its type alone marks the case.
 */
package servers

class NoServersException : Exception()
