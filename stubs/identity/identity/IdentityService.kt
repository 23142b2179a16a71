// Stand-in for the sign-in service that AuthApiClient talks to, which can't be had here: it serves
// what api.PingApi and api.IdentityApi declare on a loopback port and keeps accounts, codes and
// tokens in memory. A login that is an e-mail address has a second step: a code, which the service
// prints on its console as if it had sent it.
package identity

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.random.Random

class IdentityService(port: Int = 0) {
    private class Answer(val status: Int, val body: Any?)
    private class Pending(val login: String, val code: String)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url = "http://127.0.0.1:${server.address.port}/"

    /** The host list that discovery answers: primary and secondary base URLs. */
    var hosts = listOf(url to "http://localhost:${server.address.port}/")

    private val passwords = mutableMapOf("alice" to "alice-pass", "bob@example.org" to "bob-pass")
    private val pending = mutableMapOf<String, Pending>()
    private val grants = mutableMapOf<String, String>()
    private val refreshTokens = mutableSetOf<String>()
    private val codes = mutableMapOf<String, String>()
    private val delays = mutableMapOf<String, Long>()
    private val raw = mutableMapOf<String, Pair<Int, String>>()

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The last code sent to login. */
    @Synchronized
    fun code(login: String): String? = codes[login]

    /** The next request to path waits millis before it is answered. */
    @Synchronized
    fun delayNext(path: String, millis: Long) {
        delays[path] = millis
    }

    /** The next request to path is answered with status and body as they are. */
    @Synchronized
    fun answerNext(path: String, status: Int, body: String) {
        raw[path] = status to body
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        synchronized(this) { delays.remove(path) }?.let { Thread.sleep(it) }
        val (status, text) = synchronized(this) {
            raw.remove(path) ?: answer(path, body).let { it.status to json.toJson(it.body) }
        }
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Runs under the service's lock, which serve holds. */
    private fun answer(path: String, body: String): Answer {
        @Suppress("UNCHECKED_CAST")
        val request = if (body.startsWith("{")) json.fromJson(body) as Map<String, Any?> else form(body)
        val login = request["login"] as String?
        return when (path) {
            "/api/v1/discovery/hosts" ->
                ok("hosts" to hosts.map { mapOf("primaryUrl" to it.first, "secondaryUrl" to it.second) })
            "/api/v1/admin/AuthServer" -> ok()
            "/api/v1/registration" ->
                if (passwords.containsKey(login)) error(409, "Conflict", "The login is taken")
                else {
                    passwords[login!!] = request["password"] as String
                    signIn(login)
                }
            "/api/v1/authorization" ->
                if (passwords[login] != request["password"]) error(401, "Unauthorized", "Wrong login or password")
                else signIn(login!!)
            "/api/v1/registration/verify", "/api/v1/authorization/verify" ->
                if (!checkCode(request)) error(400, "Bad Request", "Wrong code")
                else ok("token" to grant(login!!))
            "/api/v1/password/check" ->
                if (!passwords.containsKey(login)) error(404, "Unknown login")
                else ok("authority" to sendCode(login!!))
            "/api/v1/password/reset" ->
                if (!checkCode(request)) error(400, "Bad Request", "Wrong code")
                else if (request["newPassword"] != request["confirmPassword"]) {
                    error(400, "Bad Request", "The passwords do not match")
                } else {
                    passwords[login!!] = request["newPassword"] as String
                    ok("authority" to request["authority"])
                }
            "/connect/token" ->
                if (!refreshTokens.remove(request["refresh_token"])) error(400, "invalid_grant", "Unknown refresh token")
                else tokens()
            else ->
                if (grants[path] == null) Answer(404, mapOf("message" to "Not Found", "reason" to "Not Found", "code" to 404))
                else if (grants[path] != request["username"] || passwords[request["username"]] != request["password"]) {
                    error(400, "invalid_grant", "Wrong login or password")
                } else {
                    grants.remove(path)
                    tokens()
                }
        }
    }

    private fun signIn(login: String): Answer =
        if (login.contains("@")) ok("status" to "mfa", "mfaToken" to sendCode(login))
        else ok("status" to "ok", "token" to grant(login))

    private fun sendCode(login: String): String {
        val code = Random.nextInt(100000, 1000000).toString()
        val authority = UUID.randomUUID().toString()
        pending[authority] = Pending(login, code)
        codes[login] = code
        println("identity: code $code sent to $login")
        return authority
    }

    private fun checkCode(request: Map<String, Any?>): Boolean {
        val sent = pending[request["authority"]]
        val ok = sent != null && sent.login == request["login"] && sent.code == request["code"]
        if (ok) pending.remove(request["authority"])
        return ok
    }

    private fun grant(login: String): String {
        val uri = "api/v1/grant/${UUID.randomUUID()}"
        grants["/$uri"] = login
        return uri
    }

    private fun tokens(): Answer {
        val refreshToken = UUID.randomUUID().toString()
        refreshTokens.add(refreshToken)
        return ok("accessToken" to UUID.randomUUID().toString(), "refreshToken" to refreshToken)
    }

    private fun ok(vararg values: Pair<String, Any?>) = Answer(200, mapOf(*values))

    private fun error(status: Int, reason: String, vararg messages: String) = Answer(
        status,
        mapOf("message" to "Error $status", "reason" to reason, "code" to status)
            + if (messages.isEmpty()) emptyMap() else mapOf("errors" to messages.map { mapOf("message" to it) })
    )

    private fun form(body: String): Map<String, Any?> = body.split("&").filter { it.isNotEmpty() }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
}
