/*
 * Holds several unrelated behaviours behind one class, picked by the constructor and recorded in
 * kind. These are per-paragraph text intrinsics built from an annotated string, a JMAP client that
 * pushes contacts and calendar events with change detection against a local mirror table, and a
 * drive client that resolves folder paths and starts and completes uploads. It also covers a
 * frame-awaiter registry with a generation counter, a saved-state map, request formatting and
 * copying, and bidi-aware caret positions over an Android Layout. The five generic slots hold
 * different types per variant, so each method casts them and works only on an instance whose slots
 * were filled for it. For JMAP, loadSession must succeed before call or the sync methods, because
 * it stores the account id in tertiary and the API url in secondary.
 */
package unnamed

import android.text.Layout
import android.text.TextUtils
import java.io.InputStream
import java.net.URLEncoder
import java.text.Bidi
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Shared implementation for several variants; [kind] tells which one an instance is
 * and how the generic slots below are used.
 */
class JmapRepository : PhotoUploadApi, ParagraphIntrinsics {
    /**
     * Chosen by the constructor; call sends kind 2 to the drive REST path and every other kind to
     * the JMAP envelope, and toString formats only kind 7.
     */
    val kind: Byte
    /**
     * Slot meanings per variant: for the JMAP client (kind 3), primary is the token provider,
     * extra the account name, accountName the mirror database, and secondary and tertiary are the
     * API url and account id from loadSession. For the drive client (kind 2), secondary caches the
     * personal space id and tertiary the folder-id cache.
     */
    var primary: Any? = null
    var secondary: Any? = null
    var tertiary: Any? = null
    var extra: Any? = null
    var accountName: Any? = null

    /** As a database's connection manager (WorkDatabase): its connection pool. */
    @JvmField
    var connectionManager: Any? = null

    /**
     * Splits the text into paragraphs from its paragraph style ranges, gives each one a style
     * merged over the default, and builds one ParagraphIntrinsicInfo per paragraph into extra. The
     * placeholder list stays in accountName, and the lazy min and max widths go in secondary and
     * tertiary.
     */
    constructor(
        annotatedString: AnnotatedString,
        density: DensityInfo,
        fontResolver: FontFamilyResolver,
        style: RichTextStyle,
        placeholders: List<AnnotatedRange>,
        flag: Boolean
    ) {
        kind = 5
        primary = annotatedString
        accountName = placeholders
        // The width lambdas get this through their f field before the lazy is created;
        // LazyThreadSafetyMode.NONE computes on first read of min/maxIntrinsicWidth without any
        // locking between threads.
        val minWidth = IntrinsicWidthLambda(0.toByte())
        minWidth.f = this
        secondary = lazy(LazyThreadSafetyMode.NONE, minWidth)
        val maxWidth = IntrinsicWidthLambda(1.toByte())
        maxWidth.f = this
        tertiary = lazy(LazyThreadSafetyMode.NONE, maxWidth)
        val defaultStyle = style.paragraphStyle
        val paragraphStyles = annotatedString.paragraphStyles
        val text = annotatedString.text
        // The sweep below depends on ranges arriving in start order, so an enclosing range is
        // always seen before the ranges nested in it.
        val sorted: List<AnnotatedRange> = if (paragraphStyles != null) {
            paragraphStyles.sortedWith(RangeStartComparator(6.toByte()))
        } else {
            emptyList()
        }

        // Flatten nested paragraph style ranges into consecutive, non-overlapping ranges.
        val normalized = ArrayList<AnnotatedRange>()
        // stack holds the ranges still open at the sweep position, innermost last, each already
        // carrying the style merged from its enclosing ranges; lastOffset is where the emitted
        // output currently ends. Example: ranges [0,10) A and [2,5) B with text length 12 emit
        // (0,2,A), (2,5,A+B), (5,10,A), then (10,12,default).
        val stack = ArrayDeque<AnnotatedRange>()
        var lastOffset = 0
        for (range in sorted) {
            val rangeStyle = defaultStyle.merge(range.a as ParagraphStyle)
            val start = range.b
            val end = range.c
            // A start past the end would make the emitted pieces run backwards, so it is rejected
            // before anything is pushed.
            if (start > end) {
                InlineClassHelper.throwIllegalArgumentException("Reversed range is not supported")
            }
            // Emits the open ranges up to the new start. If the top still covers start, it emits
            // lastOffset..start and the loop ends because lastOffset now equals start; otherwise
            // it emits through the top's end and pops every range that ends at that same offset.
            while (lastOffset < start && !stack.isEmpty()) {
                val top = stack.last()
                val topEnd = top.c
                val topStyle = top.a
                if (start < topEnd) {
                    normalized.add(AnnotatedRange(lastOffset, start, topStyle))
                    lastOffset = start
                    continue
                }
                normalized.add(AnnotatedRange(lastOffset, topEnd, topStyle))
                lastOffset = top.c
                while (!stack.isEmpty() && lastOffset == stack.last().c) {
                    stack.removeLast()
                }
            }
            // Text between the last closed range and this one belongs to no range and gets the
            // default style.
            if (lastOffset < start) {
                normalized.add(AnnotatedRange(lastOffset, start, defaultStyle))
                lastOffset = start
            }
            val top = stack.lastOrNull()
            if (top != null) {
                val topEnd = top.c
                val topStyle = top.a
                val topStart = top.b
                // A range with exactly the top's bounds replaces it, with the top's style merged
                // under the new one, so the same span is never emitted twice.
                if (topStart == start && topEnd == end) {
                    stack.removeLast()
                    val merged = (topStyle as ParagraphStyle).merge(rangeStyle)
                    stack.addLast(AnnotatedRange(start, end, merged))
                } else if (topStart == topEnd) {
                    normalized.add(AnnotatedRange(topStart, topEnd, topStyle))
                    stack.removeLast()
                    stack.addLast(AnnotatedRange(start, end, rangeStyle))
                } else {
                    // A range that starts inside the top but ends after it would partially
                    // overlap, which cannot be expressed as nesting, so it throws.
                    if (topEnd < end) {
                        throw IllegalArgumentException()
                    }
                    // A range fully nested in the top inherits the top's style beneath its own.
                    val merged = (topStyle as ParagraphStyle).merge(rangeStyle)
                    stack.addLast(AnnotatedRange(start, end, merged))
                }
            } else {
                stack.addLast(AnnotatedRange(start, end, rangeStyle))
            }
        }
        // After the last range, closes the remaining open ranges from innermost outward, emitting
        // each up to its end and popping all ranges that end there together.
        while (lastOffset <= text.length && !stack.isEmpty()) {
            val top = stack.last()
            val topStyle = top.a
            val topEnd = top.c
            normalized.add(AnnotatedRange(lastOffset, topEnd, topStyle))
            while (!stack.isEmpty() && topEnd == stack.last().c) {
                stack.removeLast()
            }
            lastOffset = topEnd
        }
        // Text after every range gets the default style, so the pieces always cover 0 to
        // text.length.
        if (lastOffset < text.length) {
            normalized.add(AnnotatedRange(lastOffset, text.length, defaultStyle))
        }
        // Text with no ranges and no characters still yields one empty paragraph, so extra is
        // never an empty list.
        if (normalized.isEmpty()) {
            normalized.add(AnnotatedRange(0, 0, defaultStyle))
        }

        val infos = ArrayList<ParagraphIntrinsicInfo>(normalized.size)
        for (range in normalized) {
            val start = range.b
            val end = range.c
            // A zero-length paragraph skips substring and gets an empty text.
            val paragraphText = if (start != end) text.substring(start, end) else ""
            // Span styles for the paragraph come from AnnotatedStrings.localSpanStyles over
            // [start, end); a null result becomes an empty list.
            val paragraph = AnnotatedString(paragraphText, AnnotatedStrings.localSpanStyles(annotatedString, start, end, KeepAllSpans(14.toByte())) ?: emptyList())
            var paragraphStyle = range.a as ParagraphStyle
            // A textDirection of 0 is replaced with the default style's direction; the other eight
            // fields are copied unchanged.
            if (paragraphStyle.textDirection == 0) {
                paragraphStyle = ParagraphStyle(
                    paragraphStyle.a,
                    defaultStyle.textDirection,
                    paragraphStyle.c,
                    paragraphStyle.d,
                    paragraphStyle.e,
                    paragraphStyle.f,
                    paragraphStyle.g,
                    paragraphStyle.h,
                    paragraphStyle.i
                )
            }
            val paragraphTextStyle = RichTextStyle(style.spanStyle, defaultStyle.merge(paragraphStyle))
            val spanStyles = paragraph.spanStyles ?: emptyList()
            // The full placeholder list is scanned for every paragraph, so the cost is paragraphs
            // times placeholders.
            val allPlaceholders = accountName as List<AnnotatedRange>
            val paragraphPlaceholders = ArrayList<AnnotatedRange>(allPlaceholders.size)
            for (placeholder in allPlaceholders) {
                val placeholderStart = placeholder.b
                val placeholderEnd = placeholder.c
                // A placeholder that touches a paragraph must lie wholly inside it, otherwise it
                // throws. Kept placeholders are shifted to paragraph-relative offsets; for
                // example, paragraph [10,20) and placeholder [12,13) give [2,3).
                if (AnnotatedStrings.intersect(start, end, placeholderStart, placeholderEnd)) {
                    if (start > placeholderStart || placeholderEnd > end) {
                        InlineClassHelper.throwIllegalArgumentException("placeholder can not overlap with paragraph.")
                    }
                    paragraphPlaceholders.add(AnnotatedRange(placeholderStart - start, placeholderEnd - start, placeholder.a))
                }
            }
            val intrinsics = ParagraphIntrinsicsFactory.create(
                paragraphText,
                paragraphTextStyle,
                spanStyles,
                density,
                fontResolver,
                paragraphPlaceholders,
                flag
            )
            // The info keeps the absolute start and end of the paragraph within the whole text,
            // next to its intrinsics.
            val info = ParagraphIntrinsicInfo()
            info.intrinsics = intrinsics
            info.startIndex = start
            info.endIndex = end
            infos.add(info)
        }
        extra = infos
    }

