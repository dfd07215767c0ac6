package standin.backend

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/** The licence, the model metadata and the model files. */
class CoreRoutes(server: BackendServer) {
    init {
        // The licence server's stand-in refuses every key.
        server.route("/license") { it.bodyBytes(); it.respond(403, JSONObject().put("error", "licence refused").toString()) }

        val models = server.data.getJSONObject("models")
        server.route("/metadata") { exchange ->
            val names = models.keys().asSequence().sorted().toList()
            val digest = MessageDigest.getInstance("SHA-256")
            names.forEach { digest.update(it.toByteArray()); digest.update(models.getString(it).toByteArray()) }
            val hash = digest.digest().joinToString("") { "%02x".format(it) }
            exchange.respond(200, JSONObject().put("models", JSONArray(names)).put("hash", hash).toString())
        }
        server.route("/models/") { exchange ->
            val name = exchange.pathAfter("/models/")
            if (models.has(name)) exchange.respond(200, models.getString(name).toByteArray(), "application/octet-stream")
            else exchange.respond(404, "")
        }
    }
}
