/*
 * Keeps shared state for several unrelated jobs in three untyped fields, owner, kind and holder,
 * and each group of methods casts them to its own types. The groups are: reading phone data
 * through a ContentResolver, finding and driving USB fastboot and sideload devices, running
 * startup initializers, keeping a per-thread value, and applying changes to layout nodes. There
 * are also emoji scanning, locale caching, focus and keyboard handling, and dispatch queues. Which
 * methods may be called depends on how the instance was built: each constructor or factory fills
 * the fields for one role. Calling a method from another role fails with a ClassCastException or a
 * NullPointerException.
 */
package unnamed

import android.app.PendingIntent
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Process
import android.os.Trace
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import com.ixvoro.os.R
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * One instance serves one role at a time, so the meaning of owner, kind and holder depends on
 * which constructor or factory created it. The ClientHelper overrides use holder as the current
 * node or value, and kind as a saved-value stack.
 */
class PhoneDataRepository : NodeApplier<Any?>, NodeLifecycleCallback {
    /**
     * Holds the role's main collaborator, for example the ContentResolver, the UsbManager, the
     * initialized-component map, or the AtomicReference holding the thread map.
     */
    @JvmField
    var owner: Any? = null

    /**
     * Holds role data that can be replaced while the instance is in use, such as the media
     * projection, the open USB transport closed by closeStream, the lock for set, or the
     * saved-value stack.
     */
    @JvmField
    var kind: Any? = null

    /**
     * Usually holds the Context or the current node or value. For the per-thread role it is the
     * main thread's value, read and written without a lock.
     */
    @JvmField
    var holder: Any? = null

    /**
     * The value 17 prepares the per-thread value role used by get and set: an AtomicReference that
     * starts with an empty thread map, plus a plain object used as the write lock. Any other value
     * only creates a ProviderMap in owner.
     */
    constructor(bankAccountType: Byte) {
        when (bankAccountType.toInt()) {
            17 -> {
                owner = AtomicReference(ResultContract.emptyThreadMap)
                kind = Any()
            }
            else -> owner = ProviderMap()
        }
    }

    /**
     * Sets up the media role: openInputStream queries through the resolver and passes the
     * projection in kind. buildMediaItem then reads its columns by position.
     */
    constructor(context: Context) {
        holder = context
        owner = (context.contentResolver)
        // Column order matters: buildMediaItem reads 0 id, 1 name, 2 size, 3 date_modified, 4
        // generation_modified, 5 volume_name and 6 datetaken by index. Reordering this array would
        // silently mix fields.
        kind = arrayOf(("_id"), ("_display_name"), ("_size"), ("date_modified"), ("generation_modified"), ("volume_name"), ("datetaken"))
    }

    /**
     * Stores the three methods in owner, kind and holder, in that order.
     */
    constructor(method: Method?, method2: Method?, method3: Method?) {
        owner = method
        kind = method2
        holder = method3
    }

    constructor()

    companion object {
        // Guards the double-checked creation in getInstance.
        @JvmField
        val lock = Any()

        // Volatile, so a thread that sees a non-null instance also sees the fields set before it
        // was published.
        @Volatile
        @JvmField
        var instance: PhoneDataRepository? = null

        // Turns the current cursor row of the media projection into an IndexedFile with a stable
        // key, a content URI, a display name, a size and a timestamp in seconds.
        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun buildMediaItem(cursor: Cursor, uri: Uri): IndexedFile {
            val id = cursor.getLong(0)
            val size = cursor.getLong(2)
            val dateModified = cursor.getLong(3)
            // The URI is compared by equality with the video table URI. Any other URI is treated
            // as an image.
            val isVideo = uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            // A zero or negative datetaken counts as missing. For example, datetaken 0 with
            // date_modified 7 gives timestamp 7, and datetaken 9000 gives 9000 / 1000 = 9.
            val dateTaken = cursor.getLong(6).takeIf { it > 0L }
            // date_taken is in milliseconds, date_modified in seconds
            val timestamp = if (dateTaken != null) dateTaken / 1000L else dateModified
            // The prefix separates videos from images that have the same id, size and dates, so
            // the two tables never produce the same key.
            val prefix = if (isVideo) "video:" else ""
            val volumeName = cursor.getString(5)
            val generation = cursor.getLong(4)
            // The key changes when volume, id, size, modification time or generation changes. For
            // example, an image with id 3, size 10, date_modified 5 and generation 2 on volume v
            // hashes "v:3:10:5:2".
            val key = "media:" + sha256Hex(prefix + volumeName + ":" + id + ":" + size + ":" + dateModified + ":" + generation)
            val contentUri = ContentUris.withAppendedId(uri, id).toString()
            // A row without a display name is named after its id, for example "media-3".
            val displayName = cursor.getString(1) ?: "media-$id"
            return IndexedFile(key, contentUri, displayName, size, timestamp)
        }

        @JvmStatic
        fun getNullableString(cursor: Cursor, columnIndex: Int): String? {
            return if (cursor.isNull(columnIndex)) null else cursor.getString(columnIndex)
        }

        // Chooses by ordinal, so the order of the DataCategory constants must match these
        // branches. Ordinals 5 and 6 need no permission, and an unknown ordinal throws.
        @JvmStatic
        fun getPermissionsFor(source: DataCategory): List<String> {
            return when (source.ordinal) {
                0 -> listOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
                1 -> listOf("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")
                2 -> listOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR")
                3 -> listOf("android.permission.READ_SMS")
                4 -> listOf("android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG")
                // isGranted uses only the first entry of each list, so an empty list makes those
                // categories always granted.
                5, 6 -> emptyList()
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun sha256Hex(value: String): String {
            // The digest is always 32 bytes, so the result is always 64 lowercase hex characters.
            val hash = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
            // A Byte formatted with %02x prints as its unsigned 8-bit value, so a negative byte
            // such as -1 becomes "ff" and never more than two digits.
            return buildString {
                hash.forEach { byte ->
                    append("%02x".format(byte))
                }
            }
        }

        @JvmStatic
        fun sanitizeFileName(name: String): String {
            // Replaces forward and back slashes and the control characters U+0000 to U+001F with
            // underscores, then trims surrounding whitespace. For example, "a/b\n" becomes "a_b_",
            // because the underscore left from the newline is not whitespace.
            val cleaned = name.replace(Regex("[/\\\\\\u0000-\\u001f]"), "_").trim()
            // A name that is empty after trimming becomes "_", so it can always be used as a path
            // segment. Longer names are cut to their first 200 characters.
            return (cleaned.ifEmpty { "_" }).take(200)
        }

        // Builds the startup-initializer singleton: holder is the application context, kind is the
        // set of discovered initializer classes, and owner maps each initialized class to its
        // result.
        @JvmStatic
        fun getInstance(context: Context): PhoneDataRepository {
            // Checks once outside the lock for speed and again inside it, so two threads racing
            // here create only one instance.
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        val repository = PhoneDataRepository()
                        repository.holder = context.applicationContext
                        repository.kind = HashSet<Any?>()
                        repository.owner = HashMap<Any?, Any?>()
                        instance = repository
                    }
                }
            }
            return instance!!
        }