    /**
     * JMAP sync variant: tokens and account name are used by fetchToken, and the mirror database
     * in accountName stores remote ids and content hashes for pushChanges. secondary and tertiary
     * stay null until loadSession fills them.
     */
    constructor(tokens: TokenProvider, account: String, database: MirrorDatabase) {
        kind = 3
        this.primary = tokens
        this.extra = account
        this.accountName = database
    }

    /**
     * Drive variant: folderName becomes the second level of every upload path in openResource, and
     * tertiary is the folder-id cache that ensureFolder reads and fills, keyed by the full path
     * list.
     */
    constructor(tokens: TokenProvider, account: String, folderName: String?) {
        kind = 2
        this.primary = tokens
        this.extra = account
        this.accountName = folderName
        tertiary = LinkedHashMap<List<String>, String>()
    }

    /**
     * Saved-state variant: primary is a copy of the initial values, secondary and tertiary map
     * keys to state holders that putValue updates, and extra is a provider that points back to
     * this instance.
     */
    constructor(initial: Map<String, Any?>) {
        kind = 9
        primary = LinkedHashMap(initial)
        accountName = LinkedHashMap<String, Any?>()
        secondary = LinkedHashMap<String, MutableStateValue>()
        tertiary = LinkedHashMap<String, MutableStateValue>()
        val provider = SavedStateProvider(2.toByte())
        provider.registry = this
        extra = provider
    }

    /**
     * Awaiter-registry variant: primary is the lock object, secondary the packed
     * count-and-generation counter, tertiary the active awaiter vector and extra a spare vector
     * that drainAwaiters swaps in.
     */
    constructor() {
        kind = 1
        primary = Any()
        secondary = AtomicInteger(0)
        tertiary = MutableVector()
        extra = MutableVector()
    }

    /**
     * Sets only the kind; every slot starts null, so each slot a later method casts has to be
     * assigned before that method runs.
     */
    constructor(kind: Byte) {
        this.kind = kind
    }

    /**
     * Asks the provider in primary for a token with a fixed scope name for the account in extra;
     * call and loadSession both use it.
     */
    suspend fun fetchToken(): String =
        (primary as TokenProvider).getToken("stalwart", extra as String).value

