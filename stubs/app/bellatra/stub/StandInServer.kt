/*
 * Stand-in for the app's REST backend (every path in the Api interfaces of src/main/java/app/bellatra/core/network),
 * which is not to be had here. This file is its HTTP plumbing on the JDK's own server; the
 * backend's rules are in StandInBackend.kt.
 */
package app.bellatra.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** An error answered as `{"message": ...}` with its status. */
class HttpError(val status: Int, message: String) : Exception(message)

class Request(
    val method: String,
    val path: List<String>,
    val authorization: String?,
    val contentType: String?,
    val body: ByteArray,
) {
    fun json(): JsonObject = runCatching {
        Gson().fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
    }.getOrNull() ?: throw HttpError(400, "Тело запроса должно быть JSON-объектом.")

    fun string(name: String): String? = json().get(name)?.takeUnless { it.isJsonNull }?.asString

    fun requireString(name: String): String = string(name) ?: throw HttpError(400, "Поле $name обязательно.")

    fun int(name: String): Int = runCatching { json().get(name).asInt }.getOrNull()
        ?: throw HttpError(400, "Поле $name должно быть числом.")
}

/** A reply: a JSON body (none when null), or raw bytes with their content type. */
class Reply(val status: Int, val body: Any? = null, val bytes: ByteArray? = null, val contentType: String = "application/json")

class StandInServer(private val handler: (Request) -> Reply) {
    private val gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(host: String, port: Int) {
        val executor = Executors.newFixedThreadPool(4).also { executor = it }
        server = HttpServer.create(InetSocketAddress(host, port), 0).apply {
            createContext("/") { exchange -> exchange.use { answer(it) } }
            setExecutor(executor)
            start()
        }
    }

    val port: Int get() = requireNotNull(server).address.port

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val request = Request(
            method = exchange.requestMethod,
            path = exchange.requestURI.path.split('/').filter { it.isNotEmpty() },
            authorization = exchange.requestHeaders.getFirst("Authorization"),
            contentType = exchange.requestHeaders.getFirst("Content-Type"),
            body = exchange.requestBody.readBytes(),
        )
        val reply = try {
            handler(request)
        } catch (error: HttpError) {
            Reply(error.status, mapOf("message" to error.message))
        } catch (error: Exception) {
            Reply(500, mapOf("message" to (error.message ?: "Внутренняя ошибка")))
        }
        val bytes = reply.bytes ?: reply.body?.let { gson.toJson(it).toByteArray(Charsets.UTF_8) }
        exchange.responseHeaders.add("Content-Type", if (reply.bytes != null) reply.contentType else "application/json; charset=utf-8")
        if (bytes == null) {
            exchange.sendResponseHeaders(reply.status, -1)
        } else {
            exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }
}

/** The parts of a multipart/form-data body, by name: (file name, content type, bytes). */
fun multipartParts(contentType: String?, body: ByteArray): Map<String, Triple<String?, String?, ByteArray>> {
    val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
        ?: throw HttpError(400, "Ожидается multipart/form-data.")
    val text = String(body, Charsets.ISO_8859_1)
    return text.split("--$boundary").drop(1).filterNot { it.startsWith("--") }.associate { part ->
        val headers = part.substringBefore("\r\n\r\n").trim()
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.lines().firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim()
        name to Triple(fileName, type, content.toByteArray(Charsets.ISO_8859_1))
    }
}