        // Looks for a vendor interface (class 255, subclass 66) with the given protocol and its bulk OUT/IN endpoints.
        @JvmStatic
        fun findFastbootInterface(usbDevice: UsbDevice, protocol: Int): Triple<UsbInterface, UsbEndpoint, UsbEndpoint>? {
            // Callers pass 3 for fastboot and 1 for the sideload interface; the value is compared
            // with the interface protocol. The first matching interface that has both a bulk OUT
            // and a bulk IN endpoint wins. An interface that matches but lacks either endpoint is
            // skipped.
            for (i in 0 until usbDevice.interfaceCount) {
                val usbInterface = usbDevice.getInterface(i)
                if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_VENDOR_SPEC && usbInterface.interfaceSubclass == 66 && usbInterface.interfaceProtocol == protocol) {
                    val endpoints = (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
                    val bulkEndpoints = endpoints.filter { endpoint -> endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
                    val outEndpoint = bulkEndpoints.firstOrNull { endpoint -> endpoint.direction == UsbConstants.USB_DIR_OUT }
                    val inEndpoint = bulkEndpoints.firstOrNull { endpoint -> endpoint.direction == UsbConstants.USB_DIR_IN }
                    if (outEndpoint != null && inEndpoint != null) {
                        return Triple(usbInterface, outEndpoint, inEndpoint)
                    }
                }
            }
            return null
        }
    }

    /**
     * Caches the converted locale list in kind and keys it on the identity of the platform
     * LocaleList stored in owner, with holder as the lock.
     */
    fun currentLocales(): AppLocaleList {
        val platformLocales = LocaleList.getDefault()
        return synchronized(holder as SyncLock) {
            val current = kind as AppLocaleList?
            if (current == null || platformLocales !== owner as LocaleList?) {
                // Rebuilds only when no cache exists or the platform returned a different list
                // object. An equal but newly allocated list still causes a rebuild.
                val size = platformLocales.size()
                val locales = ArrayList<AppLocale>(size)
                for (index in 0 until size) {
                    locales.add(AppLocale(platformLocales.get(index)))
                }
                val result = AppLocaleList(locales)
                owner = platformLocales
                kind = result
                result
            } else {
                current
            }
        }
    }

    /**
     * Throws UninitializedPropertyAccessException when kind was never set, which performImeAction
     * relies on for every accepted action other than 0 and 1.
     */
    fun getKeyboardActions(): KeyboardActionSet {
        val actions = kind as KeyboardActionSet?
        if (actions == null) {
            throw UninitializedPropertyAccessException("lateinit property keyboardActions has not been initialized")
        }
        return actions
    }

    /**
     * size, canvas, density and layout direction all read or write the params of the CanvasScope
     * in holder.
     */
    var size: Long
        get() = (holder as DrawScopeImpl).params.size
        set(value) {
            (holder as DrawScopeImpl).params.size = value
        }

    var canvas: DrawCanvas
        get() = (holder as DrawScopeImpl).params.canvas
        set(value) {
            (holder as DrawScopeImpl).params.canvas = value
        }

    fun setDensity(density: DensityInfo) {
        (holder as DrawScopeImpl).params.density = density
    }

    fun setLayoutDirection(layoutDirection: LayoutDirection) {
        (holder as DrawScopeImpl).params.layoutDirection = layoutDirection
    }

    fun hasPermission(permission: String): Boolean {
        // A result of 0 means granted. The check uses this process's own pid and uid.
        return (holder as Context).checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
    }

    // Caches in the metadata flags whether the platform font can draw the sequence itself.
    fun hasGlyph(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean {
        // The low two bits of glyphFlags are 0 while unknown, 1 when the font cannot draw the
        // sequence, and 2 when it can. Only the first call does the font check. For example, flags
        // 4 with a drawable glyph become 4 or 2 = 6, and later calls return true at once.
        if ((metadata.glyphFlags and 3) == 0) {
            val glyphChecker = holder as GlyphChecker
            val table = metadata.metadataItem()
            val offset = table.fieldOffset(8)
            if (offset != 0) {
                (table.buffer as ByteBuffer).getShort(offset + table.position)
            }
            // Reuses a StringBuilder held by GlyphChecker.stringBuilder and creates it on first
            // use, so the check does not allocate a new builder each time.
            val builders = GlyphChecker.stringBuilder
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get() as StringBuilder
            builder.setLength(0)
            for (position in start until end) {
                builder.append(sequence[position])
            }
            val hasGlyph = glyphChecker.textPaint.hasGlyph(builder.toString())
            // Bit 4 is kept as it was, and only the glyph result bits are rewritten.
            val exclusion = metadata.glyphFlags and 4
            metadata.glyphFlags = if (hasGlyph) exclusion or 2 else exclusion or 1
        }
        return (metadata.glyphFlags and 3) == 2
    }

    /**
     * True when any of the three queues in owner, holder and kind still has nodes. The result is
     * false only when all three are empty.
     */
    fun isNotEmpty(): Boolean {
        return !(((owner as DepthSortedNodeSet).set as NodeTree).isEmpty() &&
            ((holder as DepthSortedNodeSet).set as NodeTree).isEmpty() &&
            ((kind as DepthSortedNodeSet).set as NodeTree).isEmpty())
    }

    /**
     * When the observed value is the same object as holder, the answer depends on the parent chain
     * in kind. A null parent, or a parent that is not effective, gives false. Any other value
     * gives true without looking at parents.
     */
    fun isEffective(): Boolean {
        if ((owner as ObservableValue).value === holder) {
            val parent = kind as PhoneDataRepository?
            if (parent == null || !parent.isEffective()) {
                return false
            }
        }
        return true
    }

    /**
     * Looks up the request code registered for the key in kind and hands the launch to the
     * registry with the contract from holder.
     */
    fun launch(input: Any?) {
        val registry = owner as ResultRegistry
        val requestCodes = registry.requestCodes
        val launchedKeys = registry.launchedKeys
        val key = kind as String
        val requestCode = requestCodes.get(key)
        val contract = holder as ResultContract
        // A key without a request code was never registered, so launching fails before anything is
        // recorded.
        if (requestCode == null) {
            throw IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract $contract and input $input. You must ensure the ActivityResultLauncher is registered before calling launch().")
        }
        // The key is marked as launched before onLaunch runs. If onLaunch throws, the mark is
        // removed so the registry does not wait for a result that will never arrive.
        launchedKeys.add(key)
        try {
            registry.onLaunch((requestCode as Number).toInt(), contract, input)
        } catch (e: Exception) {
            launchedKeys.remove(key)
            throw e
        }
    }

    /**
     * Feeds every visible image and then every video to the callback, one row at a time. It needs
     * the resolver and projection set by the Context constructor.
     */
    @Throws(SecurityException::class)
    fun openInputStream(callback: ItemSink) {
        // Any one of the three media permissions is enough, including partial access to selected
        // items.
        if (!isGranted(DataCategory.MEDIA)) {
            throw SecurityException("Media permission required")
        }
        // Pending, trashed and empty rows are filtered out. Rows come newest first, and _id breaks
        // ties so the order is stable. A null cursor skips that table, and use closes each cursor
        // even if the callback throws.
        for (contentUri in listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            (owner as ContentResolver).query(contentUri, kind as Array<String>?, "is_pending=0 AND is_trashed=0 AND _size>0", null, "date_modified DESC, _id DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    callback.accept(buildMediaItem(cursor, contentUri))
                }
            }
        }
    }

