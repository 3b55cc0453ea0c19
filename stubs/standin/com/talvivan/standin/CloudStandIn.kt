// A stand-in for the device cloud server that the app reaches through OneVueAPI, AccountAPI and
// DeviceAPI, which can't be had here. It is an HTTP server on 127.0.0.1 built on the JDK's own
// server, serving exactly the endpoints the app calls from its own in-memory state: the users,
// accounts, roles, profiles, models, time zones and firmware of cloud-data.json beside it, and the
// devices and profiles created while it runs. Its sign-in page stands in for the single sign-on
// service: it issues a token for the user and redirects to the app's token address. The stand-in
// XR device reports its check-ins to it. The tests and the app's start run it in their own
// process; its main serves on the port it is given.
package com.talvivan.standin

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

@Suppress("UNCHECKED_CAST")
class CloudStandIn(port: Int = 0, dataFile: File = File(DATA_FILE)) {
    companion object {
        /** Where the data file is, from the app module or the project's root. */
        val DATA_FILE = listOf("../stubs/standin/cloud-data.json", "stubs/standin/cloud-data.json")
            .firstOrNull { File(it).exists() } ?: "stubs/standin/cloud-data.json"

        /** The address the sign-in page redirects to, after the server address: the app's sso_token_url. */
        const val TOKEN_PATH = "sso/complete?"

        @JvmStatic
        fun main(args: Array<String>) {
            val cloud = CloudStandIn(args.firstOrNull()?.toInt() ?: 8080)
            cloud.start()
            println("Cloud stand-in at ${cloud.url}")
        }
    }

