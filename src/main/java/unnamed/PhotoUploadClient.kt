/*
 * Bundles many unrelated roles behind four untyped fields (uploadFolderId, factory, requestCounter
 * and auth), whose contents depend on which constructor ran or which method last wrote them. Each
 * method casts those fields to the types it needs, so calling a method on an instance built for
 * another role throws ClassCastException or NullPointerException. The photo upload path runs
 * openResource, uploadStream, sendRequest and fetchUrl, and all of them except uploadStream go
 * through callTool. callTool wraps the arguments in a JSON-RPC 2.0 tools/call request,
 * authenticates with a token from the stored provider and returns the structured result. Other
 * members evaluate per-component vector animations, dispatch pointer events, queue calls onto a
 * thread pool with running limits, cache created models and post delayed timeouts on a Handler.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.graphics.Typeface
import android.os.Handler
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Matcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

class PhotoUploadClient : PhotoUploadApi, VectorAnimation {

    /**
     * Depending on role, holds the typeface, a cached end-velocity vector, the photo upload folder
     * id once fetched, the group list, a pointer filter, the timeout map, a lock object, a header
     * map or a call deque.
     */
    @JvmField
    var uploadFolderId: Any? = null

    /**
     * Depending on role, holds the metadata list, token provider, matcher, per-component
     * animations, spec holder, thread pool, layout position, handler holder or model store.
     */
    @JvmField
    var factory: Any? = null

    /**
     * Depending on role, holds the emoji trie, the JSON-RPC id counter, a group collection, a
     * cached velocity vector, the running-call deque, a lock object or the default extras.
     */
    @JvmField
    var requestCounter: Any? = null

    /**
     * Depending on role, holds the codepoint char array, the account name passed to getToken, the
     * input string, a cached value vector, the dispatch state, an HTTP method, a model factory or
     * the ready-call deque.
     */
    @JvmField
    var auth: Any? = null

    /**
     * Builds an emoji lookup. Each metadata item's id codepoint is written into auth as two chars,
     * and each glyph is put into a trie of size 1024 with start 0 and an end one below the length
     * of its codepoint vector.
     */
    constructor(typeface: Typeface, metadataList: MetadataList) {
        uploadFolderId = typeface
        factory = metadataList
        requestCounter = EmojiTrieNode(1024)
        // Length of the metadata vector stored at field offset 6.
        val listOffset = metadataList.offsetOf(6)
        // A field offset of 0 means the field is absent and gives length 0. Otherwise the int at
        // the field position is a relative offset to the vector, and the first int of that vector
        // is its length.
        val glyphCount = if (listOffset != 0) {
            val fieldPosition = listOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
            (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        // Two chars per glyph because Character.toChars writes each id at index*2, and a
        // supplementary codepoint needs both slots; for example, 3 glyphs need a 6-char array.
        auth = CharArray(glyphCount * 2)
        // The same vector length is read again; it bounds the loop, so the loop matches the array
        // size computed above.
        val countOffset = metadataList.offsetOf(6)
        val itemCount = if (countOffset != 0) {
            val fieldPosition = countOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
            (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            0
        }
        for (index in 0 until itemCount) {
            val glyph = EmojiGlyph(this, index)
            val idItem = glyph.metadataItem()
            // A missing id field (offset 0) writes codepoint 0 into the glyph's slots.
            val idOffset = idItem.offsetOf(4)
            Character.toChars(
                if (idOffset != 0) (idItem.buffer as ByteBuffer).getInt(idOffset + idItem.position) else 0,
                auth as CharArray,
                index * 2
            )
            // Length of the codepoint vector stored at field offset 16.
            val lengthItem = glyph.metadataItem()
            val lengthOffset = lengthItem.offsetOf(16)
            val codepointsLength = if (lengthOffset != 0) {
                val fieldPosition = lengthOffset + lengthItem.position
                val vectorStart = (lengthItem.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
                (lengthItem.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                0
            }
            // An absent or empty codepoint vector fails here with IllegalArgumentException before
            // the trie insert, which would otherwise get an end of -1.
            require(codepointsLength > 0) { "invalid metadata codepoint length" }
            val rangeItem = glyph.metadataItem()
            val rangeOffset = rangeItem.offsetOf(16)
            val codepointsEnd = if (rangeOffset != 0) {
                val fieldPosition = rangeOffset + rangeItem.position
                val vectorStart = (rangeItem.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
                (rangeItem.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                0
            }
            (requestCounter as EmojiTrieNode).put(glyph, 0, codepointsEnd - 1)
        }
    }

    /**
     * Photo upload role: callTool uses the token provider and account name, and the AtomicLong
     * numbers each JSON-RPC request starting at 1.
     */
    constructor(tokenProvider: TokenProvider, auth: String) {
        factory = tokenProvider
        this.auth = auth
        requestCounter = AtomicLong()
    }

    /**
     * Regex role: keeps the matcher for matchRange and the input, and the group collection is
     * given this instance as its owner.
     */
    constructor(matcher: Matcher, input: String) {
        factory = matcher
        auth = input
        requestCounter = GroupCollection(0).apply { owner = this@PhotoUploadClient }
    }

    /**
     * Vector animation role: the other three fields start null, and the vector methods fill them
     * lazily as result caches.
     */
    constructor(animations: ComponentAnimations) {
        factory = animations
    }

    /**
     * Decay role: the spec is wrapped in a SpecHolder stored as factory, and decayVelocity reads
     * it back from there.
     */
    constructor(animationSpec: FloatSpec) : this(SpecHolder(12).apply { spec = animationSpec })

    /**
     * Leaves every field null, so any method used afterwards needs its fields set first, for
     * example through setMethod.
     */
    constructor()

    /**
     * Gets each component's velocity at playTimeNanos from the animation at the same index. The
     * result vector is created once from initialVelocity and reused, so the next call overwrites
     * the returned object.
     */
    override fun vectorVelocity(
        playTimeNanos: Long,
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): MotionVector {
        if (requestCounter == null) {
            requestCounter = initialVelocity.newVector()
        }
        val velocityVector = requestCounter as MotionVector
        // The loop count comes from the cached vector, so later calls still use the size of the
        // first vector.
        for (i in 0 until velocityVector.componentCount()) {
            velocityVector.updateComponent(
                (factory as ComponentAnimations).get(i).velocityAtNanos(
                    playTimeNanos,
                    initialValue.componentAt(i),
                    targetValue.componentAt(i),
                    initialVelocity.componentAt(i)
                ),
                i
            )
        }
        return velocityVector
    }

    /**
     * Uses the same per-component scheme for the value but caches into auth, kept apart from the
     * velocity cache so the two results don't overwrite each other.
     */
    override fun vectorValue(
        playTimeNanos: Long,
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): MotionVector {
        if (auth == null) {
            auth = initialValue.newVector()
        }
        val valueVector = auth as MotionVector
        for (i in 0 until valueVector.componentCount()) {
            valueVector.updateComponent(
                (factory as ComponentAnimations).get(i).valueAtNanos(
                    playTimeNanos,
                    initialValue.componentAt(i),
                    targetValue.componentAt(i),
                    initialVelocity.componentAt(i)
                ),
                i
            )
        }
        return valueVector
    }

    /**
     * Velocity each component reaches at its end, so no play time is needed; the result is cached
     * in uploadFolderId.
     */
    override fun vectorEndVelocity(
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): MotionVector {
        if (uploadFolderId == null) {
            uploadFolderId = initialVelocity.newVector()
        }
        val endVelocityVector = uploadFolderId as MotionVector
        for (i in 0 until endVelocityVector.componentCount()) {
            endVelocityVector.updateComponent(
                (factory as ComponentAnimations).get(i).finalVelocity(
                    initialValue.componentAt(i),
                    targetValue.componentAt(i),
                    initialVelocity.componentAt(i)
                ),
                i
            )
        }
        return endVelocityVector
    }

    /**
     * Fetches the upload folder id with photo_upload_folder only when none is cached, then calls
     * begin_photo_upload with the folder, name and size and maps the result to an UploadTarget.
     */
    override suspend fun openResource(
        photo: PhotoFile
    ): UploadTarget {
        var folder = uploadFolderId as String?
        if (folder == null) {
            folder = callTool(
                name = "photo_upload_folder",
                arguments = buildJsonObject {}
            ).getValue("id").jsonPrimitive.content
            // Cached so that later uploads on this instance need one tool call instead of two.
            uploadFolderId = folder
        }

        return UploadMapper.toSession(
            callTool(
                name = "begin_photo_upload",
                arguments = buildJsonObject {
                    put("parent_id", folder)
                    put("name", photo.name)
                    put("size", photo.size)
                }
            )
        )
    }

    /**
     * The vector animation lasts as long as its slowest component, and 0 if there are no
     * components; for example, component durations of 300 and 500 give 500.
     */
    override fun vectorDuration(
        initialValue: MotionVector,
        targetValue: MotionVector,
        initialVelocity: MotionVector
    ): Long {
        var duration = 0L
        for (i in 0 until initialValue.componentCount()) {
            duration = Math.max(
                duration,
                (factory as ComponentAnimations).get(i).durationNanosFor(
                    initialValue.componentAt(i),
                    targetValue.componentAt(i),
                    initialVelocity.componentAt(i)
                )
            )
        }
        return duration
    }

    /**
     * Completes an upload by sending its id, the collected etags as a JSON array of strings and
     * the modification time, and returns the id from the result.
     */
    override suspend fun sendRequest(
        uploadId: String,
        etags: List<String>,
        modifiedAt: String
    ): String {
        return callTool(
            name = "complete_photo_upload",
            arguments = buildJsonObject {
                put("id", uploadId)
                put("etags", JsonArray(etags.map { JsonPrimitive(it) }))
                put("modified_at", modifiedAt)
            }
        ).getValue("id").jsonPrimitive.content
    }

    /**
     * Maps the status string to a result: complete carries node_id, pending carries the upload
     * session rebuilt through UploadMapper, and missing is the MissingUpload object; any other
     * string throws PhotoServiceException.
     */
    override suspend fun fetchUrl(uploadId: String): UploadStatus {
        val result = callTool(
            name = "photo_upload_status",
            arguments = buildJsonObject {
                put("id", uploadId)
            }
        )

        return when (val status = result.getValue("status").jsonPrimitive.content) {
            "complete" -> CompletedUpload(
                result.getValue("node_id").jsonPrimitive.content
            )
            "pending" -> PendingUpload(
                UploadMapper.toSession(result.getValue("upload").jsonObject)
            )
            "missing" -> MissingUpload
            else -> throw PhotoServiceException("Unknown upload state")
        }
    }

    /**
     * Sends the stream as the body of an HTTP PUT on the IO dispatcher, so the blocking write and
     * the wait for the reply don't hold the caller's thread.
     */
    override suspend fun uploadStream(
        url: String,
        stream: InputStream,
        length: Long
    ) {
        withContext(Dispatchers.IO) {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "PUT"
                connection.doOutput = true
                // The body length is fixed up front and the body is streamed without being
                // buffered whole; the stream must then yield exactly length bytes, or the
                // connection throws an IOException.
                connection.setFixedLengthStreamingMode(length)
                connection.outputStream.use { stream.copyTo(it) }
                // Reading the response code makes the connection finish the request and wait for
                // the server's reply; a reply other than 2xx fails the upload.
                val code = connection.responseCode
                if (code !in 200..299) {
                    throw HttpStatusException(code)
                }
            } finally {
                // Runs on success and on every failure, including HttpStatusException, so the
                // connection is always disconnected.
                connection.disconnect()
            }
        }
    }

    /**
     * The URL in factory is required, otherwise IllegalStateException is thrown. The headers are
     * built from requestCounter, and the uploadFolderId map is copied with toMap, so later changes
     * to that map don't reach the built request.
     */
    fun buildRequest(): JmapRepository {
        val request = JmapRepository(7)
        val url = factory as RequestUrl? ?: error("url == null")
        return request.apply {
            primary = url
            extra = auth as String
            accountName = HeaderLists.build(requestCounter as HeaderListBuilder)
            secondary = (uploadFolderId as Map<*, *>).toMap()
        }
    }

    /**
     * Sends one JSON-RPC 2.0 tools/call request and returns result.structuredContent, throwing
     * PhotoServiceException on a protocol error or a refused tool call.
     */
    suspend fun callTool(
        name: String,
        arguments: JsonObject
    ): JsonObject {
        // Each call takes the next id from the shared counter, so concurrent calls on one instance
        // get distinct ids that the reply check below can match.
        val requestId = (requestCounter as AtomicLong).incrementAndGet()
        // A token is requested on every call, with auth as the account name.
        val token = (factory as TokenProvider).getToken("ixvoro-drive", auth as String).value
        val request = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", requestId)
            put("method", "tools/call")
            put("params", buildJsonObject {
                put("name", name)
                put("arguments", arguments)
            })
        }
        val responseBytes = TrustedHostFetcher.fetch(
            "https://photos.cloudhost.example/mcp",
            token,
            "POST",
            request
        )
        // The body is decoded as UTF-8 and must be a JSON object, otherwise jsonObject throws.
        val response = Json.parseToJsonElement(String(responseBytes, Charsets.UTF_8)).jsonObject

        // A reply with another protocol version or another id fails with IllegalArgumentException,
        // so a reply to a different request is never taken for this one.
        require(response["jsonrpc"]?.jsonPrimitive?.content == "2.0")
        require(response["id"]?.jsonPrimitive?.long == requestId)
        // Any error member, whatever its content, becomes a generic PhotoServiceException, and its
        // details are not passed on.
        if (response["error"] != null) {
            throw PhotoServiceException("MCP request failed")
        }

        val result = response.getValue("result").jsonObject
        // A tool can answer without a protocol error yet set isError to true, which is treated as
        // a refusal; a missing or non-boolean isError counts as success.
        if (result["isError"]?.jsonPrimitive?.booleanOrNull == true) {
            throw PhotoServiceException("Photo operation refused")
        }

        // result and structuredContent must both be present JSON objects, otherwise getValue
        // throws NoSuchElementException.
        return result.getValue("structuredContent").jsonObject
    }

    /**
     * Removes the runnable that scheduleTimeout stored for this token, under the same
     * requestCounter lock, and takes it off the handler so it doesn't fire; a token with no entry
     * is ignored.
     */
    fun cancelTimeout(token: TimeoutToken) {
        val runnable = synchronized(requestCounter!!) {
            (uploadFolderId as LinkedHashMap<Any?, Any?>).remove(token) as Runnable?
        }
        if (runnable != null) {
            ((factory as HandlerHolder).handler as Handler).removeCallbacks(runnable)
        }
    }

    /**
     * If any change in the batch is already consumed, the current dispatch is cancelled through
     * cancelDispatch and nothing else is sent.
     */
    fun dispatchPointerEvent(event: PointerEventBatch, consume: Boolean) {
        val filter = uploadFolderId as PointerFilter
        val changes = event.changes
        for (i in 0 until changes.size) {
            if ((changes[i] as PointerChange).isConsumed()) {
                cancelDispatch(event)
                return
            }
        }
        val coordinates = factory as LayoutPosition? ?: error("layoutCoordinates not set")
        // Converts the local origin to root coordinates so the bridge can relate the event
        // positions to this layout.
        val offset = coordinates.toRootOffset(0L)
        val callback = PointerDispatchCallback(21).apply {
            owner = this@PhotoUploadClient
            this.filter = filter
        }
        MotionEventBridge.dispatch(event, offset, callback, false)
        // Only while the state is Dispatching: if consume is true, every change is consumed, and
        // the handled flag is set to the inverse of the filter's passThrough.
        if ((auth as DispatchState?) == DispatchState.Dispatching) {
            if (consume) {
                for (i in 0 until changes.size) {
                    (changes[i] as PointerChange).consume()
                }
            }
            val flag = event.handledFlag
            if (flag != null) {
                flag.value = !filter.passThrough
            }
        }
    }

    @Synchronized
    fun executorService(): ExecutorService {
        var executor = factory as ThreadPoolExecutor?
        if (executor == null) {
            executor = ThreadPoolExecutor(
                0,
                Int.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                SynchronousQueue<Runnable>(),
                NamedThreadFactory(HttpUtil.clientName + " Dispatcher", false)
            )
            factory = executor
        }
        return executor
    }

    /**
     * Releases the call's per-host slot, removes it from the running deque, then promotes waiting
     * calls into the freed slots; a call missing from the deque throws AssertionError.
     */
    fun onCallFinished(call: QueuedCall) {
        call.callsPerHost.decrementAndGet()
        val running = requestCounter as ArrayDeque<Any?>
        synchronized(this) {
            if (!running.remove(call)) {
                throw AssertionError("Call wasn't in-flight!")
            }
        }
        startReadyCalls()
    }

    /**
     * The list is created on first use and cached in uploadFolderId, so every call returns the
     * same list.
     */
    fun capturedGroups(): List<*> {
        var groups = uploadFolderId as GroupList?
        if (groups == null) {
            groups = GroupList(0).apply { owner = this@PhotoUploadClient }
            uploadFolderId = groups
        }
        return groups
    }

    /**
     * Matcher.end is exclusive, so a start of 3 and an end of 6 give 3..5; with no current match,
     * the matcher throws IllegalStateException.
     */
    fun matchRange(): IntRange {
        val matcher = factory as Matcher
        return matcher.start() until matcher.end()
    }

    /**
     * For each component, the spec estimates the fling's distance and duration from the initial
     * velocity, and the spline gives a velocity coefficient for the elapsed fraction of that
     * duration.
     */
    fun decayVelocity(playTimeNanos: Long, initialValue: MotionVector, initialVelocity: MotionVector): MotionVector {
        if (requestCounter == null) {
            requestCounter = initialValue.newVector()
        }
        val velocityVector = requestCounter as MotionVector
        for (i in 0 until velocityVector.componentCount()) {
            val holder = factory as SpecHolder
            val velocity = initialVelocity.componentAt(i)
            // Converts nanoseconds to milliseconds with truncation, to match the estimate's
            // duration in milliseconds.
            val playTimeMillis = playTimeNanos / 1000000L
            val estimate = (holder.spec as FlingEstimator).estimate(velocity)
            val duration = estimate.durationMillis
            // A duration of 0 or less evaluates the spline at fraction 1, the end of the fling.
            val coefficient = FlingSpline.evaluate(
                if (duration > 0L) playTimeMillis.toFloat() / duration else 1.0f
            ).velocityCoefficient
            // coefficient × distance / duration is per millisecond, and ×1000 makes it per second,
            // signed like the initial velocity; for example, 0.5 × 200 / 400 × 1000 = 250.
            velocityVector.updateComponent(
                Math.signum(estimate.initialVelocity) * coefficient * estimate.distance / duration * 1000.0f,
                i
            )
        }
        return velocityVector
    }

    /**
     * Reuses the stored model for key if it is an instance of type, otherwise creates and stores a
     * new one. All of this runs under the lock held in uploadFolderId, so concurrent callers don't
     * create two models for one key.
     */
    fun getModel(type: TypeRef, key: String): StoredModel {
        var model: StoredModel?
        synchronized(uploadFolderId as ExtrasKey) {
            model = (factory as ModelStore).models.get(key) as StoredModel?
            if (type.isInstanceOf(model)) {
                val modelFactory = auth as ModelFactory?
                if (modelFactory is StateAwareFactory) {
                    val lifecycle = modelFactory.lifecycle
                    if (lifecycle != null) {
                        SavedStateSupport.attachIfNeeded(model!!, modelFactory.registry!!, lifecycle)
                    }
                }
            } else {
                val extras = MutableExtras(requestCounter as Extras)
                // The key is added to a copy of the default extras, so the factory receives the
                // key it is creating for.
                extras.values.put(HandlerHolder.viewModelKey, key)
                val modelFactory = auth as ModelFactory
                // Each AbstractMethodError from an unimplemented factory method falls back to the
                // next, simpler creation method.
                model = try {
                    modelFactory.createModel(type, extras)
                } catch (e: AbstractMethodError) {
                    try {
                        modelFactory.createModelWithExtras(type.javaType, extras)
                    } catch (e1: AbstractMethodError) {
                        modelFactory.createModelOf(type.javaType)
                    }
                }
                // put returns the model that was replaced, which held the wrong type, and that
                // model is cleared.
                val previous = (factory as ModelStore).models.put(key, model!!) as StoredModel?
                previous?.clear()
            }
        }
        return model!!
    }

    /**
     * Accepts only a non-empty method that takes no request body: POST, PUT, PATCH, PROPPATCH and
     * REPORT throw IllegalArgumentException. For example, GET is stored in auth while PUT fails.
     */
    fun setMethod(method: String) {
        require(method.length > 0) { "method.isEmpty() == true" }
        require(
            !(method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" ||
                method == "REPORT")
        ) { "method $method must have a request body." }
        auth = method
    }

    /**
     * Promotes queued calls while fewer than 64 are running in total and fewer than 5 per host,
     * then starts them outside the lock.
     */
    fun startReadyCalls() {
        val executableCalls = ArrayList<QueuedCall>()
        synchronized(this) {
            val iterator = (auth as ArrayDeque<*>).iterator()
            while (iterator.hasNext()) {
                val call = iterator.next() as QueuedCall
                // Once the total limit is reached, the remaining calls stay queued until
                // onCallFinished frees a slot.
                if ((requestCounter as ArrayDeque<Any?>).size >= 64) {
                    break
                }
                // A call whose host is at its limit stays queued, but the loop goes on, so calls
                // to other hosts behind it can still start.
                if (call.callsPerHost.get() < 5) {
                    iterator.remove()
                    call.callsPerHost.incrementAndGet()
                    executableCalls.add(call)
                    (requestCounter as ArrayDeque<Any?>).add(call)
                }
            }
            synchronized(this) {
                (requestCounter as ArrayDeque<*>).size
                (uploadFolderId as ArrayDeque<*>).size
            }
        }
        // When the pool is shut down, each promoted call gives back its host slot and running
        // entry and is failed with InterruptedIOException through its callback.
        if (executorService().isShutdown) {
            for (i in 0 until executableCalls.size) {
                val call = executableCalls[i]
                call.callsPerHost.decrementAndGet()
                synchronized(this) {
                    (requestCounter as ArrayDeque<Any?>).remove(call)
                }
                val failure = InterruptedIOException("executor rejected")
                failure.initCause(null)
                call.httpCall.releaseOnFailure(failure)
                (call.callbackHolder.callback as FailureListener).onFailed(failure)
            }
        } else {
            // Execution happens outside the synchronized block, so submitting a call never runs
            // while this lock is held.
            for (i in 0 until executableCalls.size) {
                val call = executableCalls[i]
                val executor: Executor = executorService()
                val httpCall = call.httpCall
                var success = false
                try {
                    executor.execute(call)
                    success = true
                } catch (e: RejectedExecutionException) {
                    val failure = InterruptedIOException("executor rejected")
                    failure.initCause(e)
                    call.httpCall.releaseOnFailure(failure)
                    (call.callbackHolder.callback as FailureListener).onFailed(failure)
                } finally {
                    // After a rejection, the call is passed to the dispatcher's onCallFinished so
                    // its slots are released and other calls can be promoted.
                    if (!success) {
                        httpCall.client.dispatcher.onCallFinished(call)
                    }
                }
            }
        }
    }

    /**
     * When dispatching, sends the batch to the filter as a cancellation (last argument true); the
     * state is then reset to NotDispatching either way.
     */
    fun cancelDispatch(event: PointerEventBatch) {
        if ((auth as DispatchState?) == DispatchState.Dispatching) {
            val coordinates = factory as LayoutPosition? ?: error("layoutCoordinates not set")
            val offset = coordinates.toRootOffset(0L)
            val filter = uploadFolderId as PointerFilter
            val callback = CancelPointerCallback(1).apply { this.filter = filter }
            MotionEventBridge.dispatch(event, offset, callback, true)
        }
        auth = DispatchState.NotDispatching
    }

    /**
     * Stores the timeout runnable under the requestCounter lock so cancelTimeout can find it by
     * token, then posts it to the handler with a delay.
     */
    fun scheduleTimeout(token: TimeoutToken) {
        val timeout = TimeoutRunnable(6).apply {
            owner = this@PhotoUploadClient
            this.token = token
        }
        synchronized(requestCounter!!) {
            (uploadFolderId as LinkedHashMap<Any?, Any?>).put(token, timeout)
        }
        // Fires after 90 minutes.
        ((factory as HandlerHolder).handler as Handler).postDelayed(timeout, 5400000L)
    }
}