    fun requestOwnerLayout() {
        (owner as LayoutNode).attachedOwner?.scheduleMeasureAndLayout()
    }

    /**
     * Suspends until the user answers the USB permission dialog. It returns true at once when
     * access is already granted, and the receiver created here resumes the continuation with the
     * answer.
     */
    suspend fun requestUsbPermission(device: UsbDevice): Boolean {
        val context = holder as Context
        val manager = owner as UsbManager
        if (manager.hasPermission(device)) {
            return true
        }
        return suspendCancellableCoroutine { continuation ->
            val receiver = UsbPermissionReceiver(this, continuation)
            // The receiver is registered before the request is sent, so the broadcast with the
            // user's answer cannot arrive before anyone is listening.
            context.registerReceiver(receiver, IntentFilter("com.ixvoro.os.USB_PERMISSION"), 4)
            // The cancel handler gets this instance and the receiver, so cancelling the coroutine
            // reaches them.
            val cancelHandler = CancelHandler(7.toByte())
            cancelHandler.target = this
            cancelHandler.receiver = receiver
            continuation.invokeOnCancellation(cancelHandler)
            // The intent is limited to this app's own package, so only this app's receiver gets
            // the permission reply.
            manager.requestPermission(
                device,
                PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("com.ixvoro.os.USB_PERMISSION").setPackage(context.packageName),
                    PendingIntent.FLAG_MUTABLE
                )
            )
        }
    }

    /**
     * Only one dispatch task is outstanding at a time and it is kept in holder. Any earlier task
     * still stored there is run right away, before the new event is queued, so events keep their
     * order.
     */
    fun postDispatch(event: LifecycleEvent) {
        val previous = holder as DispatchTask?
        previous?.run()
        val registry = owner as StateRegistry
        val task = DispatchTask()
        task.registry = registry
        task.event = event
        // The new task is stored before it is posted, so the next call can run it if it has not
        // run yet.
        holder = task
        (kind as Handler).postAtFrontOfQueue(task)
    }

    /**
     * Scans sequence from start to end for emoji sequences known to the metadata tree in kind and
     * passes each match to the callback, stopping after maxEmojiCount matches or when the callback
     * returns false. The precondition is start < sequence.length, because the first code point is
     * read right away.
     */
    fun process(
        sequence: CharSequence,
        start: Int,
        end: Int,
        maxEmojiCount: Int,
        processAll: Boolean,
        callback: EmojiCallback
    ): Any? {
        // Each call starts a new state machine at the tree root, so no match state carries over
        // between calls.
        val root = (kind as EmojiMetadataRepo).rootNode as EmojiNode
        val state = EmojiStateMachine()
        state.state = 1
        state.root = root
        state.current = root
        var index = start
        // index counts chars, not code points, so surrogate pairs move it by 2.
        var codePoint = Character.codePointAt(sequence, index)
        var keepGoing = true
        var emojiCount = 0
        outer@ while (true) {
            // emojiStart marks where the current candidate began and is the point a failed match
            // restarts from.
            val emojiStart = index
            while (index < end && emojiCount < maxEmojiCount && keepGoing) {
                // 1 = no emoji at this position, 2 = sequence continues, 3 = emoji sequence complete
                val next = state.current.children.get(codePoint) as EmojiNode?
                val action: Int
                // Outside a match, a code point with a child node starts a match at depth 1;
                // without one, this position has no emoji.
                if (state.state != 2) {
                    if (next == null) {
                        state.reset()
                        action = 1
                    } else {
                        state.state = 2
                        state.current = next
                        state.depth = 1
                        action = 2
                    }
                } else if (next != null) {
                    state.current = next
                    state.depth++
                    action = 2
                } else if (codePoint == 65038) {
                    // Code point 65038 ends the candidate with no emoji.
                    state.reset()
                    action = 1
                } else if (codePoint != 65039) {
                    val current = state.current
                    if (current.metadata != null) {
                        if (state.depth == 1) {
                            if (!state.isInEmojiPresentation()) {
                                state.reset()
                                action = 1
                            } else {
                                state.flushNode = state.current
                                state.reset()
                                action = 3
                            }
                        } else {
                            state.flushNode = current
                            state.reset()
                            action = 3
                        }
                    } else {
                        state.reset()
                        action = 1
                    }
                } else {
                    // Code point 65039 moves the scan on without moving down the tree or raising
                    // depth.
                    action = 2
                }
                // The last code point is saved before acting, and the presentation check for a
                // single code point uses it.
                state.lastCodepoint = codePoint
                when (action) {
                    1 -> {
                        // A failed candidate restarts one code point after emojiStart, not at
                        // index, so shorter emoji inside a longer failed sequence can still be
                        // found.
                        index = Character.charCount(Character.codePointAt(sequence, emojiStart)) + emojiStart
                        if (index < end) {
                            codePoint = Character.codePointAt(sequence, index)
                        }
                        continue@outer
                    }
                    2 -> {
                        // The ending code point is not consumed when a match completes, so the
                        // outer loop starts the next candidate at that same code point.
                        index = Character.charCount(codePoint) + index
                        if (index < end) {
                            codePoint = Character.codePointAt(sequence, index)
                        }
                    }
                    3 -> {
                        // Unless processAll is set, an emoji the font already draws is skipped
                        // without calling the callback or counting it.
                        if (!processAll && hasGlyph(sequence, emojiStart, index, state.flushNode.metadata)) {
                            continue@outer
                        }
                        keepGoing = callback.handle(sequence, emojiStart, index, state.flushNode.metadata)
                        emojiCount++
                        continue@outer
                    }
                }
            }
            // A match still open when the text ends is reported under the same rules as inside the
            // loop. For example, a lone code point at the end is reported only with emoji
            // presentation. The callback result is not checked again.
            if (state.state == 2 && state.current.metadata != null &&
                (state.depth > 1 || state.isInEmojiPresentation()) && emojiCount < maxEmojiCount && keepGoing &&
                (processAll || !hasGlyph(sequence, emojiStart, index, state.current.metadata))
            ) {
                callback.handle(sequence, emojiStart, index, state.current.metadata)
            }
            return callback.result()
        }
    }

    /**
     * Polls once a second until a fastboot device reports the given serialno, or throws once
     * timeoutMillis has passed. The first check happens before the first scan, so a zero timeout
     * fails at once.
     */
    @Throws(DeviceException::class)
    suspend fun waitForFastbootDevice(serial: String, timeoutMillis: Long): FastbootClient? {
        // Closes any transport still open in kind, so the device is not held by an old connection
        // while it re-enumerates.
        closeStream()
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            if (System.currentTimeMillis() >= deadline) {
                throw DeviceException("The phone did not come back in fastboot mode", 0)
            }
            // A device that cannot be connected is skipped for this round and tried again on the
            // next scan.
            for (device in listFastbootDevices()) {
                val session = try {
                    connectFastboot(device)
                } catch (e: Exception) {
                    continue
                }
                // A failed getvar counts as no serial, which never equals the requested one.
                val reportedSerial = runCatching { session?.getVariable("serialno") }.getOrNull()
                if (reportedSerial == serial) {
                    return session
                }
                // Each connect stores its transport in kind, so a device with the wrong serial is
                // released before the next one is tried.
                closeStream()
            }
            delay(1000L)
        }
    }

    // Runs the flash plan step by step on the connected fastboot device.
    suspend fun executeSteps(fastboot: FastbootClient) {
        // owner holds the plan and kind the coordinator that handles prompts, reboots, reconnects
        // and image access. Steps run strictly in plan order on one session that may be replaced.
        val plan = owner as DownloadRequest
        val coordinator = kind as Coordinator
        var session = fastboot
        val serial = session.getVariable("serialno")
        var maxDownloadSize = session.getMaxDownloadSize()
        plan.steps.forEachIndexed { index, step ->
            currentCoroutineContext().ensureActive()
            // Cancellation is checked before each step starts, not during a step. Each step first
            // reports zero progress.
            val progress = StepProgress(this, index, step)
            progress.report(0L, 0L)
            val action = step.type
            val imagePath = step.file
            when (action) {
                "set_active" -> session.sendCommand("set_active:" + step.slot)
                "getvar" -> {
                    // The step fails unless the reported value is one of the expected values. For
                    // example, expected [a, b] with the value c throws "… is c, expected a, b".
                    val value = session.getVariable(step.variable!!)
                    if (!step.values.contains(value)) {
                        throw DeviceException(step.variable + " is " + value + ", expected " + step.values.joinToString())
                    }
                }
                "prompt" -> coordinator.showPrompt(step.prompt!!)
                "reboot" -> session.sendCommand("reboot")
                "unlock", "lock" -> {
                    // An unlock step is skipped when the bootloader already reports unlocked=yes.
                    // A lock step is always sent.
                    if (action == "unlock") {
                        if (session.getVariable("unlocked") == "yes") {
                            return@forEachIndexed
                        }
                    }
                    // An IOException from the lock or unlock command is ignored. The outcome is
                    // then checked only through the reboot, the reconnect and the unlocked
                    // variable below.
                    try {
                        session.sendCommand(if (action == "unlock") "flashing unlock" else "flashing lock")
                    } catch (e: IOException) {
                    }
                    coordinator.awaitReboot(step.type)
                    session = coordinator.reconnect(serial)
                    val expected = if (step.type == "unlock") "yes" else "no"
                    if (session.getVariable("unlocked") != expected) {
                        throw DeviceException("Bootloader ${step.type} was not confirmed")
                    }
                    // Each reconnect gives a new session, so the download limit is read again
                    // before any later flash step.
                    maxDownloadSize = session.getMaxDownloadSize()
                }
                "reboot_recovery" -> {
                    try {
                        session.sendCommand("reboot-recovery")
                    } catch (e: IOException) {
                    }
                }
                "reboot_bootloader", "reboot_fastboot" -> {
                    // After the reboot, is-userspace=yes must match reboot_fastboot and anything
                    // else must match reboot_bootloader. A getvar error counts as not userspace.
                    session.sendCommand(if (action == "reboot_bootloader") "reboot-bootloader" else "reboot-fastboot")
                    session = coordinator.reconnect(serial)
                    val userspace = try {
                        session.getVariable("is-userspace") == "yes"
                    } catch (e: DeviceException) {
                        false
                    }
                    if (userspace != (step.type == "reboot_fastboot")) {
                        throw DeviceException("Device did not reach the expected mode")
                    }
                    maxDownloadSize = session.getMaxDownloadSize()
                }
                "erase" -> session.sendCommand("erase:" + step.partition)
                "flash" -> {
                    // Images larger than the device download buffer are rejected before anything
                    // is sent.
                    val image = plan.findImage(imagePath!!)
                    if (image.size > maxDownloadSize) {
                        throw DeviceException(image.name + " exceeds the device download buffer")
                    }
                    val store = coordinator.primary as ClientHelper
                    val imagePlan = coordinator.secondary as DownloadRequest
                    val file: File = store.getFileFor(imagePlan, image)
                    // The resolved file must be exactly the size the plan declares; otherwise
                    // check throws IllegalStateException before the download.
                    check(file.length() == image.size)
                    FileInputStream(file).use { stream ->
                        session.downloadImage(stream, image.size, ProgressListener(progress, image, 13.toByte()))
                    }
                    session.sendCommand("flash:" + step.partition)
                }
                "sideload" -> {
                    // Sideload runs over its own session opened through the coordinator, so the
                    // fastboot session and limit stay as they were.
                    val image = plan.findImage(imagePath!!)
                    val sideload = coordinator.openSideload(serial, step.wipe)
                    sideload.sideloadFile(image.size, ImageChunkSource(this, image), ProgressListener(progress, image, 14.toByte()))
                }
                "unlock_critical" -> {
                    // If the device answers with an error mentioning "already", the partitions are
                    // taken as unlocked and no reboot is awaited. Any other device error stops the
                    // plan. An IOException still goes on to await the reboot.
                    var alreadyUnlocked = false
                    try {
                        session.sendCommand("flashing unlock_critical")
                    } catch (e: DeviceException) {
                        val message = e.message ?: ""
                        if (!message.contains("already", ignoreCase = true)) {
                            throw e
                        }
                        alreadyUnlocked = true
                    } catch (e: IOException) {
                    }
                    if (!alreadyUnlocked) {
                        coordinator.awaitReboot(step.type)
                        session = coordinator.reconnect(serial)
                        maxDownloadSize = session.getMaxDownloadSize()
                    }
                }
            }
        }
    }

    /**
     * Accepts action values 0 to 7. Any other value fails with "invalid ImeAction". Values 2 to 7
     * also require keyboard actions to be set, and getKeyboardActions throws otherwise.
     */
    fun performImeAction(imeAction: Int): Boolean {
        if (imeAction == 7) {
            getKeyboardActions()
        } else if (imeAction == 2) {
            getKeyboardActions()
        } else if (imeAction == 6) {
            getKeyboardActions()
        } else if (imeAction == 5) {
            getKeyboardActions()
        } else if (imeAction == 3) {
            getKeyboardActions()
        } else if (imeAction == 4) {
            getKeyboardActions()
        } else if (imeAction != 1 && imeAction != 0) {
            error("invalid ImeAction")
        }
        // Action 6 moves focus with direction 1 and action 5 with direction 2. Both need a focus
        // controller in holder and return true.
        if (imeAction == 6) {
            val focusManager = holder as FocusController?
            if (focusManager == null) {
                throw UninitializedPropertyAccessException("lateinit property focusManager has not been initialized")
            }
            (focusManager as FocusControllerImpl).moveFocus(1, true)
            return true
        }
        if (imeAction == 5) {
            val focusManager = holder as FocusController?
            if (focusManager == null) {
                throw UninitializedPropertyAccessException("lateinit property focusManager has not been initialized")
            }
            (focusManager as FocusControllerImpl).moveFocus(2, true)
            return true
        }
        // Action 7 hides the keyboard controller from owner when one exists. All other actions,
        // and action 7 without a controller, return false.
        if (imeAction == 7) {
            val keyboardController = owner as KeyboardController?
            if (keyboardController != null) {
                (keyboardController as KeyboardControllerImpl).hide()
                return true
            }
        }
        return false
    }

    // Values for the main thread are kept in a field, other threads go through the thread map.
    fun set(value: Any?) {
        // Other threads write under the lock in kind, so two writers cannot both miss an entry and
        // add it twice.
        val threadId = ThreadIds.current()
        if (threadId == MainThread.id) {
            holder = value
            return
        }
        synchronized(kind!!) {
            val map = (owner as AtomicReference<*>).get() as ThreadMap
            val index = map.find(threadId)
            // An existing entry is overwritten in place. A new thread gets a new map from plus,
            // published through the AtomicReference so get sees either the old or the new map.
            if (index >= 0) {
                map.values[index] = value
                return
            }
            (owner as AtomicReference<Any?>).set(map.plus(threadId, value))
        }
    }

    override fun insertChild(index: Int, node: Any?) {
        (holder as LayoutNode).insertAt(index, node as LayoutNode)
    }

    override fun pushValue(value: Any?) {
        (kind as ArrayList<Any?>).add(holder)
        // pushValue saves the old holder on the stack in kind, and restoreValue pops it back, so
        // the two calls must be paired.
        holder = value
    }

    @Throws(DeviceException::class)
    suspend fun waitForSideloadDevice(serial: String, onUnauthorized: SideloadPrompt, timeoutMillis: Long): AdbSideloader {
        val manager = owner as UsbManager
        closeStream()
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            if (System.currentTimeMillis() >= deadline) {
                throw DeviceException("The phone did not enter Apply from ADB", 0)
            }
            val iterator = manager.deviceList.values.iterator()
            while (iterator.hasNext()) {
                val device = iterator.next()
                // Devices without a protocol-1 interface are skipped before any permission is
                // requested.
                val (usbInterface, outEndpoint, inEndpoint) = findFastbootInterface(device, 1) ?: continue
                // Refused permission ends the whole wait with an error, not just this device.
                if (!requestUsbPermission(device)) {
                    throw DeviceException("USB access refused", 0)
                }
                val serialNumber = device.serialNumber
                // A device that reports no serial is accepted, so with several devices attached
                // the first one found is used.
                if (serialNumber != null && serialNumber != serial) {
                    continue
                }
                // If the device cannot be opened or the interface is already claimed, it is tried
                // again on the next scan.
                val connection: UsbDeviceConnection = manager.openDevice(device) ?: continue
                if (!connection.claimInterface(usbInterface, true)) {
                    connection.close()
                    continue
                }
                // The close handler gets this instance and the device, and the transport carries
                // it.
                val onClose = CloseHandler(5.toByte())
                onClose.target = this
                onClose.device = device
                val transport = AdbChannel()
                transport.connection = connection
                transport.usbInterface = usbInterface
                transport.outEndpoint = outEndpoint
                transport.inEndpoint = inEndpoint
                transport.onClose = onClose
                try {
                    val sideload = AdbSideloader(transport)
                    sideload.stream = transport
                    sideload.maxPayload = 4096
                    sideload.pendingBytes = ByteArray(0)
                    sideload.awaitHostResponse()
                    kind = transport
                    return sideload
                } catch (e: SideloadException) {
                    transport.close()
                    onUnauthorized.invoke()
                } catch (e: IOException) {
                    transport.close()
                }
            }
            // The transport is stored in kind only after connect succeeds, so closeStream or the
            // next wait can release it.
            delay(1500L)
        }
    }

    /**
     * Prepares an attached node for reuse: it reattaches or refreshes its interop view, resets its
     * modifiers, gives it a new semantics id and requests a new measure.
     */
    override fun onReuse() {
        val layoutNode = holder as LayoutNode
        val chain = layoutNode.nodeChain
        if (!layoutNode.isAttached()) {
            Preconditions.fail("onReuse is only expected on attached node")
        }
        val viewHolder = layoutNode.interopViewHolder
        if (viewHolder != null) {
            val view: View = viewHolder.view
            if (view.parent !== viewHolder) {
                viewHolder.addView(view)
            } else {
                viewHolder.reuseCallback.run()
            }
        }
        layoutNode.pendingRelease = false
        if (layoutNode.isDeactivated) {
            layoutNode.isDeactivated = false
        } else {
            // A deactivated node only has the flag cleared. Otherwise three separate passes run
            // over the attached modifier nodes, so every node is reset before any reset hook runs,
            // and every hook runs before any node is marked reused.
            val head: ModifierNode? = layoutNode.nodeChain.head as HeadModifierNode?
            var node = head
            while (node != null) {
                if (node.isAttached) {
                    node.resetState()
                }
                node = node.child
            }
            node = head
            while (node != null) {
                if (node.isAttached) {
                    node.runResetHook()
                }
                node = node.child
            }
            node = head
            while (node != null) {
                if (node.isAttached) {
                    node.markReused()
                }
                node = node.child
            }
        }
        // The node is removed from the rect manager before its id changes and added back at the
        // end, so the manager only ever sees the new id.
        val oldSemanticsId = layoutNode.semanticsId
        layoutNode.attachedOwner?.rectManager?.removeNode(layoutNode)
        // Ids come from a shared counter, so a reused node never keeps its old id. The owner's id
        // map drops the old key and gains the new one.
        layoutNode.semanticsId = SemanticsIdGenerator.lastId.addAndGet(1)
        val host = layoutNode.attachedOwner
        if (host != null) {
            host.layoutNodes.remove(oldSemanticsId)
            host.layoutNodes.set(layoutNode.semanticsId, layoutNode)
        }
        // Coordinators are walked from the tail of the chain back toward the head.
        var coordinatorNode = chain.tail as ModifierNode?
        while (coordinatorNode != null) {
            coordinatorNode.reuseCoordinator()
            coordinatorNode = coordinatorNode.parent
        }
        chain.runAttachLifecycle()
        // Semantics are invalidated only when the chain has a node of kind 8.
        if (chain.has(8)) {
            layoutNode.invalidateSemantics()
        }
        LayoutNode.requestRemeasure(layoutNode)
        val autofillHost = layoutNode.attachedOwner
        if (autofillHost != null) {
            val autofillManager = autofillHost.autofillManager
            if (autofillManager != null) {
                val view = autofillManager.view
                val platformManager = autofillManager.platformManager
                val visibleIds = autofillManager.visibleIds
                // Autofill visibility moves to the new id: the old id is reported hidden if it was
                // visible, and the new one is reported visible only when its semantics carry an
                // autofill type.
                if (visibleIds.remove(oldSemanticsId)) {
                    platformManager.notifyVisibility(view, oldSemanticsId, false)
                }
                val semantics = layoutNode.collapsedSemantics()
                if (semantics != null && semantics.config.contains(SemanticsKeys.autofillType)) {
                    visibleIds.add(layoutNode.semanticsId)
                    platformManager.notifyVisibility(view, layoutNode.semanticsId, true)
                }
            }
        }
        layoutNode.attachedOwner?.rectManager?.addNode(layoutNode)
    }

    /**
     * Removes the callback in holder from the list stored under the key in kind.
     */
    fun removeContact() {
        val registry = owner as ProviderMap
        val key = kind as String
        val providers = registry.remove(key) as MutableList<Any?>?
        providers?.remove(holder as Callback)
        // The list is put back only when entries remain, so keys with no callbacks left disappear
        // from the map.
        if (providers != null && !providers.isEmpty()) {
            registry.set(key, providers)
        }
    }

    override fun onChildAttached(index: Int, node: Any?) {
    }

    override fun onChildMoved(from: Int, to: Int, count: Int) {
        val layoutNode = holder as LayoutNode
        val children = layoutNode.nodes
        // Moving a block onto itself changes nothing, and this early return also skips the z-order
        // and redraw invalidation.
        if (from == to) return
        for (i in 0 until count) {
            // When moving toward the start, item i is taken from from + i and placed at to + i, so
            // the block keeps its order. For example, from 5, to 1 and count 2 moves index 5 to 1
            // and index 6 to 2.
            val fromIndex = if (from > to) from + i else from
            val toIndex = if (from > to) to + i else to + count - 2
            val vector = children.primary as NodeVector
            val callback = children.secondary as ChangeCallback
            val moved = vector.removeAt(fromIndex)
            callback.notifyChanged()
            (children.primary as NodeVector).add(toIndex, moved as LayoutNode)
            callback.notifyChanged()
        }
        layoutNode.onZSortChanged()
        layoutNode.invalidateMeasurements()
        layoutNode.requestRedraw()
    }

    override val currentValue: Any?
        get() {
            return holder
        }

    override fun onChildrenRemoved(position: Int, count: Int) {
        val layoutNode = holder as LayoutNode
        val children = layoutNode.nodes
        // A count of 0 gives index = position - 1, which is less than position, so nothing is
        // removed.
        if (count < 0) {
            Preconditions.fail("count ($count) must be greater than 0")
        }
        // Children are removed from the last index down to position, so indices still to be
        // removed do not shift. For example, position 2 and count 3 removes 4, 3, then 2, each
        // followed by onChildRemoved and a change notice.
        var index = count + position - 1
        if (position <= index) {
            while (true) {
                layoutNode.onChildRemoved((children.primary as NodeVector).content[index] as LayoutNode)
                (children.primary as NodeVector).removeAt(index)
                (children.secondary as ChangeCallback).notifyChanged()
                if (index == position) {
                    return
                }
                index--
            }
        }
    }

    /**
     * Queues the node in the measure queue (owner), the layout queue (kind) or the lookahead queue
     * (holder), depending on the invalidation ordinal.
     */
    fun scheduleNode(node: LayoutNode, invalidation: InvalidationKind) {
        val measureQueue = owner as DepthSortedNodeSet
        val layoutQueue = kind as DepthSortedNodeSet
        val lookaheadQueue = holder as DepthSortedNodeSet
        // Ordinals 0 and 1 go to both their own queue and the lookahead queue. Ordinals 2 and 3 go
        // only to the lookahead queue when the node has a lookahead root, and otherwise to measure
        // or layout.
        when (invalidation.ordinal) {
            0 -> {
                measureQueue.add(node)
                lookaheadQueue.add(node)
            }
            1 -> {
                layoutQueue.add(node)
                lookaheadQueue.add(node)
            }
            2 -> if (node.lookaheadRoot != null) lookaheadQueue.add(node) else measureQueue.add(node)
            3 -> if (node.lookaheadRoot != null) lookaheadQueue.add(node) else layoutQueue.add(node)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun register(observer: PriorityObserver, priority: Int) {
        // Only priorities 0 and 1 are accepted. Other values are passed to Failures.reject.
        if (priority != 1 && priority != 0) {
            Failures.reject("Unsupported priority value: $priority")
            return
        }
        // The set in holder removes duplicates, so an observer is subscribed to the dispatcher
        // only the first time it registers.
        if ((holder as LinkedHashSet<Any?>).add(observer)) {
            (kind as PriorityDispatcher).subscribe(this, observer, priority)
        }
    }

    override fun restoreValue() {
        val list = kind as ArrayList<Any?>
        // Pops the value saved by the matching pushValue. Calling it with an empty stack throws.
        holder = list.removeAt(list.size - 1)
    }

    fun isGranted(category: DataCategory): Boolean {
        when (category) {
            DataCategory.MEDIA -> {
                // Any one media permission, including partial access to selected photos, counts as
                // granted.
                if (hasPermission("android.permission.READ_MEDIA_IMAGES") ||
                    hasPermission("android.permission.READ_MEDIA_VIDEO") ||
                    hasPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
                ) {
                    return true
                }
            }
            else -> {
                // For other categories only the first listed permission, the read one, decides,
                // and a category with no permissions is always granted.
                return getPermissionsFor(category).take(1).all { hasPermission(it) }
            }
        }
        return false
    }

    fun isSupported(category: DataCategory): Boolean {
        // Only messages and calls depend on telephony hardware. Every other category is always
        // supported.
        return category != DataCategory.MESSAGES && category != DataCategory.CALLS ||
            (holder as Context).packageManager.hasSystemFeature("android.hardware.telephony")
    }

    /**
     * Resets the stack and the current node to the root in owner, then reports each child removed
     * from last to first before clearing the children in one step.
     */
    fun clearChildren() {
        (kind as ArrayList<*>).clear()
        holder = owner as LayoutNode
        val root = owner as LayoutNode
        val children = root.nodes
        var index = (children.primary as NodeVector).size - 1
        var vector: NodeVector
        while (true) {
            vector = children.primary as NodeVector
            if (-1 >= index) {
                break
            }
            root.onChildRemoved(vector.content[index] as LayoutNode)
            index--
        }
        // The vector is cleared once after all removal callbacks, followed by a single change
        // notice.
        vector.clear()
        (children.secondary as ChangeCallback).notifyChanged()
    }

    /**
     * Safe to call repeatedly, since kind is set to null after closing, so a later call does
     * nothing.
     */
    fun closeStream() {
        (kind as Closeable?)?.close()
        kind = null
    }

    @Throws(DeviceException::class)
    suspend fun connectFastboot(device: UsbDevice): FastbootClient? {
        // Permission is asked before the interface is checked, so the dialog can appear even for a
        // device that turns out not to be fastboot.
        if (!requestUsbPermission(device)) {
            throw DeviceException("USB access refused", 0)
        }
        val (usbInterface, outEndpoint, inEndpoint) = findFastbootInterface(device, 3)
            ?: throw DeviceException("Not a fastboot device", 0)
        val connection: UsbDeviceConnection? = (owner as UsbManager).openDevice(device)
        if (connection != null) {
            if (connection.claimInterface(usbInterface, true)) {
                // The previous transport is closed only after the new interface is claimed, and
                // the new transport then becomes the one closeStream releases.
                closeStream()
                val transport = UsbTransport()
                transport.connection = connection
                transport.usbInterface = usbInterface
                transport.outEndpoint = outEndpoint
                transport.inEndpoint = inEndpoint
                kind = transport
                val parser = ResponseParser(1.toByte())
                val session = FastbootClient(transport, parser)
                session.transport = transport
                session.info = parser
                return session
            }
            // A busy interface releases the opened connection before failing.
            connection.close()
            Failures.abort("USB interface busy")
            return null
        }
        Failures.abort("Cannot open the USB device")
        return null
    }

    /**
     * Reads every contact that has at least a name, phone or email into ContactRecords. It uses
     * two passes: sync ids first, then data rows grouped by contact.
     */
    fun readContacts(): ArrayList<ContactRecord> {
        // Maps contact_id to the sync1 value of raw contacts whose sync1 has the given prefix and
        // that are not deleted. Those ids take priority as the record uid.
        val syncIds = LinkedHashMap<Long, String?>()
        (owner as ContentResolver).query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf("contact_id", "sync1"),
            "sync1 LIKE 'urn:ixvoro:phone:%' AND deleted=0",
            null,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // If a contact has several matching raw contacts, the one read last sets the
                // value.
                syncIds[cursor.getLong(0)] = cursor.getString(1)
            }
        }
        val drafts = LinkedHashMap<Long, ContactDraft>()
        // Columns 4, 5 and 6 hold the value, the type code or given name, and the family name,
        // depending on mimetype. Rows are sorted by contact_id.
        val projection = arrayOf("contact_id", "lookup", "display_name", "mimetype", "data1", "data2", "data3")
        (owner as ContentResolver).query(ContactsContract.Data.CONTENT_URI, projection, null, null, "contact_id")?.use { cursor ->
            while (cursor.moveToNext()) {
                val contactId = cursor.getLong(0)
                var entry = drafts[contactId]
                if (entry == null) {
                    // The uid uses the synced id, then the lookup key, then "contact-<id>". The
                    // draft is created before blank rows are skipped, so every contact gets one.
                    val uid = syncIds[contactId] ?: cursor.getString(1) ?: "contact-$contactId"
                    val displayName = cursor.getString(2) ?: ""
                    entry = ContactDraft()
                    entry.uid = uid
                    entry.displayName = displayName
                    entry.givenName = null
                    entry.familyName = null
                    entry.phones = ArrayList()
                    entry.emails = ArrayList()
                    entry.organization = null
                    entry.note = null
                    drafts[contactId] = entry
                }
                val draft = entry
                // Rows whose value is blank after trimming, or that have no mimetype, add nothing.
                val value = cursor.getString(4)?.trim()?.takeIf { it.isNotEmpty() } ?: continue
                val mimeType = cursor.getString(3) ?: continue
                when (mimeType) {
                    "vnd.android.cursor.item/email_v2" -> {
                        // Email type 1 maps to home and 2 to work. Every other code maps to other.
                        val label = when (cursor.getInt(5)) {
                            1 -> "home"
                            2 -> "work"
                            else -> "other"
                        }
                        val email = LabeledValue()
                        email.value = value
                        email.label = label
                        draft.emails.add(email)
                    }
                    "vnd.android.cursor.item/name" -> {
                        // Given and family names come from the type-specific columns, and the name
                        // value fills the display name only when the contacts provider gave a
                        // blank one.
                        draft.givenName = cursor.getString(5)
                        draft.familyName = cursor.getString(6)
                        if (draft.displayName.isBlank()) {
                            draft.displayName = value
                        }
                    }
                    "vnd.android.cursor.item/note" -> draft.note = value
                    "vnd.android.cursor.item/phone_v2" -> {
                        // Phone type codes map 1 to home, 2 to mobile and 3 to work. Anything else
                        // maps to other.
                        val label = when (cursor.getInt(5)) {
                            1 -> "home"
                            2 -> "mobile"
                            3 -> "work"
                            else -> "other"
                        }
                        val phone = LabeledValue()
                        phone.value = value
                        phone.label = label
                        draft.phones.add(phone)
                    }
                    "vnd.android.cursor.item/organization" -> draft.organization = value
                }
            }
        }
        // Contacts with no display name, phone or email are dropped.
        val filtered = drafts.values.filter { draft ->
            !(draft.displayName.isBlank() && draft.phones.isEmpty() && draft.emails.isEmpty())
        }
        val records = ArrayList<ContactRecord>(filtered.size)
        for (draft in filtered) {
            var name = draft.displayName
            if (name.isBlank()) {
                // Reaching this line means the name is blank, so the filter guarantees an email or
                // a phone exists, and first() cannot fail. An email is preferred over a phone.
                name = draft.emails.firstOrNull()?.value ?: draft.phones.first().value
            }
            // Phones and emails pass through a LinkedHashSet, which keeps first-seen order.
            records.add(
                ContactRecord(
                    draft.uid,
                    name,
                    draft.givenName,
                    draft.familyName,
                    LinkedHashSet(draft.phones).toList(),
                    LinkedHashSet(draft.emails).toList(),
                    draft.organization,
                    draft.note
                )
            )
        }
        return records
    }

    fun listFastbootDevices(): ArrayList<UsbDevice> {
        // Lists only attached devices that have a protocol-3 interface with both bulk endpoints.
        // Permission is not requested here.
        return (owner as UsbManager).getDeviceList().values.filter { device -> findFastbootInterface(device, 3) != null }.toCollection(ArrayList())
    }

    /**
     * Finds initializer classes in the metadata and initializes every one in the discovered set.
     */
    fun loadStartupInitializers(metadata: Bundle?) {
        // The discovered set lives in kind and keeps entries across calls, so classes found
        // earlier are visited again, and the initialized map returns them without running them
        // twice.
        val discovered = kind as HashSet<Class<*>>
        val startup = (holder as Context).getString(R.string.androidx_startup)
        if (metadata != null) {
            try {
                val initializing = HashSet<Class<*>>()
                // A key counts only when its value equals the startup marker string and the class
                // implements ComponentInitializer. Other matching classes are ignored.
                for (key in metadata.keySet()) {
                    if (startup == metadata.getString(key, null)) {
                        val component = Class.forName(key)
                        if (ComponentInitializer::class.java.isAssignableFrom(component)) {
                            discovered.add(component)
                        }
                    }
                }
                // One initializing set is shared across all roots so a cycle is detected even when
                // it spans components found here.
                for (component in discovered) {
                    initializeComponent(component, initializing)
                }
            } catch (e: ClassNotFoundException) {
                throw InitializationException(e)
            }
        }
    }

    /**
     * Only a dispatcher in state 0 is completed. It moves to -1 with the result, so later calls
     * change nothing.
     */
    fun complete(result: DispatchResult, callback: ResultCallback?) {
        val dispatcher = kind as PriorityDispatcher
        if (dispatcher.state == 0) {
            dispatcher.prepare()
            dispatcher.state = -1
            dispatcher.result = result
            if (callback != null) {
                val events = dispatcher.events
                val pending = PendingCallback(0.toByte())
                pending.callback = callback
                // The callback is attached only if no pending event is already set, and an
                // existing one is never replaced.
                events.compareAndSet(null, pending)
            }
        }
    }

    /**
     * Creates a component once, after its dependencies, and caches the result in owner. Later
     * calls return the cached result, even when that result is null.
     */
    fun initializeComponent(componentKey: Class<*>, initializing: HashSet<Class<*>>): Any? {
        val initialized = owner as HashMap<Class<*>, Any?>
        val traceEnabled = TraceSupport.isEnabled()
        try {
            if (traceEnabled) {
                Trace.beginSection(TraceNames.truncate(componentKey.simpleName))
            }
            // A class met again while it is still being created means a dependency cycle. For
            // example, if A depends on B and B depends on A, initializing A reaches B, which asks
            // for A again.
            if (initializing.contains(componentKey)) {
                throw IllegalStateException("Cannot initialize ${componentKey.name}. Cycle detected.")
            }
            if (!initialized.containsKey(componentKey)) {
                initializing.add(componentKey)
                try {
                    val initializer = componentKey.getDeclaredConstructor().newInstance() as ComponentInitializer
                    // Dependencies are created depth first, in list order, before this component's
                    // create runs.
                    val dependencies = initializer.dependencies()
                    if (!dependencies.isEmpty()) {
                        for (dependency in dependencies as List<Class<*>>) {
                            if (!initialized.containsKey(dependency)) {
                                initializeComponent(dependency, initializing)
                            }
                        }
                    }
                    // The class is removed from the initializing set only after success, and any
                    // failure inside, including a cycle further down, is wrapped in
                    // InitializationException.
                    val result = initializer.create(holder as Context)
                    initializing.remove(componentKey)
                    initialized[componentKey] = result
                    return result
                } catch (e: Throwable) {
                    throw InitializationException(e)
                }
            } else {
                return initialized[componentKey]
            }
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Returns one record per event row, skipping deleted rows and rows that have an original_id.
     */
    fun readCalendarEvents(): List<CalendarEventRecord> = buildList {
        // Positions matter: the record is built by column index in this order.
        val projection = arrayOf(
            "_id", "uid2445", "title", "dtstart", "dtend", "duration", "allDay", "eventTimezone",
            "description", "eventLocation", "rrule", "calendar_displayName"
        )
        (owner as ContentResolver).query(CalendarContract.Events.CONTENT_URI, projection, "deleted=0 AND original_id IS NULL", null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // The uid falls back to "event-<id>" and the title to an empty string. A null
                // dtend stays null, and allDay is true only for 1.
                add(
                    CalendarEventRecord(
                        getNullableString(cursor, 1) ?: "event-" + cursor.getLong(0),
                        getNullableString(cursor, 2) ?: "",
                        cursor.getLong(3),
                        if (cursor.isNull(4)) null else cursor.getLong(4),
                        getNullableString(cursor, 5),
                        cursor.getInt(6) == 1,
                        getNullableString(cursor, 7),
                        getNullableString(cursor, 8),
                        getNullableString(cursor, 9),
                        getNullableString(cursor, 10),
                        getNullableString(cursor, 11)
                    )
                )
            }
        }
    }

    // Walks the document tree breadth first, at most 200000 entries and 20 levels deep.
    fun indexDocumentTree(treeUri: Uri, sink: ItemSink) {
        // Collects the non-empty files under a granted tree into the sink, with paths built from
        // sanitized names.
        val treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
        val rootUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, treeDocumentId)
        // The root's display name becomes the first path segment and falls back to a fixed label
        // when the query returns nothing.
        val rootName = (owner as ContentResolver).query(rootUri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: "Fichiers"
        val rootPath = listOf(sanitizeFileName(rootName))
        // Each queue entry pairs a document id with the path segments leading to it, so child
        // paths are built without extra lookups.
        val queue = ArrayDeque(listOf(Pair(treeDocumentId, rootPath)))
        val projection = arrayOf("document_id", "_display_name", "mime_type", "_size", "last_modified")
        var visited = 0
        // The 200000 limit is checked only before each directory is queried, so the last directory
        // read can go over it.
        while (!queue.isEmpty() && visited < 200000) {
            val (documentId, path) = queue.removeFirst()
            (owner as ContentResolver).query(
                DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId),
                projection,
                null,
                null,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Every child row, directories included, counts toward the limit.
                    visited++
                    val childId = cursor.getString(0)
                    val name = sanitizeFileName(getNullableString(cursor, 1) ?: childId)
                    if (cursor.getString(2) == "vnd.android.document/directory") {
                        // A subdirectory is queued only while the parent path has fewer than 20
                        // segments. Deeper directories are not read at all.
                        if (path.size < 20) {
                            queue.addLast(Pair(childId, path + name))
                        }
                        continue
                    }
                    // Files with a size of zero or less are left out.
                    val size = cursor.getLong(3).takeIf { it > 0L }
                    if (size != null) {
                        // last_modified is in milliseconds and the record stores seconds. For
                        // example, 7500 becomes 7.
                        val modified = cursor.getLong(4) / 1000L
                        // The key depends on the tree, the document id, the size and the
                        // modification second, so it changes when a file is edited or resized.
                        val key = "files:" + sha256Hex("$treeUri|$childId|$size|$modified")
                        val documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, childId).toString()
                        val displayPath = (listOf("Fichiers") + path + name).joinToString("/")
                        sink.accept(IndexedFile(key, documentUri, displayPath, size, modified))
                    }
                }
            }
        }
    }

    /**
     * The main thread reads its field directly. Other threads read the current map without
     * locking, and a thread with no entry gets null.
     */
    fun get(): Any? {
        val threadId = ThreadIds.current()
        if (threadId == MainThread.id) {
            return holder
        }
        val map = (owner as AtomicReference<*>).get() as ThreadMap
        val index = map.find(threadId)
        if (index >= 0) {
            return map.values[index]
        }
        return null
    }
}