    private val json = Moshi.Builder().build().adapter<Any>(Any::class.java)
    private val data = json.fromJson(dataFile.readText()) as Map<String, Any?>
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val tokens = HashMap<String, Map<String, Any?>>()
    private val profiles = (data["network_profiles"] as List<Map<String, Any?>>).map { it.toMutableMap() }.toMutableList()
    val devices = ArrayList<MutableMap<String, Any?>>()
    private var nextId = 1000L

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, listOf("Server error: ${e.message}"))
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun list(name: String) = data[name] as List<Map<String, Any?>>

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        // Taken from the raw target, since a doubled slash would read as a host name.
        val target = exchange.requestURI.toString()
        val path = target.substringBefore('?').split('/').filter { it.isNotEmpty() }
        val query = target.substringAfter('?', "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val request = if (body.isBlank()) emptyMap() else json.fromJson(body) as Map<String, Any?>

        // The calls that need no token.
        when {
            method == "POST" && path == listOf("prelogin") -> {
                val user = userByEmail(request["email"] as String?)
                return if (user?.get("sso") == true) {
                    reply(exchange, 200, mapOf("flow" to "sso", "url" to "sso?email=${user["email"]}"))
                } else {
                    reply(exchange, 200, mapOf("flow" to "password", "url" to null))
                }
            }
            method == "POST" && path == listOf("tokens") -> {
                val user = userByEmail(request["email"] as String?)
                if (user == null || user["password"] == null || user["password"] != request["password"]) {
                    return reply(exchange, 401, listOf("Invalid email or password"))
                }
                return reply(exchange, 201, mapOf("token_id" to issueToken(user), "user" to userJson(user)))
            }
            method == "GET" && path == listOf("sso") -> {
                val user = userByEmail(query["email"]) ?: return reply(exchange, 404, listOf("Unknown user"))
                exchange.responseHeaders.add("Location", "$url$TOKEN_PATH" + "TOKEN=${issueToken(user)}")
                return reply(exchange, 302, null)
            }
            method == "GET" && path == listOf("time_zones") -> return reply(exchange, 200, list("time_zones"))
            method == "GET" && path == listOf("public", "firmwares") -> return reply(exchange, 200,
                list("firmwares").map { it + ("firmware_image_url" to "${url}firmware/${it["version_number"]}.bin") })
            method == "GET" && path.size == 2 && path[0] == "firmware" -> {
                val version = path[1].removeSuffix(".bin")
                if (list("firmwares").none { it["version_number"] == version }) return reply(exchange, 404, listOf("No such firmware"))
                return send(exchange, 200, "application/octet-stream", "$version\nXR firmware image $version\n".toByteArray())
            }
            method == "POST" && path == listOf("device_check_ins") -> {
                val mac = normalMac(request["mac_address"] as String?)
                val checkedIn = devices.filter { normalMac(it["mac_address"] as String?) == mac }
                checkedIn.forEach { it["last_check_in_at"] = now() }
                return reply(exchange, if (checkedIn.isEmpty()) 404 else 204, if (checkedIn.isEmpty()) listOf("Unknown device") else null)
            }
        }

        val user = tokens[exchange.requestHeaders.getFirst("X-ONE-VUE-TOKEN") ?: ""]
            ?: return reply(exchange, 401, listOf("Unauthorized"))

        when {
            method == "GET" && path == listOf("user_permissions", "current_user") ->
                reply(exchange, 200, mapOf("account_users" to accountUsers(user).map { it + ("user" to userJson(user)) }))
            method == "GET" && path == listOf("accounts") -> reply(exchange, 200, list("accounts").filter { it["is_active"] != false })
            method == "GET" && path == listOf("roles") -> reply(exchange, 200, list("roles"))
            method == "GET" && path.size == 1 && path[0] in listOf("info_board_time_sources", "network_profile_types",
                "security_modes", "security_types", "authentication_types") -> reply(exchange, 200, list(path[0]))
            method == "GET" && path == listOf("models") -> {
                val codes = query["codes"]?.split(',')
                reply(exchange, 200, list("models").filter { codes == null || it["code"] in codes })
            }
            path.size >= 2 && path[0] == "accounts" -> account(exchange, method, path, query, request)
            else -> reply(exchange, 404, listOf("Not found"))
        }
    }

    private fun account(exchange: HttpExchange, method: String, path: List<String>, query: Map<String, String>, request: Map<String, Any?>) {
        val accountId = path[1].toLong()
        val account = list("accounts").firstOrNull { (it["id"] as Number).toLong() == accountId }
            ?: return reply(exchange, 404, listOf("No such account"))
        val rest = path.drop(2)
        val accountProfiles = profiles.filter { (it["account_id"] as Number).toLong() == accountId }
        val accountDevices = devices.filter { (it["account_id"] as Number).toLong() == accountId }
        when {
            rest.isEmpty() && method == "GET" -> reply(exchange, 200, account)
            rest == listOf("business_units") -> reply(exchange, 200,
                list("business_units").filter { (it["account_id"] as Number).toLong() == accountId })
            rest == listOf("network_profiles") && method == "GET" -> reply(exchange, 200, accountProfiles)
            rest == listOf("network_profiles") && method == "POST" -> {
                val profile = (request["network_profile"] as Map<String, Any?>).toMutableMap()
                profile["id"] = nextId++
                profile["uuid"] = UUID.randomUUID().toString()
                profile["account_id"] = accountId
                profiles.add(profile)
                reply(exchange, 201, profile)
            }
            rest.size == 2 && rest[0] == "network_profiles" ->
                accountProfiles.firstOrNull { (it["id"] as Number).toLong() == rest[1].toLong() }
                    ?.let { reply(exchange, 200, it) } ?: reply(exchange, 404, listOf("No such network profile"))
            rest == listOf("devices") && method == "GET" -> {
                val filter = query["filter_json[]"]?.let { json.fromJson(it) as Map<String, Any?> }
                val mac = normalMac(filter?.get("mac_address") as String?)
                reply(exchange, 200, accountDevices.filter { filter == null || normalMac(it["mac_address"] as String?) == mac }.map { deviceJson(it) })
            }
            rest == listOf("devices") && method == "POST" -> {
                val device = (request["device"] as Map<String, Any?>).toMutableMap()
                if (devices.any { normalMac(it["mac_address"] as String?) == normalMac(device["mac_address"] as String?) }) {
                    return reply(exchange, 422, listOf("Device already registered"))
                }
                device["id"] = nextId++
                device["account_id"] = accountId
                device["last_check_in_at"] = null
                devices.add(device)
                reply(exchange, 201, deviceJson(device))
            }
            rest.size == 2 && rest[0] == "devices" -> {
                val device = accountDevices.firstOrNull { (it["id"] as Number).toLong() == rest[1].toLong() }
                    ?: return reply(exchange, 404, listOf("No such device"))
                if (method == "PUT") {
                    device.putAll((request["device"] as Map<String, Any?>).filterKeys { it != "id" })
                    reply(exchange, 204, null)
                } else {
                    reply(exchange, 200, deviceJson(device))
                }
            }
            else -> reply(exchange, 404, listOf("Not found"))
        }
    }

    private fun userByEmail(email: String?) = list("users").firstOrNull { (it["email"] as String).equals(email, true) }

    private fun issueToken(user: Map<String, Any?>) = UUID.randomUUID().toString().also { tokens[it] = user }

    private fun accountUsers(user: Map<String, Any?>) = (user["account_users"] as List<Map<String, Any?>>).map { accountUser ->
        mapOf(
            "account" to list("accounts").first { it["id"] == accountUser["account_id"] },
            "account_user_business_unit_roles" to (accountUser["role_ids"] as List<Any?>).map { mapOf("role_id" to it) }
        )
    }

    private fun userJson(user: Map<String, Any?>) = user.filterKeys { it !in listOf("password", "sso", "account_users") } +
        ("account_users" to accountUsers(user))

    /** A device as the app reads it: with its model, and its attributes under both names. */
    private fun deviceJson(device: Map<String, Any?>) = device +
        ("model" to list("models").firstOrNull { it["id"] == (device["model_id"] as? Number)?.toDouble() }) +
        ("transmitter_attributes" to device["transmitters_attributes"])

    private fun normalMac(mac: String?) = mac?.replace(":", "")?.uppercase()

    /** The time now by this process's clock, which under Robolectric is the phone's. */
    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis()))

    private fun reply(exchange: HttpExchange, status: Int, body: Any?) =
        send(exchange, status, "application/json", if (body == null) null else json.toJson(body).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray?) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body == null) -1 else body.size.toLong())
        body?.let { exchange.responseBody.use { out -> out.write(it) } }
        exchange.close()
    }
}
