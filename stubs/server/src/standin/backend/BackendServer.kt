/*
 * Stand-in for the SDK's backend service: a small HTTP server on 127.0.0.1 that does the work of
 * each endpoint from the data file backend-data.json. Tests start it in-process; `main` starts it
 * alone (README).
 */
package standin.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class BackendServer(port: Int = 0) {
    val data = JSONObject(BackendServer::class.java.getResource("/backend-data.json")!!.readText())
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The URL to hand the SDK as JalbevanConfiguration.proxyUrl. */
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    /** Answers every request whose path starts with [path]; an exception answers 500. */
    fun route(path: String, handler: (HttpExchange) -> Unit) {
        http.createContext(path) { exchange ->
            try {
                handler(exchange)
            } catch (e: Exception) {
                exchange.respond(500, e.toString())
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): BackendServer {
        CoreRoutes(this)
        AdvisorRoutes(this, FoodRoutes(this))
        http.executor = Executors.newFixedThreadPool(4)
        http.start()
        return this
    }

    fun stop() = http.stop(0)
}

fun HttpExchange.respond(code: Int, body: ByteArray, type: String = "application/json") {
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.use { it.write(body) }
}

fun HttpExchange.respond(code: Int, body: String, type: String = "application/json") =
    respond(code, body.toByteArray(), type)

fun HttpExchange.bodyBytes(): ByteArray = requestBody.use { it.readBytes() }

fun HttpExchange.bodyText(): String = String(bodyBytes())

/** The query's parameters, decoded. */
fun HttpExchange.query(): Map<String, String> =
    requestURI.rawQuery?.split("&")?.filter { it.contains("=") }?.associate {
        val (k, v) = it.split("=", limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    } ?: emptyMap()

/** The path below [prefix], e.g. "abc" for /food/abc under "/food/". */
fun HttpExchange.pathAfter(prefix: String): String = requestURI.path.removePrefix(prefix).trim('/')

/** The language the SDK sends. */
fun HttpExchange.language(): String = requestHeaders.getFirst("Accept-Language") ?: "en"

fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Backend stand-in listening on ${server.url}")
}
