// Stand-in for the video site's web API and its live chat socket; not the real service. A small
// HTTP server on a free loopback port answers every path that NetworkManager and PlayerCommentPanel
// request, computing each answer from the request and data.json (beside this file); media/ holds
// the files its play addresses point at. The chat socket is WSS with a certificate made at start,
// which the JVM trusts only through the javax.net.ssl.trustStore setting that start() writes.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.DefaultSSLWebSocketServerFactory
import org.java_websocket.server.WebSocketServer

class ApiServer private constructor(private val dir: File) {
    private val data = File(dir, "data.json").reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    private val videos = data.list("videos")
    private val watchLater = data.getAsJsonArray("watch_later").map { it.asLong }.toMutableList()
    private val startedAt = System.currentTimeMillis()
    private val secret = Random.nextLong()
    private val certificate = HeldCertificate.Builder()
        .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val chat = ChatServer()

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    /** One request: its query and form parameters, its cookies and the address it came to. */
    private class Call(val params: Map<String, String>, val cookies: Map<String, String>, val base: String) {
        fun long(name: String) = params[name]?.toLongOrNull() ?: 0L
        fun int(name: String, default: Int) = params[name]?.toIntOrNull() ?: default
    }

    private val routes: Map<String, (Call) -> JsonElement> = mapOf(
        "/x/web-interface/history/cursor" to ::history,
        "/x/v2/history/toview/add" to ::addToView,
        "/x/web-interface/view/detail" to ::detail,
        "/x/player/wbi/v2" to ::playerInfo,
        "/x/player/v2" to ::playerInfo,
        "/x/player/online/total" to ::watching,
        "/pgc/player/web/playurl" to ::pgcPlayUrl,
        "/x/player/wbi/playurl" to ::playUrl,
        "/x/player/playurl" to ::playUrl,
        "/x/player/pagelist" to ::pages,
        "/pgc/view/web/season" to ::season,
        "/room/v1/Room/playUrl" to ::livePlayUrl,
        "/xlive/web-room/v1/index/getDanmuInfo" to ::chatRoom,
        "/x/stein/edgeinfo_v2" to ::edgeInfo,
        "/x/web-interface/archive/has/like" to { c -> state(c) { ok(it.long("like")) } },
        "/x/v2/fav/video/favoured" to { c -> state(c) { s -> val f = s.get("favoured")?.asBoolean == true; ok(obj("count" to if (f) 1 else 0, "favoured" to f)) } },
        "/x/web-interface/archive/coins" to { c -> state(c) { ok(obj("multiply" to it.long("coin"))) } },
        "/x/space/wbi/arc/search" to ::userVideos,
        "/x/relation/followings" to { c -> relations(c, 0, 1) },
        "/x/relation/followers" to { c -> relations(c, 1, 0) },
        "/x/web-interface/zone" to ::zones,
        "/x/v2/reply/main" to ::replyMain,
        "/x/v2/reply" to ::replyList,
        "/x/v2/reply/reply" to ::replyReplies,
    )

    init {
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        val tls = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        chat.setWebSocketFactory(DefaultSSLWebSocketServerFactory(tls.sslContext()))
        chat.start()
        chat.ready.await(10, TimeUnit.SECONDS)
    }

