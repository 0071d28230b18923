/*
 * Stand-in for the app's account server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that keeps accounts in memory and answers UserPresenterImpl's requests (form fields
 * in; JSON out: code 0 with data, or code 1 with a message). A verification code is printed as
 * the text message it stands for.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class AccountServer(port: Int) {
    private class Account(var password: String, val phone: String)

    private val accounts = ConcurrentHashMap<String, Account>()

    /** The last code sent, by "phone/purpose". */
    private val codes = ConcurrentHashMap<String, String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        route("login") { form ->
            check(accounts[form["username"]]?.password == form["password"]) { "用户名或密码错误" }
            JSONObject().put("username", form["username"]).put("token", UUID.randomUUID().toString())
        }
        route("code") { form ->
            val code = "%06d".format(Random.nextInt(1000000))
            codes["${form["phone"]}/${form["type"]}"] = code
            println("[SMS to ${form["phone"]}] 验证码 $code")
            null
        }
        route("register") { form ->
            check(!accounts.containsKey(form["account"])) { "用户名已存在" }
            check(takeCode(form, "register")) { "验证码错误" }
            addAccount(form["account"]!!, form["password"]!!, form["phone"]!!)
            null
        }
        route("password") { form ->
            val account = accounts[form["username"]]
            check(account != null && account.phone == form["phone"]) { "用户名与手机号不匹配" }
            check(takeCode(form, "changePassword")) { "验证码错误" }
            account.password = form["password"]!!
            null
        }
    }

    fun addAccount(name: String, password: String, phone: String) {
        accounts[name] = Account(password, phone)
    }

    fun sentCode(phone: String, purpose: String): String? = codes["$phone/$purpose"]

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** A code is good once: it is dropped when it matches. */
    private fun takeCode(form: Map<String, String>, purpose: String): Boolean =
        form["code"] != null && codes.remove("${form["phone"]}/$purpose", form["code"])

    private fun route(name: String, answer: (Map<String, String>) -> JSONObject?) {
        server.createContext("/user/$name") { exchange ->
            val form = exchange.requestBody.reader().readText().split("&").filter { "=" in it }.associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val response = try {
                JSONObject().put("code", 0).put("msg", "ok").put("data", answer(form))
            } catch (e: IllegalStateException) {
                JSONObject().put("code", 1).put("msg", e.message)
            }
            val bytes = response.toString().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}
