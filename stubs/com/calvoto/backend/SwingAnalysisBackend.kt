/*
 * Replacement for the swing-analysis backend, which cannot be reached here: a small HTTP server on
 * localhost (the JDK's own) that serves the calls RetrofitNetwork makes, and two folders: /files/
 * (local files, e.g. a video to analyse) and /images/ (posture frames cut from an analysed video
 * with ffmpeg). Everything it answers is computed from the stored analysis request: the club head
 * (shaft end key point) gives the top of the back-swing, the impact, times, rhythm, speeds and the
 * path; the order in which pelvis, torso and hands peak in speed gives the kinematic sequence; the
 * spine angle at address, top, impact and finish gives the posture items. A missing service key
 * answers 401, an unknown analysis or item 404, a malformed body 400.
 */
package com.calvoto.backend

import com.calvoto.ai.core.analysis.model.BodyPart
import com.calvoto.ai.core.analysis.model.BodyPart.*
import com.calvoto.ai.core.analysis.model.PoseConstants
import com.calvoto.ai.core.draw.Draw
import com.calvoto.ai.core.network.model.request.SwingAnalysisRequest
import com.calvoto.ai.core.network.model.response.AddMissionResponse
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse
import com.calvoto.ai.core.network.model.response.AnalyzedDetailResponse.Data.AnalyzedData
import com.calvoto.ai.core.network.model.response.AnalyzedListResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisLessonResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse
import com.calvoto.ai.core.network.model.response.SwingAnalysisVideoResponse.Data.ClubPathDraw
import com.arthenica.ffmpegkit.FFmpegKit
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SwingAnalysisBackend(private val files: File) {
    private class HttpError(val status: Int, message: String) : Exception(message)

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val analyses = ConcurrentHashMap<String, Analysis>()
    private val missions = mutableListOf<AddMissionResponse.Data>()
    private val ids = AtomicInteger()
    private val cache = File(System.getProperty("java.io.tmpdir"), "swing-backend-${System.nanoTime()}")

    val baseUrl get() = "http://127.0.0.1:${server.address.port}"

    /** Serves on a free loopback port; returns the base URL. */
    fun start(): String {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return baseUrl
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, type, body) = try {
            route(exchange)
        } catch (e: HttpError) {
            Triple(e.status, "application/json", """{"success":false,"code":"${e.status}","codeMessage":"${e.message}"}""".toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun route(exchange: HttpExchange): Triple<Int, String, ByteArray> {
        val path = exchange.requestURI.path.trim('/').split('/')
        val method = exchange.requestMethod
        if (path[0] == "files" && path.size == 2) {
            val file = File(files, path[1]).takeIf { it.isFile } ?: throw HttpError(404, "no such file")
            return Triple(200, if (file.name.endsWith(".mp4")) "video/mp4" else "application/octet-stream", file.readBytes())
        }
        if (path[0] == "images" && path.size == 3) {
            val analysis = analyses[path[1]] ?: throw HttpError(404, "unknown analysis")
            return Triple(200, "image/jpeg", analysis.postureImage(path[2].removeSuffix(".jpg").toInt()).readBytes())
        }
        if (path.take(2) != listOf("swing", "analyses")) throw HttpError(404, "no such call")
        val serviceKey = exchange.requestHeaders.getFirst("serviceKey")
        if (serviceKey.isNullOrBlank()) throw HttpError(401, "service key required")
        val userNo = exchange.requestHeaders.getFirst("userNo")?.toIntOrNull() ?: throw HttpError(400, "userNo required")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        if (path.size == 2) {
            return when (method) {
                "POST" -> ok(json.encodeToString(create(userNo, exchange.requestBody.readBytes().decodeToString())))
                else -> ok(json.encodeToString(list(userNo, query)))
            }
        }
        val analysis = analyses[path[2]]?.takeIf { it.userNo == userNo } ?: throw HttpError(404, "unknown analysis")
        val item = { analysis.items[query["diagnoseId"]] ?: throw HttpError(404, "unknown diagnose id") }
        return when (method to path.getOrNull(3)) {
            "GET" to null -> ok(json.encodeToString(analysis.detail()))
            "GET" to "video" -> ok(json.encodeToString(analysis.video(item(), query["contentType"].orEmpty())))
            "GET" to "lesson" -> ok(json.encodeToString(analysis.lesson(item())))
            "POST" to "missions" -> ok(json.encodeToString(addMission(analysis, item())))
            "DELETE" to null -> ok(defaultResponse("{}").also { analyses.remove(analysis.id) })
            "POST" to "favorite", "DELETE" to "favorite" -> {
                analysis.favorite = method == "POST"
                ok(defaultResponse(if (analysis.favorite) "\"${analysis.id}\"" else "null"))
            }
            else -> throw HttpError(404, "no such call")
        }
    }

    private fun ok(body: String) = Triple(200, "application/json", body.toByteArray())

    private fun defaultResponse(data: String) =
        """{"apiCode":"swing","code":"200","codeMessage":"OK","success":true,"data":$data}"""

    private fun create(userNo: Int, body: String): SwingAnalysisResponse {
        val request = try {
            json.decodeFromString<SwingAnalysisRequest>(body)
        } catch (e: Exception) {
            throw HttpError(400, "malformed request")
        }
        val points = request.kps.firstOrNull()?.size?.div(2)
        if (points !in listOf(17, 22) || request.kps.any { it.size != points!! * 2 } || request.fps <= 0) {
            throw HttpError(400, "malformed key points")
        }
        val id = "A${ids.incrementAndGet()}"
        analyses[id] = Analysis(id, userNo, request, System.currentTimeMillis())
        return SwingAnalysisResponse("swing", "200", "OK", SwingAnalysisResponse.Data(id), true)
    }

    /** Newest first, or best score first with sort "score"; "" or "All" matches any club type or direction. */
    private fun list(userNo: Int, query: Map<String, String>): AnalyzedListResponse {
        fun matches(filter: String?, value: String) = filter.isNullOrEmpty() || filter == "All" || filter == value
        val all = analyses.values.filter {
            it.userNo == userNo && matches(query["clubType"], it.request.clubType) && matches(query["direction"], it.request.direction)
        }.sortedByDescending { if (query["sort"]?.startsWith("score") == true) it.score.toLong() else it.registDate }
        val page = query["page"]?.toIntOrNull() ?: 0
        val size = query["size"]?.toIntOrNull()?.coerceAtLeast(1) ?: 10
        val best = analyses.values.filter { it.userNo == userNo }.maxByOrNull { it.score }
        val items = all.drop(page * size).take(size).map {
            AnalyzedListResponse.AnalyzedListItem(
                it.id, it.images().map { i -> AnalyzedListResponse.AnalyzedListItem.Image(i.imageUrl, i.posture) },
                it === best, it.favorite, it.registDate, it.score, it.request.videoUrl,
                AnalyzedListResponse.AnalyzedListItem.Param(
                    it.request.direction, it.request.clubType, it.request.width, it.request.height, it.request.fps.toFloat()
                ),
            )
        }
        return AnalyzedListResponse("swing", "200", "OK", items, page, size, all.size, (all.size + size - 1) / size)
    }

    private fun addMission(analysis: Analysis, item: Analysis.Item) = synchronized(missions) {
        val count = missions.count { it.memberId == analysis.userNo.toString() } + 1
        val mission = AddMissionResponse.Data(
            false, analysis.id, item.diagnoseId, "M${missions.size + 1}", true, analysis.userNo.toString(),
            count, item.posture, System.currentTimeMillis(), count, 0
        )
        missions += mission
        AddMissionResponse("swing", "200", "OK", mission, true)
    }

    private inner class Analysis(val id: String, val userNo: Int, val request: SwingAnalysisRequest, val registDate: Long) {
        inner class Item(
            val diagnoseId: String, val posture: Int, val frames: IntRange, val errorName: String,
            val errorMessage: String, val errorSolution: String, val score: Int, val isError: Boolean,
        )

        var favorite = false
        private val count = request.kps.size
        private val points = request.kps[0].size / 2
        private val fps = request.fps.toFloat()

        fun at(frame: Int, part: BodyPart): Pair<Float, Float> {
            val i = part.getPosition(points)
            return request.kps[frame][2 * i].toFloat() to request.kps[frame][2 * i + 1].toFloat()
        }

        fun mid(frame: Int, a: BodyPart, b: BodyPart) = at(frame, a).let { p -> at(frame, b).let { q -> (p.first + q.first) / 2 to (p.second + q.second) / 2 } }
        fun club(frame: Int) = at(frame, if (points == 22) SHAFT_END else RIGHT_WRIST)
        fun distance(p: Pair<Float, Float>, q: Pair<Float, Float>) = hypot(p.first - q.first, p.second - q.second)
        fun degrees(p: Pair<Float, Float>, q: Pair<Float, Float>) = Math.toDegrees(atan2((q.first - p.first).toDouble(), (p.second - q.second).toDouble())).toFloat()
        fun round1(value: Float) = (value * 10).roundToInt() / 10f
        /** The Float as written (3.2, not 3.2000000476837). */
        fun Float.asDouble() = toString().toDouble()

        // the club head is highest (smallest y) at the top, lowest after it at impact
        val top = (0 until count).minBy { club(it).second }
        val impact = (top until count).maxBy { club(it).second }
        val backswingTime = round1(top.coerceAtLeast(1) / fps)
        val downswingTime = round1((impact - top).coerceAtLeast(1) / fps)
        val rhythm = round1(backswingTime / downswingTime)

        // the body from crown (or nose) to ankles is taken as 1.75 m, 1.62 m for a female player
        private val metresPerPixel = (if (request.gender == "Female") 1.62f else 1.75f) /
            abs(at(0, LEFT_ANKLE).second - at(0, if (points == 22) CROWN else NOSE).second).coerceAtLeast(1f)
        val speeds = (0 until count).map { if (it == 0) 0f else distance(club(it), club(it - 1)) * fps * metresPerPixel * 2.23694f }
        val maxSpeedFrame = speeds.indices.maxBy { speeds[it] }
        val maxSpeed = round1(speeds[maxSpeedFrame])
        val impactSpeed = round1(speeds[impact])

        private val downswing = if (impact > top) top..impact else 0 until count
        private fun peak(a: BodyPart, b: BodyPart) = downswing.drop(1).maxByOrNull { distance(mid(it, a, b), mid(it - 1, a, b)) } ?: top
        val peaks = listOf("Pelvis" to peak(LEFT_HIP, RIGHT_HIP), "Torso" to peak(LEFT_SHOULDER, RIGHT_SHOULDER), "Hand" to peak(LEFT_WRIST, RIGHT_WRIST))
        val sequence = peaks.sortedBy { it.second }.map { it.first }
        val swingPath = (club((impact + 1).coerceAtMost(count - 1)).first - club((impact - 1).coerceAtLeast(0)).first).let {
            if (abs(it) < 2) "Square" else if (it > 0) "In to Out" else "Out to In"
        }
        val lagging = if (request.direction != "Front") null else ((top + impact) / 2).let {
            if (club(it).second < mid(it, LEFT_WRIST, RIGHT_WRIST).second) "Late release" else "Early release"
        }
        val xfactor = round1(abs(degrees(at(top, LEFT_HIP), at(top, RIGHT_HIP)) - degrees(at(top, LEFT_SHOULDER), at(top, RIGHT_SHOULDER))))

        private fun spine(frame: Int) = degrees(mid(frame, LEFT_HIP, RIGHT_HIP), mid(frame, LEFT_SHOULDER, RIGHT_SHOULDER))
        private val postureFrames = listOf("Address" to 0, "Top" to top, "Impact" to impact, "Finish" to count - 1)
        private val postureItems = postureFrames.mapIndexed { i, (phase, frame) ->
            val change = abs(spine(frame) - spine(0))
            val isError = change > 10
            Item(
                "posture-${i + 1}", i + 1, (frame - 3).coerceAtLeast(1)..(frame + 3).coerceAtMost(count - 1),
                "$phase ${if (isError) "- spine moved" else "- good"}",
                "At $phase your spine is %.0f° from its angle at address.".format(change),
                if (isError) "Keep the spine angle you set up with until impact." else "Keep it up: the spine holds its angle.",
                (100 - change * 3).roundToInt().coerceIn(0, 100), isError,
            )
        }
        private val rhythmScore = (100 - abs(rhythm - 3) * 25).roundToInt().coerceIn(0, 100)
        private val goodSequence = sequence == listOf("Pelvis", "Torso", "Hand")
        val items = (postureItems + listOf(
            Item("rhythm", 2, 0..impact, "Rhythm", "Your rhythm is $rhythm:1 (${backswingTime}s back, ${downswingTime}s down).",
                "Aim for a back-swing about three times as long as the down-swing.", rhythmScore, rhythmScore < 75),
            Item("sequence", 3, top..impact, "Kinematic sequence", "Peak speeds came in the order ${sequence.joinToString(" > ")}.",
                "Start the down-swing from the pelvis, then the torso, then the hands.", if (goodSequence) 100 else 50, !goodSequence),
            Item("swingPath", 3, top..impact, lagging ?: swingPath, "Through impact the club moves ${lagging ?: swingPath}.",
                "Swing along the target line through impact.", if (swingPath == "Square") 90 else 70, swingPath != "Square"),
            Item("topSpeedRange", 3, top..impact, "Clubhead speed", "Club head speed is $impactSpeed mph at impact, $maxSpeed mph at most.",
                "Let the club reach its top speed at impact.", maxSpeed.roundToInt().coerceIn(0, 100), maxSpeedFrame != impact),
            Item("xfactor", 2, 0..top, "X-factor", "Shoulders turn $xfactor° more than the hips at the top.",
                "Turn the shoulders further than the hips in the back-swing.", (xfactor * 2).roundToInt().coerceIn(0, 100), xfactor < 20),
        )).associateBy { it.diagnoseId }
        private val postureScore = postureItems.map { it.score }.average()
        val radar = AnalyzedDetailResponse.Data.RadarChart(
            postureScore.roundToInt(), rhythmScore, items.getValue("sequence").score, items.getValue("swingPath").score,
            items.getValue("topSpeedRange").score, items.getValue("xfactor").score,
        )
        val score = listOf(radar.posture, radar.rhythm, radar.sequence, radar.swingPath, radar.topSpeedRange, radar.xfactor).average().roundToInt()

        fun images() = postureItems.map { AnalyzedDetailResponse.Data.Image("$baseUrl/images/$id/${it.posture}.jpg", it.posture) }

        /** The frame of a posture, cut from the analysed video once. */
        @Synchronized
        fun postureImage(posture: Int): File {
            val frame = postureFrames.getOrNull(posture - 1)?.second ?: throw HttpError(404, "unknown posture")
            val folder = File(cache, id).apply { mkdirs() }
            val video = File(folder, "video.mp4")
            if (!video.exists()) {
                val local = File(files, request.videoUrl.substringAfterLast('/'))
                if (request.videoUrl.startsWith(baseUrl) && local.isFile) local.copyTo(video)
                else URL(request.videoUrl).openStream().use { input -> video.outputStream().use { input.copyTo(it) } }
            }
            val image = File(folder, "$posture.jpg")
            if (!image.exists()) FFmpegKit.execute("-ss ${frame / fps} -i ${video.path} -frames:v 1 -q:v 3 ${image.path}")
            return image.takeIf { it.isFile } ?: throw HttpError(404, "no frame")
        }

        private fun color(item: Item) = Draw.Color(1.0, if (item.isError) "#F44336" else "#4CAF50")

        /** The joints of the item's middle frame as lines, in video pixels. */
        fun draws(item: Item): List<Draw> {
            val frame = (item.frames.first + item.frames.last) / 2
            val lines = PoseConstants.getBodyJoints(points).map { (a, b) ->
                Draw.Data.Line(ex = at(frame, b).first, ey = at(frame, b).second, sx = at(frame, a).first, sy = at(frame, a).second)
            }
            return listOf(Draw(Draw.Data(line = lines), Draw.Define(color(item), 2f), "pose"))
        }

        private fun detailData(item: Item) = AnalyzedData(
            diagnoseId = item.diagnoseId, errorId = if (item.isError) "E-${item.diagnoseId}" else "", errorMessage = item.errorMessage,
            errorName = item.errorName, errorSolution = item.errorSolution, improveSpeed = (100 - item.score) / 10.0,
            posture = item.posture, result = if (item.diagnoseId == "sequence") sequence.joinToString(" > ") else item.errorName,
            rhythm = rhythm.asDouble(), score = item.score, tempo = rhythm.asDouble(), impactSpeed = impactSpeed, maxSpeed = maxSpeed,
            sequence = sequence, swingPath = swingPath, lagging = lagging, xfactor = xfactor,
            topSpeedRange = "$impactSpeed-$maxSpeed",
        )

        fun detail(): AnalyzedDetailResponse {
            val best = analyses.values.filter { it.userNo == userNo }.maxBy { it.score }
            val bestRadar = best.radar.let { AnalyzedDetailResponse.Data.BestContent.RadarChart(it.posture, it.rhythm, it.sequence, it.swingPath, it.topSpeedRange, it.xfactor) }
            val data = AnalyzedDetailResponse.Data(
                analysisId = id,
                bestContent = AnalyzedDetailResponse.Data.BestContent(
                    best.id, best.maxSpeed.asDouble(), false, best.lagging.orEmpty(), best.radar.posture, bestRadar,
                    best.rhythm.asDouble(), best.score, best.sequence, best.swingPath,
                    AnalyzedDetailResponse.Data.BestContent.User("swing", best.userNo.toString()), best.request.videoUrl, best.xfactor.asDouble(),
                ),
                images = images(),
                posture = postureItems.map {
                    AnalyzedDetailResponse.Data.Posture(it.diagnoseId, draws(it), if (it.isError) "E-${it.diagnoseId}" else "",
                        it.errorMessage, it.errorName, it.errorSolution, it.posture)
                },
                postureScore = postureScore, radarChart = radar, registDate = registDate,
                rhythm = detailData(items.getValue("rhythm")), score = score, sequence = detailData(items.getValue("sequence")),
                swingPath = detailData(items.getValue("swingPath")), topSpeedRange = detailData(items.getValue("topSpeedRange")),
                videoUrl = request.videoUrl, xfactor = detailData(items.getValue("xfactor")),
            )
            return AnalyzedDetailResponse("swing", "200", "OK", data, true)
        }

        fun video(item: Item, contentType: String): SwingAnalysisVideoResponse {
            val boxes = request.kps.map { frame ->
                val xs = frame.filterIndexed { i, _ -> i % 2 == 0 }
                val ys = frame.filterIndexed { i, _ -> i % 2 == 1 }
                listOf(xs.min(), ys.min(), xs.max(), ys.max())
            }
            // the club head's track so far, frame by frame, the fastest part in its own colour
            val clubPath = if (contentType == "swingPath" || contentType == "topSpeedRange") ClubPathDraw(
                ClubPathDraw.ClubSpeedInfo("#FF1744", maxSpeed.asDouble(), listOf((2 * maxSpeedFrame - 2).coerceAtLeast(0), 2 * maxSpeedFrame + 1), 4),
                (0 until count).map { frame ->
                    ClubPathDraw.PathFrame(if (frame <= top) "#FFC107" else "#2196F3", 3,
                        (0..frame).flatMap { listOf(club(it).first.roundToInt(), club(it).second.roundToInt()) })
                },
            ) else null
            val frameDraws = if (contentType != "sequence") null else peaks.map { (name, frame) ->
                val part = mapOf("Pelvis" to LEFT_HIP, "Torso" to LEFT_SHOULDER, "Hand" to LEFT_WRIST).getValue(name)
                SwingAnalysisVideoResponse.Data.FrameDraw(frame, listOf(Draw(
                    Draw.Data(point = listOf(Draw.Data.Point(x = at(frame, part).first, y = at(frame, part).second, thickness = 6f))),
                    Draw.Define(Draw.Color(1.0, "#FFEB3B"), 2f), "peak",
                )))
            }
            val spine = listOf(mid(0, LEFT_HIP, RIGHT_HIP), mid(0, LEFT_SHOULDER, RIGHT_SHOULDER))
            val guide = Draw(
                Draw.Data(line = listOf(Draw.Data.Line(ex = spine[1].first, ey = spine[1].second, sx = spine[0].first, sy = spine[0].second, style = 3f))),
                Draw.Define(Draw.Color(0.8, "#FFFFFF"), 2f), "guide",
            )
            val data = SwingAnalysisVideoResponse.Data(
                backswingTime = backswingTime, boxes = boxes, causeAction = item.errorMessage, clubPathDraw = clubPath,
                diagnoseId = item.diagnoseId, downswingTime = downswingTime, draws = draws(item), frameDraws = frameDraws,
                frameEnd = item.frames.last, frameStart = item.frames.first, guideLineDraws = listOf(guide), impactSpeed = impactSpeed,
                kps = request.kps, lagging = lagging, maxSpeed = maxSpeed, posture = item.posture, rhythm = rhythm, sequence = sequence,
                swingPath = swingPath, tempo = rhythm, videoUrl = request.videoUrl, xfactor = xfactor,
                videoWidth = request.width, videoHeight = request.height,
            )
            return SwingAnalysisVideoResponse("swing", "200", "OK", data, true)
        }

        fun lesson(item: Item) = SwingAnalysisLessonResponse(
            "swing", "200", "OK",
            listOf(item.errorMessage, item.errorSolution).map {
                SwingAnalysisLessonResponse.Data(
                    boxes = emptyList(), causeAction = item.errorMessage, diagnoseId = item.diagnoseId, message = it,
                    posture = item.posture, postureImageUrl = "$baseUrl/images/$id/${item.posture}.jpg", postureName = item.errorName,
                )
            },
            true,
        )
    }
}