    /**
     * Creates the master table if needed and writes the identity hash from the RoomOpenDelegate in
     * accountName under a fixed row id; INSERT OR REPLACE means repeated calls overwrite that one
     * row.
     */
    fun writeIdentityHash(connection: ConnectionWrapper) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        SQLite.execSQL(
            connection,
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + (accountName as RoomOpenDelegate).identityHash + "')"
        )
    }

    /** Sends only the items whose content changed since the last sync, in batches of 50. */
    suspend fun pushChanges(
        capability: String,
        method: String,
        objectKind: String,
        items: ArrayList<Pair<String, JsonObject>>
    ) {
        // Each chunk of up to 50 items becomes one set request; a chunk whose items all match
        // their stored hashes sends nothing.
        for (chunk in items.chunked(50)) {
            val toCreate = LinkedHashMap<String, Pair<String, JsonObject>>()
            val toUpdate = LinkedHashMap<String, Pair<String, JsonObject>>()
            chunk.forEachIndexed { index, item ->
                val uid = item.first
                val json = item.second
                // Compares the item's content hash with the hash stored in the mirror row for this
                // account, object kind and uid; no row counts as changed.
                val hash = contentHash(json)
                val database = accountName as MirrorDatabase
                val cursor = database.readableDatabase.rawQuery(
                    "SELECT remote,hash FROM mirror WHERE subject=? AND kind=? AND uid=?",
                    arrayOf(extra as String, objectKind, uid)
                )
                val existing = cursor.use {
                    if (it.moveToFirst()) Pair(it.getString(0), it.getString(1)) else null
                }
                // Changed items with a stored, non-empty remote id go to update, keyed by that id.
                // The rest go to create, keyed by their position in the chunk; for example, item 3
                // of the chunk gets creation key "3".
                if (existing?.second != hash) {
                    val remote = existing?.first
                    if (remote != null && remote.length != 0) {
                        toUpdate[existing.first] = Pair(uid, json)
                    } else {
                        toCreate["" + index] = Pair(uid, json)
                    }
                }
            }
            if (toCreate.isEmpty() && toUpdate.isEmpty()) {
                continue
            }
            val arguments = LinkedHashMap<String, JsonElement>()
            if (toCreate.isNotEmpty()) {
                arguments["create"] = buildJsonObject {
                    for ((key, value) in toCreate) {
                        put(key, value.second)
                    }
                }
            }
            if (toUpdate.isNotEmpty()) {
                arguments["update"] = buildJsonObject {
                    for ((key, value) in toUpdate) {
                        // Updates send the object without its uid field.
                        put(key, JsonObject(value.second - "uid"))
                    }
                }
            }
            // For the calendar capability the request turns off server-sent scheduling messages.
            if (capability == "urn:ietf:params:jmap:calendars") {
                arguments["sendSchedulingMessages"] = JsonPrimitive(false)
            }
            // call throws when notCreated is non-empty, so the mirror rows below are written only
            // when no creation in the chunk was rejected.
            val response = call(capability, method, JsonObject(arguments)) as JsonObject

            val created = response["created"] as? JsonObject
            // Each creation whose key comes back in created is saved with its new remote id and
            // current hash. A creation missing from the response keeps its old mirror state, so it
            // counts as changed again next time.
            for ((key, value) in toCreate) {
                val remoteId = created?.get(key)?.jsonObject?.get("")?.jsonPrimitive?.content
                if (remoteId != null) {
                    (accountName as MirrorDatabase).saveMirror(
                        extra as String,
                        objectKind,
                        value.first,
                        remoteId,
                        contentHash(value.second)
                    )
                }
            }
            // Rejected updates are saved with an empty remote id and empty hash, so the next push
            // treats them as new creations; accepted ones keep their remote id and store the new
            // hash.
            val notUpdated = (response["notUpdated"] as? JsonObject)?.keys ?: emptySet()
            for ((key, value) in toUpdate) {
                val database = accountName as MirrorDatabase
                val subject = extra as String
                val uid = value.first
                val rejected = notUpdated.contains(key)
                var hash = ""
                val remote = if (rejected) "" else key
                if (!notUpdated.contains(key)) {
                    hash = contentHash(value.second)
                }
                database.saveMirror(subject, objectKind, uid, remote, hash)
            }
        }
    }

    /**
     * The first call runs the lazy from the constructor; later calls return the cached number.
     */
    override fun minIntrinsicWidth(): Float = ((secondary as Lazy<*>).value as Number).toFloat()

    /**
     * True as soon as any paragraph reports stale resolved fonts.
     */
    override fun hasStaleResolvedFonts(): Boolean = (extra as ArrayList<ParagraphIntrinsicInfo>).any { it.intrinsics.hasStaleResolvedFonts() }

    override fun maxIntrinsicWidth(): Float = ((tertiary as Lazy<*>).value as Number).toFloat()

    /**
     * Adds an awaiter under the lock and returns a one-time handle that removes it. The counter
     * packs the number of registrations since the last reset in its low 27 bits and a 4-bit
     * generation in bits 27 to 30. The generation seen at registration is handed to the removal
     * action.
     */
    fun registerAwaiter(awaiter: FrameAwaiter, onNewAwaiters: (() -> Any?)?): DisposableHandle {
        val generation = IntRef()
        generation.element = -1
        val isFirst: Boolean
        synchronized(primary as Any) {
            // A failure stored by an earlier callback error makes every later registration fail at
            // once and get the idle handle.
            val failure = accountName as Throwable?
            if (failure != null) {
                awaiter.fail(failure)
                return UploadMapper.idleHandle
            }
            val counter = secondary as AtomicInteger
            var current: Int
            var next: Int
            do {
                current = counter.get()
                next = current + 1
            } while (!counter.compareAndSet(current, next))
            // The first registration after a reset brings the count to 1. For example, with
            // generation 2 and count 0 the new value is (2 shl 27) + 1, so isFirst is true and
            // generation is 2.
            isFirst = (0x7ffffff and next) == 1
            generation.element = (next ushr 27) and 0xf
            (tertiary as MutableVector).add(awaiter)
        }
        // The callback runs outside the lock and only for the first registration of a generation.
        if (isFirst && onNewAwaiters != null) {
            try {
                onNewAwaiters()
            } catch (e: Throwable) {
                // If the callback throws, the first such failure is stored, every pending awaiter
                // fails with it, the vector is cleared, and the counter moves to the next
                // generation with count 0. The generation wraps modulo 16, so 15 becomes 0.
                synchronized(primary as Any) {
                    if (accountName as Throwable? == null) {
                        accountName = e
                        val awaiters = tertiary as MutableVector
                        val pending = awaiters.content
                        val count = awaiters.size
                        for (index in 0 until count) {
                            (pending[index] as FrameAwaiter).fail(e)
                        }
                        (tertiary as MutableVector).clear()
                        val counter = secondary as AtomicInteger
                        var current: Int
                        do {
                            current = counter.get()
                        } while (!counter.compareAndSet(current, ((((current ushr 27) and 0xf) + 1) and 0xf) shl 27))
                    }
                }
            }
        }
        val onDispose = AwaiterRemoval(0.toByte())
        onDispose.awaiter = awaiter
        onDispose.registry = this
        onDispose.generation = generation
        // The handle carries its own AtomicInteger so its removal action can run only once.
        val handle = DisposeOnceHandle(18.toByte())
        handle.action = onDispose
        handle.disposed = AtomicInteger(0)
        return handle
    }

    override suspend fun openResource(item: UploadItem): UploadSession {
        // Empty segments are dropped and each remaining one passes DriveMapper.validateName before
        // the path is used.
        val segments = item.path.split(*charArrayOf()).filter { it.length > 0 }
        for (segment in segments) {
            DriveMapper.validateName(segment)
        }
        // Both checks throw IllegalArgumentException: the path must have a file name, and "." or
        // ".." segments are refused.
        require(segments.isNotEmpty())
        require(segments.none { it == "." || it == ".." })
        // The folder chain is a fixed top folder, then the folder name from the constructor, then
        // the item's parent segments; ensureFolder creates any that are missing.
        val folders = listOf("T\u00e9l\u00e9phones", accountName as String) + segments.dropLast(1)
        val parentId = ensureFolder(folders)
        val spaceId = personalSpaceId()
        val fileName = segments.last()
        val size = item.size
        val body = buildJsonObject {
            put("space", spaceId)
            put("parent_id", parentId)
            DriveMapper.validateName(fileName)
            put("name", fileName)
            put("size", size)
            // An existing file of the same name in that folder is replaced, not kept beside the
            // new one.
            put("on_conflict", "replace")
        }
        val response = call("uploads", "POST", body) as JsonObject
        return UploadMapper.toSession(response)
    }

    /**
     * For kind 2, target is a path under the drive API and operation is the HTTP method. For every
     * other kind, operation is a JMAP method name and target the capability added to "using" next
     * to core. Only the first method response is read, and JMAP errors become JmapException.
     */
    suspend fun call(target: String, operation: String, payload: JsonObject?): Any? {
        when (kind.toInt()) {
            2 -> {
                val client = TrustedHostFetcher
                val url = "https://drive.cloudhost.example/api/native/" + target
                val token = (primary as TokenProvider).getToken("cloudhost-drive", extra as String).value
                // Uses a different token scope from fetchToken, and passes the payload through as
                // the body, null for GET.
                return client.fetchText(url, token, operation, payload)
            }

            else -> {
                val accountId = JsonPrimitive(tertiary as String?)
                // A payload is required on this branch, and null throws NullPointerException. The
                // stored account id is added last, so it replaces any accountId in the payload.
                val arguments = JsonObject(payload!! + ("accountId" to accountId))
                val request = JsonObject(
                    linkedMapOf(
                        "using" to JsonArray(
                            listOf(JsonPrimitive("urn:ietf:params:jmap:core"), JsonPrimitive(target))
                        ),
                        "methodCalls" to JsonArray(
                            listOf(JsonArray(listOf(JsonPrimitive(operation), arguments, JsonPrimitive(""))))
                        )
                    )
                )
                // Throws IllegalArgumentException if loadSession has not stored an API url on this
                // instance.
                val apiUrl = requireNotNull(secondary as String?)
                val token = fetchToken()
                val bytes = TrustedHostFetcher.fetch(apiUrl, token, "POST", request)
                val text = String(bytes, Charsets.UTF_8)
                val responses = Json.parseToJsonElement(text).jsonObject
                    .getValue("methodResponses").jsonArray.first().jsonArray
                val result = responses[1].jsonObject
                val responseName = responses[0].jsonPrimitive.content
                // A method-level error response throws with its type, or with "error" when no type
                // is given.
                if (responseName == "error") {
                    throw JmapException(result["type"]?.jsonPrimitive?.contentOrNull ?: "error")
                }
                val notCreated = result["notCreated"] as? JsonObject
                // Any rejected creation fails the whole call with the first entry's type, or
                // "notCreated" when it has none.
                if (notCreated != null && notCreated.isNotEmpty()) {
                    throw JmapException(
                        notCreated.values.first().jsonObject["type"]?.jsonPrimitive?.contentOrNull ?: "notCreated"
                    )
                }
                return result
            }
        }
    }

    override suspend fun sendRequest(uploadId: String, etags: List<String>, modifiedAt: String): String {
        // The upload id is URL-encoded so it stays a single path segment.
        val path = "uploads/" + URLEncoder.encode(uploadId, Charsets.UTF_8) + "/complete"
        val body = buildJsonObject {
            put("etags", JsonArray(etags.map { JsonPrimitive(it) }))
            put("modified_at", modifiedAt)
        }
        // Sends the part etags and modification time, then returns the string content of one field
        // of the response object.
        val response = call(path, "POST", body) as Map<String, JsonElement>
        return response.getValue("").jsonPrimitive.content
    }

    override suspend fun fetchUrl(uploadId: String): Any {
        try {
            val response = call("uploads/" + URLEncoder.encode(uploadId, Charsets.UTF_8), "GET", null) as JsonObject
            return UploadFound(UploadMapper.toSession(response))
        } catch (e: HttpStatusException) {
            // A 404 means the upload no longer exists and becomes UploadMissing; every other HTTP
            // status is rethrown.
            if (e.statusCode != 404) {
                throw e
            }
            return UploadMissing
        }
    }

    override suspend fun uploadStream(url: String, stream: InputStream, length: Long): Any? =
        withContext(Dispatchers.IO, uploadPart(url, length, stream, null))

    /**
     * Returns false when the session has no contacts account or no address book exists. Otherwise
     * it returns true after the push, even if no card changed.
     */
    suspend fun syncContacts(contacts: List<ContactRecord>): Boolean {
        if (!loadSession("urn:ietf:params:jmap:contacts")) {
            return false
        }
        val addressBookId = defaultCollectionId("urn:ietf:params:jmap:contacts", "AddressBook/get")
            ?: return false
        val items = contacts.mapTo(ArrayList<Pair<String, JsonObject>>(contacts.size)) { contact ->
            val uid = contact.uid
            val card = buildJsonObject {
                put("@type", "Card")
                put("version", "1.0")
                put("uid", uid)
                put("kind", "individual")
                // Every card joins the single default address book chosen above.
                put("addressBookIds", buildJsonObject { put(addressBookId, true) })
                put("name", buildJsonObject {
                    put("full", contact.fullName)
                    // Only given name and surname are sent as components, and only the ones
                    // present; with neither, the components array is left out.
                    val components = listOfNotNull(
                        contact.givenName?.let { Pair("given", it) },
                        contact.surname?.let { Pair("surname", it) }
                    )
                    if (components.isNotEmpty()) {
                        putJsonArray("components") {
                            for ((componentKind, value) in components) {
                                addJsonObject {
                                    put("kind", componentKind)
                                    put("value", value)
                                }
                            }
                        }
                    }
                })
                if (contact.phones.isNotEmpty()) {
                    put("phones", buildJsonObject {
                        // Phones are keyed "1", "2" and so on by list position, so reordering them
                        // changes the card hash and causes an update. Work maps to a work context,
                        // home to private, mobile to the mobile feature, and other labels get
                        // neither.
                        contact.phones.forEachIndexed { index, phone ->
                            put("" + (index + 1), buildJsonObject {
                                put("number", phone.value)
                                when (phone.label) {
                                    "work" -> put("contexts", buildJsonObject { put("work", true) })
                                    "home" -> put("contexts", buildJsonObject { put("private", true) })
                                    "mobile" -> put("features", buildJsonObject { put("mobile", true) })
                                }
                            })
                        }
                    })
                }
                if (contact.emails.isNotEmpty()) {
                    put("emails", buildJsonObject {
                        // Emails use the same position keys; only home and work labels add a
                        // context.
                        contact.emails.forEachIndexed { index, email ->
                            put("" + (index + 1), buildJsonObject {
                                put("address", email.value)
                                when (email.label) {
                                    "home" -> put("contexts", buildJsonObject { put("private", true) })
                                    "work" -> put("contexts", buildJsonObject { put("work", true) })
                                }
                            })
                        }
                    })
                }
                val organization = contact.organization
                if (organization != null) {
                    put("organizations", buildJsonObject {
                        put("", buildJsonObject { put("name", organization) })
                    })
                }
                val note = contact.note
                if (note != null) {
                    put("notes", buildJsonObject {
                        put("", buildJsonObject { put("note", note) })
                    })
                }
            }
            Pair(uid, card)
        }
        pushChanges("urn:ietf:params:jmap:contacts", "ContactCard/set", "contact", items)
        return true
    }

    /** Returns the id of the collection flagged as default, or of the first one. */
    suspend fun defaultCollectionId(capability: String, method: String): String? {
        val response = call(capability, method, buildJsonObject { }) as Map<String, JsonElement>
        val collections = response.getValue("list").jsonArray.map { it.jsonObject }
        // Falls back to the first collection when none has isDefault true, and returns null when
        // the list is empty, which makes both sync methods return false.
        val chosen = collections.firstOrNull { it["isDefault"]?.jsonPrimitive?.booleanOrNull == true }
            ?: collections.firstOrNull()
        return chosen?.getValue("")?.jsonPrimitive?.content
    }

    suspend fun download(nodeId: String, slot: Int): Any? {
        val downloader = FileDownloader.shared
        val path = "nodes/" + URLEncoder.encode(nodeId, Charsets.UTF_8) + "/download"
        // The node's download endpoint returns a url, which FileDownloader then fetches with the
        // given slot.
        val response = call(path, "GET", null) as Map<String, JsonElement>
        val url = response.getValue("url").jsonPrimitive.content
        return downloader.fetch(url, slot)
    }

    /**
     * Converts each event and pushes the converted ones. An event whose recurrence rule or
     * duration cannot be converted is skipped rather than failing the sync. Returns false only
     * when the session or calendar lookup fails.
     */
    suspend fun syncEvents(events: List<CalendarEventRecord>): Boolean {
        if (!loadSession("urn:ietf:params:jmap:calendars")) {
            return false
        }
        val calendarId = defaultCollectionId("urn:ietf:params:jmap:calendars", "Calendar/get")
            ?: return false
        val items = ArrayList<Pair<String, JsonObject>>()
        for (event in events) {
            val uid = event.uid
            val formatter = JmapMapper.dateTimeFormatter
            val start = event.startMillis
            val end = event.endMillis
            val json: JsonObject? = run event@{
                val recurrence = event.recurrence
                val rule: JsonObject? = if (recurrence != null) {
                    run rule@{
                        // Each rule part must split into exactly two pieces, or the whole rule is
                        // rejected; keys are upper-cased, so lower-case rule keys are accepted.
                        val parts = recurrence.removePrefix("RRULE:").split(*charArrayOf()).filter { !it.isBlank() }
                        val fields = parts.associate { part ->
                            val pair = part.split(*charArrayOf(), limit = 2)
                            if (pair.size != 2) {
                                return@rule null
                            }
                            pair[0].uppercase(Locale.ROOT) to pair[1]
                        }
                        // FREQ is required and must be one of the seven listed frequencies after
                        // lower-casing; anything else rejects the rule.
                        val frequency = fields["FREQ"]?.lowercase(Locale.ROOT)
                            ?.takeIf {
                                it in setOf("yearly", "monthly", "weekly", "daily", "hourly", "minutely", "secondly")
                            }
                            ?: return@rule null
                        // Any key outside the supported set rejects the rule instead of dropping
                        // the key, so no recurrence is silently narrowed.
                        val unsupported = fields.keys - setOf(
                            "FREQ", "INTERVAL", "COUNT", "UNTIL", "BYDAY", "BYMONTHDAY", "BYMONTH", ""
                        )
                        if (unsupported.isNotEmpty()) {
                            return@rule null
                        }
                        buildJsonObject {
                            put("@type", "RecurrenceRule")
                            put("frequency", frequency)
                            val interval = fields["INTERVAL"]
                            if (interval != null) {
                                // INTERVAL and COUNT must be positive integers; "0" or a
                                // non-number rejects the rule.
                                val value = interval.toIntOrNull()?.takeIf { it > 0 } ?: return@rule null
                                put("interval", value)
                            }
                            val count = fields["COUNT"]
                            if (count != null) {
                                val value = count.toIntOrNull()?.takeIf { it > 0 } ?: return@rule null
                                put("count", value)
                            }
                            val until = fields["UNTIL"]
                            if (until != null) {
                                // An UNTIL that does not match rejects the rule. Time groups that
                                // are empty default to 23, 59 and 59, so a value with no time
                                // covers the whole of that day.
                                val match = Regex("").matchEntire(until)
                                val formatted = if (match == null) {
                                    null
                                } else {
                                    val groups = match.groupValues
                                    val hour = groups[4].ifEmpty { "23" }
                                    val minute = groups[5].ifEmpty { "59" }
                                    val second = groups[6].ifEmpty { "59" }
                                    groups[1] + "-" + groups[2] + "-" + groups[3] + "" + hour + ":" + minute + ":" + second
                                }
                                if (formatted == null) {
                                    return@rule null
                                }
                                put("until", formatted)
                            }
                            val weekStart = fields[""]
                            if (weekStart != null) {
                                val day = JmapMapper.dayName(weekStart) ?: return@rule null
                                put("", day)
                            }
                            val byDay = fields["BYDAY"]
                            if (byDay != null) {
                                putJsonArray("byDay") {
                                    // Each comma-separated BYDAY entry is upper-cased and matched.
                                    // Group 2 gives the weekday through JmapMapper.dayName and
                                    // group 1 an optional ordinal; any entry that fails rejects
                                    // the rule.
                                    for (entry in byDay.split(',')) {
                                        val pattern = Regex("")
                                        val match = pattern.matchEntire(entry.uppercase(Locale.ROOT))
                                            ?: return@rule null
                                        addJsonObject {
                                            put("@type", "NDay")
                                            val day = JmapMapper.dayName(match.groupValues[2]) ?: return@rule null
                                            put("day", day)
                                            val ordinal = match.groupValues[1].takeIf { it.length > 0 }
                                            if (ordinal != null) {
                                                put("", ordinal.toInt())
                                            }
                                        }
                                    }
                                }
                            }
                            val byMonthDay = fields["BYMONTHDAY"]
                            if (byMonthDay != null) {
                                putJsonArray("byMonthDay") {
                                    for (entry in byMonthDay.split(',')) {
                                        // Every BYMONTHDAY entry must parse as an integer; the
                                        // value itself is not range-checked.
                                        add(entry.toIntOrNull() ?: return@rule null)
                                    }
                                }
                            }
                            val byMonth = fields["BYMONTH"]
                            if (byMonth != null) {
                                putJsonArray("byMonth") {
                                    for (entry in byMonth.split(',')) {
                                        // BYMONTH entries must be 1 to 12 and are written as
                                        // strings.
                                        val month = entry.toIntOrNull()?.takeIf { it in 1..12 } ?: return@rule null
                                        add(month.toString())
                                    }
                                }
                            }
                        }
                    } ?: return@event null
                } else {
                    null
                }

                // A missing or unparseable time zone id falls back to UTC instead of throwing.
                val zone: ZoneId = event.timeZone?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneOffset.UTC

                // Length in seconds: from the end time, else from an ISO-8601 duration.
                val seconds: Long? = if (end != null && end >= start) {
                    (end - start) / 1000L
                } else {
                    val duration = event.duration
                    if (duration != null) {
                        run parse@{
                            // A duration that does not match, has no unit groups, or has a minus
                            // sign makes seconds null, and the event is dropped. Empty groups
                            // count as 0; for example, 1 day and 2 hours sum to 86400 + 7200 =
                            // 93600.
                            val match = Regex("").matchEntire(duration.trim()) ?: return@parse null
                            val sign = match.groupValues[1]
                            val weeks = match.groupValues[2]
                            val days = match.groupValues[3]
                            val hours = match.groupValues[4]
                            val minutes = match.groupValues[5]
                            val secs = match.groupValues[6]
                            if (listOf(weeks, days, hours, minutes, secs).none { it.length != 0 }) {
                                return@parse null
                            }
                            var total = 0L
                            for ((amount, unit) in listOf(
                                weeks to 604800L,
                                days to 86400L,
                                hours to 3600L,
                                minutes to 60L,
                                secs to 1L
                            )) {
                                total = (amount.toLongOrNull(10) ?: 0L) * unit + total
                            }
                            if (sign == "-") null else total
                        }
                    } else {
                        // No usable end time and no duration gives a zero-length event.
                        0L
                    }
                }
                if (seconds == null) {
                    return@event null
                }
                buildJsonObject {
                    put("@type", "Event")
                    put("uid", uid)
                    var title = event.title
                    if (title.isBlank()) {
                        // Blank titles are replaced with a fixed placeholder title.
                        title = "(sans titre)"
                    }
                    put("title", title)
                    put("calendarIds", buildJsonObject { put(calendarId, true) })
                    if (event.allDay) {
                        put(
                            "start",
                            LocalDateTime.ofInstant(Instant.ofEpochMilli(start), ZoneOffset.UTC).toLocalDate()
                                .atStartOfDay().format(formatter)
                        )
                        put("timeZone", JsonNull)
                        put("showWithoutTime", true)
                        put("duration", "" + maxOf(1L, seconds / 86400L) + "")
                    } else {
                        // Timed events use local wall-clock time in the zone plus an ISO-8601
                        // duration; 5400 seconds becomes PT1H30M.
                        put("start", LocalDateTime.ofInstant(Instant.ofEpochMilli(start), zone).format(formatter))
                        put("timeZone", zone.id)
                        put("showWithoutTime", false)
                        put("duration", Duration.ofSeconds(seconds).toString())
                    }
                    val description = event.description?.takeIf { !it.isBlank() }
                    if (description != null) {
                        put("description", description)
                    }
                    val location = event.location?.takeIf { !it.isBlank() }
                    if (location != null) {
                        put("locations", buildJsonObject {
                            put("", buildJsonObject {
                                put("@type", "Location")
                                put("name", location)
                            })
                        })
                    }
                    if (rule != null) {
                        put("recurrenceRules", JsonArray(listOf(rule)))
                    }
                }
            }
            // Events dropped above never reach pushChanges.
            if (json != null) {
                items.add(Pair(event.uid, json))
            }
        }
        pushChanges("urn:ietf:params:jmap:calendars", "CalendarEvent/set", "event", items)
        return true
    }

    /**
     * Under the lock, swaps the active vector with the empty spare, so awaiters registered during
     * the drain go into a fresh vector. It then moves the counter to the next generation with
     * count 0, so the next registration runs the new-awaiters callback again. The sink runs on
     * each drained awaiter while the lock is still held, and the cleared vector becomes the next
     * spare.
     */
    fun drainAwaiters(sink: (Any?) -> Any?) {
        synchronized(primary as Any) {
            val awaiters = tertiary as MutableVector
            tertiary = extra as MutableVector
            extra = awaiters
            val counter = secondary as AtomicInteger
            var current: Int
            do {
                current = counter.get()
            } while (!counter.compareAndSet(current, ((((current ushr 27) and 0xf) + 1) and 0xf) shl 27))
            val count = awaiters.size
            for (index in 0 until count) {
                sink(awaiters.get(index))
            }
            awaiters.clear()
        }
    }

    /** Returns the id of the folder at [path], creating missing folders on the way. */
    suspend fun ensureFolder(path: List<String>): String {
        // Keyed by the full path list, so two folders with the same name under different parents
        // have separate entries.
        val cache = tertiary as LinkedHashMap<List<String>, String>
        val cached = cache[path]
        if (cached != null) {
            return cached
        }
        // Parents are resolved first, recursively; a one-element path has a null parent and is
        // looked up at the top of the space.
        val parentId = if (path.size <= 1) null else ensureFolder(path.dropLast(1))
        val name = path.last()
        DriveMapper.validateName(name)
        // An existing folder with the same name is reused; a file with that name does not count.
        val existing = listNodes(parentId).firstOrNull { it.isFolder && it.name == name }
        if (existing != null) {
            val id = existing.id
            cache[path] = id
            return id
        }
        val spaceId = personalSpaceId()
        val body = buildJsonObject {
            put("space", spaceId)
            put("parent_id", parentId)
            put("kind", "folder")
            DriveMapper.validateName(name)
            put("name", name)
        }
        // The id of a new folder is cached like a found one, so each path costs at most one list
        // request and one create per instance.
        val response = call("nodes", "POST", body) as Map<String, JsonElement>
        val id = response.getValue("").jsonPrimitive.content
        cache[path] = id
        return id
    }

    fun horizontalPosition(offset: Int, primaryDirection: Boolean): Float {
        // Offsets past the end of their line are clamped to that line end before Layout is asked
        // for the primary or secondary horizontal position.
        val layout = primary as Layout
        val lineEnd = layout.getLineEnd(layout.getLineForOffset(offset))
        val position = if (offset > lineEnd) lineEnd else offset
        if (primaryDirection) {
            return layout.getPrimaryHorizontal(position)
        }
        return layout.getSecondaryHorizontal(position)
    }

    /**
     * For an upstream caret at a line boundary inside mixed-direction text, picks the edge of the
     * correct visual run. Layout is in primary, and accountName holds the sorted paragraph end
     * offsets. secondary holds cached Bidi objects per paragraph, tertiary the flags saying which
     * are computed, and extra a reusable char buffer.
     */
    fun horizontalPositionAt(offset: Int, usePrimaryDirection: Boolean, upstream: Boolean): Float {
        val paragraphEnds = accountName as ArrayList<Int>
        val layout = primary as Layout
        // Downstream carets, offsets inside a line and the two ends of the text need no run
        // analysis and use the plain lookup.
        if (!upstream) {
            return horizontalPosition(offset, usePrimaryDirection)
        }
        val line = TextLayoutHelper.getLineForOffset(layout, offset, upstream)
        val lineStart = layout.getLineStart(line)
        val lineEnd = layout.getLineEnd(line)
        if (offset != lineStart && offset != lineEnd) {
            return horizontalPosition(offset, usePrimaryDirection)
        }
        if (offset == 0 || offset == layout.text.length) {
            return horizontalPosition(offset, usePrimaryDirection)
        }
        // Finds the paragraph containing the offset, then steps back to the paragraph ending
        // exactly at it, because an upstream caret belongs to the end of the earlier paragraph.
        // For example, with ends [5, 12], offset 5 first gives index 1 and then 0, and offset 8
        // gives index 1.
        val searchResult = paragraphEnds.binarySearch(offset)
        var paragraphIndex = if (searchResult < 0) -(searchResult + 1) else searchResult + 1
        if (upstream && paragraphIndex > 0 && offset == paragraphEnds[paragraphIndex - 1]) {
            paragraphIndex -= 1
        }
        // A paragraph direction of -1 is Layout.DIR_RIGHT_TO_LEFT.
        var isRtl = layout.getParagraphDirection(
            layout.getLineForOffset(if (paragraphIndex == 0) 0 else paragraphEnds[paragraphIndex - 1])
        ) == -1
        // Trailing whitespace is excluded, and the line bounds are made relative to the paragraph
        // because the Bidi object covers only that paragraph.
        val visibleEnd = lineEndToVisibleEnd(lineEnd, lineStart)
        val paragraphStart = if (paragraphIndex == 0) 0 else paragraphEnds[paragraphIndex - 1]
        val relativeStart = lineStart - paragraphStart
        val relativeEnd = visibleEnd - paragraphStart
        val bidiCache = secondary as ArrayList<Bidi?>
        val computed = tertiary as BooleanArray
        val paragraphBidi: Bidi?
        if (computed[paragraphIndex]) {
            paragraphBidi = bidiCache[paragraphIndex]
        } else {
            val start = if (paragraphIndex == 0) 0 else paragraphEnds[paragraphIndex - 1]
            val end = paragraphEnds[paragraphIndex]
            val length = end - start
            // The scratch buffer in extra is reused when large enough and replaced by a new one
            // when shorter than the paragraph.
            var buffer = extra as CharArray?
            if (buffer == null || buffer.size < length) {
                buffer = CharArray(length)
            }
            TextUtils.getChars(layout.text, start, end, buffer, 0)
            var bidi: Bidi? = null
            if (Bidi.requiresBidi(buffer, 0, length)) {
                // Flags 1 and 0 are Bidi.DIRECTION_RIGHT_TO_LEFT and DIRECTION_LEFT_TO_RIGHT,
                // taken from the paragraph direction.
                val flags = if (layout.getParagraphDirection(
                        layout.getLineForOffset(if (paragraphIndex == 0) 0 else paragraphEnds[paragraphIndex - 1])
                    ) == -1
                ) 1 else 0
                bidi = Bidi(buffer, 0, null, 0, length, flags)
                if (bidi.runCount == 1) {
                    bidi = null
                }
            }
            bidiCache[paragraphIndex] = bidi
            computed[paragraphIndex] = true
            // When a Bidi is kept, the array given to it is not kept as scratch. If it was the
            // stored buffer, extra becomes null; if it was newly made, the old buffer stays.
            if (bidi != null) {
                val current = extra as CharArray?
                buffer = if (buffer === current) null else current
            }
            extra = buffer
            paragraphBidi = bidi
        }
        // createLineBidi gives runs relative to the line, so adding lineStart turns them into
        // absolute text offsets.
        val lineBidi = paragraphBidi?.createLineBidi(relativeStart, relativeEnd)
        if (lineBidi != null && lineBidi.runCount != 1) {
            val runCount = lineBidi.runCount
            val runs = Array(runCount) { index ->
                val run = BidiRun()
                run.start = lineBidi.getRunStart(index) + lineStart
                run.end = lineBidi.getRunLimit(index) + lineStart
                run.isRtl = lineBidi.getRunLevel(index) % 2 == 1
                run
            }
            val levels = ByteArray(lineBidi.runCount) { index -> lineBidi.getRunLevel(index).toByte() }
            // Reorders the runs from logical to visual order using their embedding levels, so
            // neighbours in the array are neighbours on screen.
            Bidi.reorderVisually(levels, 0, runs, 0, runCount)
            // At a line start, finds the run beginning there and flips the direction as the rule
            // below requires. At the visual first or last run it returns the line's left or right
            // edge; otherwise it returns the start of the neighbouring visual run.
            if (offset == lineStart) {
                val index = runs.indexOfFirst { it.start == offset }
                val run = runs[index]
                if (usePrimaryDirection || isRtl == run.isRtl) {
                    isRtl = !isRtl
                }
                if (index == 0 && isRtl) {
                    return layout.getLineLeft(line)
                }
                if (index == runCount - 1 && !isRtl) {
                    return layout.getLineRight(line)
                }
                if (isRtl) {
                    return layout.getPrimaryHorizontal(runs[index - 1].start)
                }
                return layout.getPrimaryHorizontal(runs[index + 1].start)
            }
            // At a line end, an offset past the visible end is pulled back over trailing
            // whitespace before looking for the run that ends there; the neighbouring run's end
            // gives the position.
            val endOffset = if (offset > visibleEnd) lineEndToVisibleEnd(offset, lineStart) else offset
            val index = runs.indexOfFirst { it.end == endOffset }
            val run = runs[index]
            if (!usePrimaryDirection && isRtl != run.isRtl) {
                isRtl = !isRtl
            }
            if (index == 0 && isRtl) {
                return layout.getLineLeft(line)
            }
            if (index == runCount - 1 && !isRtl) {
                return layout.getLineRight(line)
            }
            if (isRtl) {
                return layout.getPrimaryHorizontal(runs[index - 1].end)
            }
            return layout.getPrimaryHorizontal(runs[index + 1].end)
        }
        // With no bidi or a single run, the direction of the character at the line start decides
        // whether the left or right line edge is returned.
        val rtlCharAt = layout.isRtlCharAt(lineStart)
        if (usePrimaryDirection || isRtl == rtlCharAt) {
            isRtl = !isRtl
        }
        if (if (offset == lineStart) isRtl else !isRtl) {
            return layout.getLineLeft(line)
        }
        return layout.getLineRight(line)
    }

    fun resultOrNull(): ActivityResult? {
        // Returns null for any other kind of value in tertiary, including null.
        val state = tertiary as? PendingActivityResult
        if (state != null) {
            return state.result.value as ActivityResult
        }
        return null
    }

    /** Moves [lineEnd] back over trailing whitespace, but not before [lineStart]. */
    fun lineEndToVisibleEnd(lineEnd: Int, lineStart: Int): Int {
        var position = lineEnd
        while (position > lineStart) {
            val ch = (primary as Layout).text[position - 1]
            // Counts as whitespace: space, newline, U+1680, U+2000 to U+200A except U+2007, U+205F
            // and U+3000; tab does not count. For example, "ab  " with lineStart 0 and lineEnd 4
            // gives 2.
            if (ch != ' ' && ch != '\n' && ch != '\u1680' &&
                (ch < '\u2000' || ch > '\u200a' || ch == '\u2007') &&
                ch != '\u205f' && ch != '\u3000'
            ) {
                return position
            }
            position--
        }
        return position
    }

    suspend fun listNodes(parentId: String?): List<DriveNode> {
        val spaceId = personalSpaceId()
        // Both ids are URL-encoded into the query; a null parent leaves out the parent filter.
        val query = "space=" + URLEncoder.encode(spaceId, Charsets.UTF_8) +
            (if (parentId != null) "&parent=" + URLEncoder.encode(parentId, Charsets.UTF_8) else "")
        val response = call("nodes?" + query, "GET", null) as JsonObject
        return response.getValue("items").jsonArray.map { element ->
            val node = element.jsonObject
            val id = node.getValue("").jsonPrimitive.content
            val name = node.getValue("name").jsonPrimitive.content
            val isFolder = node.getValue("kind").jsonPrimitive.content == "folder"
            // A node without a numeric size gets size 0, and only the kind value "folder" marks a
            // folder.
            val size = node["size"]?.jsonPrimitive?.longOrNull ?: 0L
            DriveNode(id, name, isFolder, size)
        }
    }

    override fun toString(): String {
        when (kind.toInt()) {
            // Request format: method, url, headers and tags. Values of headers that HeaderUtil
            // marks as sensitive are masked with two block characters, and empty headers or tags
            // are left out.
            7 -> {
                val tags = secondary as Map<*, *>
                val builder = StringBuilder(32)
                builder.append("Request{method=")
                builder.append(extra as String)
                builder.append(", url=")
                builder.append(primary as RequestUrl)
                val headers = accountName as Headers
                if (headers.size != 0) {
                    builder.append(", headers=[")
                    headers.forEachIndexed { index, (name, value) ->
                        if (index > 0) {
                            builder.append(", ")
                        }
                        builder.append(name)
                        builder.append(':')
                        builder.append(if (HeaderUtil.isSensitiveHeader(name)) "\u2588\u2588" else value)
                    }
                    builder.append(']')
                }
                if (tags.isNotEmpty()) {
                    builder.append(", tags=")
                    builder.append(tags)
                }
                return builder.append('}').toString()
            }

            else -> return super.toString()
        }
    }

    fun openAsset(): InputStreamSource {
        // Throws IllegalStateException when the holder has no context or the context returns null
        // assets; the asset name comes from extra.
        val context = ApplicationContextHolder.instance?.context
        if (context != null) {
            val assets = context.assets
            if (assets != null) {
                val stream = assets.open(extra as String)
                val source = InputStreamSource(1.toByte())
                source.input = stream
                source.timeout = NoTimeout()
                return source
            }
        }
        error("Platform applicationContext not initialized")
    }

    fun newBuilder(): RequestBuilder {
        val builder = RequestBuilder()
        val empty = emptyMap<Any?, Any?>()
        builder.tags = empty
        builder.url = primary as RequestUrl
        builder.method = extra as String
        val tags = secondary as Map<Any?, Any?>
        // Non-empty tags are copied into a new map so the builder's changes do not reach this
        // request's map.
        builder.tags = if (tags.isNotEmpty()) LinkedHashMap(tags) else empty
        builder.headers = (accountName as Headers).newBuilder()
        return builder
    }

    /** Reads the JMAP session and stores the account id and API url for [capability]. */
    suspend fun loadSession(capability: String): Boolean {
        val client = TrustedHostFetcher
        val sessionUrl = "https://mail.cloudhost.example/jmap/session"
        val token = fetchToken()
        val session = client.fetchText(sessionUrl, token, "GET", null) as JsonObject
        // Returns false, leaving the stored id and url as they were, when the session lists no
        // primary account for the capability.
        val accountId = session["primaryAccounts"]?.jsonObject?.get(capability)?.jsonPrimitive?.contentOrNull
        if (accountId != null) {
            tertiary = accountId
            val apiUrl = session.getValue("apiUrl").jsonPrimitive.content
            // The API url passes through TrustedHostFetcher.checkHost before it is stored and
            // later used for every JMAP call.
            TrustedHostFetcher.checkHost(apiUrl)
            secondary = apiUrl
            return true
        }
        return false
    }

    fun loadAssetData() {
        try {
            val source = RealBufferedSource(openAsset())
            // The asset holds two byte arrays, each preceded by an int length read with readInt.
            val data = source.use { it.readByteArray(it.readInt()) to it.readByteArray(it.readInt()) }
            // Both arrays are assigned under the lock on this, so a reader holding the same lock
            // sees the pair together.
            synchronized(this) {
                secondary = data.first
                tertiary = data.second
            }
        } finally {
            (accountName as CountDownLatch).countDown()
        }
    }

    /**
     * The value is always stored in primary, and any state holder already registered for the key
     * in secondary or tertiary is updated too.
     */
    fun putValue(value: Any?, key: String) {
        (primary as LinkedHashMap<String, Any?>)[key] = value
        (secondary as LinkedHashMap<String, MutableStateValue>)[key]?.set(value)
        (tertiary as LinkedHashMap<String, MutableStateValue>)[key]?.set(value)
    }

    suspend fun personalSpaceId(): String {
        // The space id is fetched once per instance and cached in secondary; listNodes,
        // ensureFolder and openResource all depend on it.
        val cached = secondary as String?
        if (cached != null) {
            return cached
        }
        val response = call("", "GET", null) as JsonObject
        val spaces = response.getValue("spaces").jsonArray.map { it.jsonObject }
        // Throws NoSuchElementException when no space has kind "personal".
        val personal = spaces.first { it["kind"]?.jsonPrimitive?.contentOrNull == "personal" }
        val id = personal.getValue("").jsonPrimitive.content
        secondary = id
        return id
    }
}
