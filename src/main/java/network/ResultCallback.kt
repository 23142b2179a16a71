/*
 * Callback that gets either a result of type T or a Throwable.
 */
package network

interface ResultCallback<T> {
    fun onResult(result: T)
    fun onError(t: Throwable)
}