    fun stop() {
        http.stop(0)
        chat.stop(1000)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        if (path.startsWith("/media/")) {
            val file = File(dir, "media/" + path.substringAfterLast('/'))
            if (!file.isFile) return send(exchange, 404, "text/plain", "no such file".toByteArray())
            return send(exchange, 200, if (file.name.endsWith(".wav")) "audio/wav" else "video/mp4", file.readBytes())
        }
        val params = parse(exchange.requestURI.rawQuery) + parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val cookies = exchange.requestHeaders.getFirst("Cookie").orEmpty().split(';')
            .map { it.trim().split('=', limit = 2) }.filter { it.size == 2 }.associate { it[0] to it[1] }
        val call = Call(params, cookies, "http://" + exchange.requestHeaders.getFirst("Host"))
        if (path == "/x/v1/dm/list.so") return send(exchange, 200, "text/xml; charset=utf-8", danmakuList(call.long("oid")).toByteArray())
        val answer = if (path.startsWith("/bfs/subtitle/")) subtitleFile(path.substringAfterLast('/')) else routes[path]?.invoke(call)
        send(exchange, if (answer == null) 404 else 200, "application/json; charset=utf-8",
            (answer ?: NOT_FOUND).toString().toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun parse(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    // --- lookups ---

    private fun video(c: Call): JsonObject? {
        val aid = maxOf(c.long("aid"), c.long("avid"))
        return if (aid > 0) videoByAid(aid) else videos.firstOrNull { it.str("bvid") == c.params["bvid"] }
    }

    private fun videoByAid(aid: Long) = videos.firstOrNull { it.long("aid") == aid }

    private fun page(v: JsonObject, cid: Long) = v.list("pages").firstOrNull { it.long("cid") == cid }

    private fun room(id: Long) = data.list("live_rooms").firstOrNull { it.long("room_id") == id }

    private fun token(roomId: Long) = (roomId * 31 + secret).toULong().toString(16)

    private fun signedIn(c: Call) = !c.cookies["SESSDATA"].isNullOrEmpty()

    /** A video as the lists carry it (the app's VideoModel). */
    private fun card(v: JsonObject) = obj(
        "aid" to v.long("aid"), "bvid" to v.str("bvid"), "cid" to v.list("pages").first().long("cid"),
        "title" to v.str("title"), "owner" to v.get("owner"), "stat" to v.get("stat"), "pubdate" to v.long("pubdate"),
        "desc" to v.str("desc"), "duration" to v.long("duration"),
    )

    // --- answers ---

    private fun history(c: Call): JsonElement {
        if (!signedIn(c)) return NOT_SIGNED_IN
        val viewAt = c.long("view_at")
        val business = c.params["business"].orEmpty()
        val list = data.list("history").sortedByDescending { it.long("view_at") }
            .filter { (viewAt == 0L || it.long("view_at") < viewAt) && (business.isEmpty() || it.str("business") == business) }
            .take(c.int("ps", 20))
            .map { h ->
                val v = videoByAid(h.long("aid"))!!
                obj("bvid" to v.str("bvid"), "title" to v.str("title"), "uri" to "", "progress" to h.long("progress"),
                    "view_at" to h.long("view_at"),
                    "history" to obj("oid" to h.long("aid"), "bvid" to v.str("bvid"), "cid" to h.long("cid"),
                        "epid" to h.long("epid"), "business" to h.str("business")))
            }
        return ok(obj("list" to list, "cursor" to obj("view_at" to (list.lastOrNull()?.long("view_at") ?: 0), "ps" to list.size)))
    }

    private fun addToView(c: Call): JsonElement {
        if (!signedIn(c)) return NOT_SIGNED_IN
        if (c.params["csrf"] != c.cookies["bili_jct"]) return error(-111, "csrf 校验失败")
        val aid = video(c)?.long("aid") ?: return NOT_FOUND
        synchronized(watchLater) {
            if (aid in watchLater) return error(90003, "已经添加到稍后再看了")
            watchLater.add(aid)
        }
        return ok(JsonNull.INSTANCE)
    }

    private fun detail(c: Call): JsonElement {
        val v = video(c) ?: return NOT_FOUND
        val view = card(v)
        data.list("ugc_seasons").firstOrNull { it.long("id") == v.long("season") }?.let { s ->
            view.add("ugc_season", obj("id" to s.long("id"), "title" to s.str("title"), "sections" to s.list("sections").map { sec ->
                obj("title" to sec.str("title"), "episodes" to sec.getAsJsonArray("aids").map { videoByAid(it.asLong)!! }.map {
                    obj("aid" to it.long("aid"), "bvid" to it.str("bvid"), "cid" to it.list("pages").first().long("cid"), "title" to it.str("title"))
                })
            }))
        }
        return ok(obj("view" to view, "related" to v.getAsJsonArray("related").map { card(videoByAid(it.asLong)!!) }))
    }

    private fun playerInfo(c: Call): JsonElement {
        val v = video(c) ?: return NOT_FOUND
        val cid = c.long("cid")
        page(v, cid) ?: return NOT_FOUND
        val subtitles = v.list("subtitles").filter { it.long("cid") == cid }.mapIndexed { i, s ->
            obj("id" to cid * 10 + i, "lan" to s.str("lan"), "lan_doc" to s.str("lan_doc"),
                "subtitle_url" to "${c.base}/bfs/subtitle/${cid}_${s.str("lan")}.json")
        }
        val info = obj("subtitle" to obj("subtitles" to subtitles))
        if (v.has("graph_version")) info.add("interaction", obj("graph_version" to v.str("graph_version")))
        return ok(info)
    }

    private fun subtitleFile(name: String): JsonElement? {
        val cid = name.substringBefore('_').toLongOrNull()
        val lan = name.substringAfter('_').removeSuffix(".json")
        val subtitle = videos.flatMap { it.list("subtitles") }.firstOrNull { it.long("cid") == cid && it.str("lan") == lan }
        return subtitle?.let { obj("lang" to lan, "body" to it.get("body")) }
    }

    /** A cid's danmaku in the service's XML list form (p: time in s, mode, size, colour, sent, pool, sender, id, weight); an unknown cid has none. */
    private fun danmakuList(cid: Long): String = data.list("danmaku").filter { it.long("cid") == cid }.mapIndexed { i, d ->
        val p = listOf(d.get("time").asDouble, d.long("mode"), 25, d.long("color"), startedAt / 1000, 0, "0", cid * 100 + i, d.long("weight"))
        "<d p=\"${p.joinToString(",")}\">${d.str("text").replace("&", "&amp;").replace("<", "&lt;")}</d>"
    }.joinToString("", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><i><chatid>$cid</chatid>", "</i>")

    private fun watching(c: Call): JsonElement {
        val v = video(c) ?: return NOT_FOUND
        page(v, c.long("cid")) ?: return NOT_FOUND
        val count = v.long("watching")
        return ok(obj("total" to if (count >= 1000) "1000+" else count.toString(), "count" to count.toString()))
    }

    /**
     * Play addresses for the best of [qualities] at or below the asked qn (else the lowest): DASH
     * tracks when fnval asks for DASH (16), else one whole file in durl; the video track is media/[file].
     */
    private fun playInfo(c: Call, qualities: List<Int>, duration: Long, file: String = "video.mp4"): JsonObject {
        val chosen = qualities.filter { it <= c.int("qn", 80) }.maxOrNull() ?: qualities.min()
        val info = obj("quality" to chosen, "accept_quality" to qualities)
        val video = "${c.base}/media/$file"
        if (c.int("fnval", 0) and 16 != 0) {
            info.add("dash", obj("duration" to duration,
                "video" to qualities.filter { it <= chosen }.map {
                    obj("id" to it, "codecs" to "avc1.42C00D", "base_url" to "$video?qn=$it", "backup_url" to listOf(video), "bandwidth" to it * 1000)
                },
                "audio" to listOf(obj("id" to 30280, "codecs" to "pcm", "base_url" to "${c.base}/media/audio.wav", "bandwidth" to 128000))))
        } else {
            info.add("durl", listOf(obj("order" to 1, "length" to duration * 1000, "size" to File(dir, "media/video.mp4").length(), "url" to video)).json())
        }
        return info
    }

    private fun playUrl(c: Call): JsonElement {
        val v = video(c) ?: return NOT_FOUND
        page(v, c.long("cid")) ?: return NOT_FOUND
        return ok(playInfo(c, v.getAsJsonArray("qualities").map { it.asInt }, v.long("duration"), v.str("file").ifEmpty { "video.mp4" }))
    }

    private fun pgcPlayUrl(c: Call): JsonElement {
        val episode = data.list("seasons").flatMap { it.list("episodes") }.firstOrNull { it.long("id") == c.long("ep_id") }
        val v = (if (episode != null) videoByAid(episode.long("aid")) else video(c)) ?: return NOT_FOUND
        return obj("code" to 0, "message" to "success",
            "result" to playInfo(c, v.getAsJsonArray("qualities").map { it.asInt }, v.long("duration")))
    }

    private fun pages(c: Call): JsonElement {
        val v = video(c) ?: return NOT_FOUND
        return ok(v.list("pages").mapIndexed { i, p ->
            obj("cid" to p.long("cid"), "page" to i + 1, "part" to p.str("part"), "duration" to v.long("duration"))
        })
    }

    private fun season(c: Call): JsonElement {
        val s = data.list("seasons").firstOrNull { s ->
            s.long("season_id") == c.long("season_id") || s.list("episodes").any { it.long("id") == c.long("ep_id") }
        } ?: return NOT_FOUND
        return obj("code" to 0, "message" to "success", "result" to obj(
            "season_id" to s.long("season_id"), "title" to s.str("title"), "type" to s.long("type"),
            "episodes" to s.list("episodes").map { e ->
                val v = videoByAid(e.long("aid"))!!
                obj("id" to e.long("id"), "aid" to v.long("aid"), "bvid" to v.str("bvid"),
                    "cid" to v.list("pages").first().long("cid"), "title" to e.str("title"))
            }))
    }

    private fun livePlayUrl(c: Call): JsonElement {
        val id = c.long("cid")
        val qualities = (room(id) ?: return NOT_FOUND).getAsJsonArray("qualities").map { it.asInt }
        val chosen = c.int("qn", 0).takeIf { it in qualities } ?: qualities.max()
        return ok(obj("quality" to chosen, "accept_quality" to qualities,
            "durl" to listOf(obj("order" to 1, "length" to 0, "url" to "${c.base}/media/video.mp4?room=$id&qn=$chosen"))))
    }

    private fun chatRoom(c: Call): JsonElement {
        val id = c.long("id")
        room(id) ?: return NOT_FOUND
        return ok(obj("token" to token(id), "host_list" to listOf(obj("host" to "127.0.0.1", "port" to chat.port, "wss_port" to chat.port))))
    }

    private fun edgeInfo(c: Call): JsonElement {
        val v = video(c) ?: return NOT_FOUND
        if (v.str("graph_version") != c.params["graph_version"]) return NOT_FOUND
        val edges = v.list("edges")
        val edge = edges.firstOrNull { it.long("id") == c.long("edge_id") } ?: return NOT_FOUND
        val choices = edge.list("choices").map { ch ->
            obj("id" to ch.long("id"), "cid" to edges.first { it.long("id") == ch.long("id") }.long("cid"), "option" to ch.str("option"))
        }
        val questions = if (choices.isEmpty()) emptyList() else listOf(obj("title" to edge.str("question"), "choices" to choices))
        return ok(obj("edge_id" to edge.long("id"), "title" to edge.str("title"), "cid" to edge.long("cid"),
            "edges" to obj("questions" to questions)))
    }

    /** The signed-in account's like/coin/favourite state of the asked video (none stored: all zero). */
    private fun state(c: Call, answer: (JsonObject) -> JsonElement): JsonElement {
        if (!signedIn(c)) return NOT_SIGNED_IN
        val aid = video(c)?.long("aid") ?: return NOT_FOUND
        return answer(data.list("states").firstOrNull { it.long("aid") == aid } ?: JsonObject())
    }

    private fun userVideos(c: Call): JsonElement {
        val list = videos.filter { it.getAsJsonObject("owner").str("mid") == c.params["mid"] }.sortedByDescending { it.long("pubdate") }
        if (list.isEmpty()) return NOT_FOUND
        val pn = c.int("pn", 1)
        val ps = c.int("ps", 30)
        return ok(obj("list" to list.drop((pn - 1) * ps).take(ps).map(::card), "page" to pn, "hasMore" to (pn * ps < list.size)))
    }

    /**
     * One page of the users that vmid follows, or of its followers: data.json's follows pairs are
     * [follower, followed]; [side] is vmid's place in a pair, [other] the listed user's.
     */
    private fun relations(c: Call, side: Int, other: Int): JsonElement {
        val users = data.list("users")
        users.firstOrNull { it.str("mid") == c.params["vmid"] } ?: return NOT_FOUND
        val mids = data.getAsJsonArray("follows").map { it.asJsonArray }.filter { it[side].asString == c.params["vmid"] }.map { it[other].asString }
        val pn = c.int("pn", 1)
        val ps = c.int("ps", 50)
        return ok(obj("list" to mids.drop((pn - 1) * ps).take(ps).map { mid -> users.first { it.str("mid") == mid } }, "total" to mids.size))
    }

    /** Each zone runs from the server's start until its eta (seconds): state 1 while running, 2 after. */
    private fun zones(c: Call): JsonElement {
        val elapsed = (System.currentTimeMillis() - startedAt) / 1000
        return ok(data.list("zones").map { z ->
            val run = minOf(elapsed, z.long("eta"))
            obj("state" to if (run < z.long("eta")) 1 else 2, "zoneName" to z.str("zoneName"), "timeExecute" to run,
                "timeLock" to z.long("timeLock"), "eta" to z.long("eta"), "dataTag" to z.str("dataTag"))
        })
    }

    private fun reply(r: JsonObject) = obj(
        "rpid" to r.long("rpid"), "oid" to r.long("oid"), "root" to r.long("root"), "member" to obj("uname" to r.str("uname")),
        "content" to obj("message" to r.str("message")), "like" to r.long("like"), "ctime" to r.long("ctime"),
        "rcount" to data.list("comments").count { it.long("root") == r.long("rpid") },
    )

    private fun roots(c: Call): List<JsonObject>? {
        val aid = video(Call(mapOf("aid" to c.params["oid"].orEmpty()), c.cookies, c.base))?.long("aid") ?: return null
        return data.list("comments").filter { it.long("oid") == aid && it.long("root") == 0L }
    }

    /** Root comments by time (mode 2) or by likes (mode 3), page `next` (0 is the first). */
    private fun replyMain(c: Call): JsonElement {
        val roots = roots(c) ?: return NOT_FOUND
        val sorted = if (c.int("mode", 3) == 2) roots.sortedByDescending { it.long("ctime") } else roots.sortedByDescending { it.long("like") }
        val page = maxOf(c.int("next", 0), 1)
        val ps = c.int("ps", 20)
        return ok(obj("cursor" to obj("next" to page + 1, "is_end" to (page * ps >= sorted.size)),
            "replies" to sorted.drop((page - 1) * ps).take(ps).map(::reply)))
    }

    /** Root comments by time (sort 0), likes (1) or reply count (2), page pn. */
    private fun replyList(c: Call): JsonElement {
        val roots = (roots(c) ?: return NOT_FOUND).map(::reply)
        val sorted = roots.sortedByDescending { it.long(when (c.int("sort", 0)) { 1 -> "like"; 2 -> "rcount"; else -> "ctime" }) }
        val pn = c.int("pn", 1)
        val ps = c.int("ps", 20)
        return ok(obj("page" to obj("num" to pn, "size" to ps, "count" to sorted.size), "replies" to sorted.drop((pn - 1) * ps).take(ps)))
    }

    private fun replyReplies(c: Call): JsonElement {
        val root = (roots(c) ?: return NOT_FOUND).firstOrNull { it.long("rpid") == c.long("root") } ?: return NOT_FOUND
        val replies = data.list("comments").filter { it.long("root") == root.long("rpid") }.sortedBy { it.long("ctime") }
        val pn = c.int("pn", 1)
        val ps = c.int("ps", 20)
        return ok(obj("root" to reply(root), "page" to obj("num" to pn, "size" to ps, "count" to replies.size),
            "replies" to replies.drop((pn - 1) * ps).take(ps).map(::reply)))
    }

    /** The live chat socket: the first message is the room's auth ({roomid, key}); then the room's chat follows. */
    private inner class ChatServer : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
        val ready = CountDownLatch(1)

        override fun onStart() = ready.countDown()

        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}

        override fun onError(conn: WebSocket?, ex: Exception) = ex.printStackTrace()

        /**
         * Each message here is one plain JSON text frame, and the chat follows the auth reply at
         * once; the public live chat socket instead sends binary frames that each begin with a
         * packet header, and it expects heartbeats.
         */
        override fun onMessage(conn: WebSocket, message: String) {
            val auth = JsonParser.parseString(message).asJsonObject
            val room = room(auth.long("roomid"))
            val accepted = room != null && auth.str("key") == token(auth.long("roomid"))
            conn.send(obj("cmd" to "AUTH_REPLY", "code" to if (accepted) 0 else -101).toString())
            if (room == null || !accepted) return conn.close(1008, "bad token")
            room.getAsJsonArray("chat").forEach { conn.send(obj("cmd" to "DANMU_MSG", "info" to it.asString).toString()) }
        }
    }

    companion object {
        private val gson = Gson()
        private val NOT_FOUND = error(-404, "啥都木有")
        private val NOT_SIGNED_IN = error(-101, "账号未登录")
        private const val TRUST_PASSWORD = "stand-in"

        /**
         * Starts the stand-in from the data in [dir] and points this JVM at it: blbl.baseUrl, and
         * the trust store (javax.net.ssl.trustStore), which then holds only the chat certificate.
         */
        @JvmStatic
        fun start(dir: File): ApiServer {
            val server = ApiServer(dir)
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("stand-in", server.certificate.certificate)
            val file = File.createTempFile("blbl-trust", ".p12")
            file.deleteOnExit()
            file.outputStream().use { store.store(it, TRUST_PASSWORD.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("blbl.baseUrl", server.baseUrl)
            return server
        }

        private fun ok(data: Any?) = obj("code" to 0, "message" to "0", "ttl" to 1, "data" to data)

        private fun error(code: Int, message: String) = obj("code" to code, "message" to message, "ttl" to 1)

        private fun obj(vararg fields: Pair<String, Any?>) = JsonObject().apply { fields.forEach { (k, v) -> add(k, v.json()) } }

        private fun Any?.json(): JsonElement = if (this is JsonElement) this else gson.toJsonTree(this)

        private fun JsonObject.long(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asLong ?: 0L

        private fun JsonObject.str(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

        private fun JsonObject.list(name: String) = getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()
    }
}
