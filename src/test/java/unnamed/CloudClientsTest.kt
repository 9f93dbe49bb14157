/*
 * Exercises the app's cloud clients against servers reached through CloudServers: JMAP contact and
 * event sync backed by a mirror database, drive uploads in signed parts, the photo upload client
 * and the host-checked fetcher. Each test builds a random account id, so its cards, events and
 * drive space do not mix with other tests' while the CloudServers object is shared. Results are
 * read straight from the servers' maps and nodes, and assertFails checks both that a call throws
 * and the type of what it throws.
 */
package unnamed

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.CloudServers
import standin.DriveServer
import standin.PhotosServer
import standin.StandInServers

@RunWith(RobolectricTestRunner::class)
class CloudClientsTest {
    private val tokens = TokenProvider()
    private val account = UUID.randomUUID().toString()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val servers = CloudServers

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    /**
     * Returns the throwable when it is a T and rethrows any other; a block that returns normally
     * reaches fail.
     */
    private inline fun <reified T : Throwable> assertFails(block: () -> Unit): T {
        try {
            block()
        } catch (e: Throwable) {
            if (e is T) return e
            throw e
        }
        fail("expected " + T::class.simpleName)
        // fail is a Java void method, so this throw gives the function an end Kotlin accepts.
        throw AssertionError()
    }

    @Test
    fun contactsPushedOnceUpdatedWhenChangedAndCreatedAgainAfterARefusedUpdate() = runBlocking {
        val mirror = MirrorDatabase(context)
        val jmap = JmapRepository(tokens, account, mirror)
        val contact = ContactRecord(
            "c1", "Ada Lovelace", "Ada", "Lovelace", listOf(LabeledValue("+33 1", "mobile")),
            listOf(LabeledValue("ada@example.org", "work")), "Engines", null
        )
        // The first sync creates exactly one card on the server.
        assertTrue(jmap.syncContacts(listOf(contact)))
        val cards = servers.jmap.account(account).of("ContactCard")
        val (id, card) = cards.entries.single()
        assertEquals("Ada Lovelace", card.getValue("name").jsonObject.text("full"))
        // A value labelled mobile becomes features.mobile=true on phone entry "1".
        assertEquals(JsonPrimitive(true), card.getValue("phones").jsonObject.getValue("1").jsonObject["features"]!!.jsonObject["mobile"])

        // The server copy is changed on the server side; syncing the unchanged contact must leave
        // it, so an unchanged record sends nothing.
        cards[id] = JsonObject(card + ("kind" to JsonPrimitive("server")))
        jmap.syncContacts(listOf(contact))
        assertEquals("server", cards.getValue(id).text("kind"))

        // A changed name updates the same card id in place instead of creating another card.
        jmap.syncContacts(listOf(contact.copy(fullName = "Ada King")))
        assertEquals(listOf(id), cards.keys.toList())
        assertEquals("Ada King", cards.getValue(id).getValue("name").jsonObject.text("full"))

        // With the card gone the update is refused: nothing is created in this pass and the mirror
        // row's remote and hash are cleared to empty strings.
        cards.clear()
        jmap.syncContacts(listOf(contact.copy(fullName = "Ada Byron")))
        assertTrue(cards.isEmpty())
        mirror.readableDatabase.rawQuery("SELECT remote, hash FROM mirror WHERE uid=?", arrayOf("c1")).use {
            it.moveToFirst()
            assertEquals("" to "", it.getString(0) to it.getString(1))
        }
        // With the mirror row cleared, the next sync creates the card again.
        jmap.syncContacts(listOf(contact.copy(fullName = "Ada Byron")))
        assertEquals("Ada Byron", cards.values.single().getValue("name").jsonObject.text("full"))

        // A card with uid c2 already exists under another id, so pushing c2 fails with the
        // server's invalidProperties error.
        cards["other"] = JsonObject(card + ("uid" to JsonPrimitive("c2")))
        assertEquals("invalidProperties", assertFails<JmapException> { jmap.syncContacts(listOf(contact.copy(uid = "c2"))) }.message)
    }

    @Test
    fun eventsPushedWithTheirZoneAndRecurrenceTheyCannotMapSkipped() = runBlocking {
        val start = 1714982400000L // 2024-05-06T08:00:00Z
        // The blank title is sent as "(sans titre)".
        val standup = CalendarEventRecord(
            "e1", " ", start, start + 1800000L, null, false, "Europe/Paris", "Daily", "Room 1", null, "Work"
        )
        // A weekly rule is one the client cannot map, so e2 is skipped while the others still
        // sync.
        val weekly = standup.copy(uid = "e2", recurrence = "RRULE:FREQ=WEEKLY")
        val allDay = standup.copy(uid = "e3", allDay = true, endMillis = start + 2 * 86400000L)
        assertTrue(JmapRepository(tokens, account, MirrorDatabase(context)).syncEvents(listOf(standup, weekly, allDay)))
        val events = servers.jmap.account(account).of("CalendarEvent").values.associateBy { it.text("uid") }
        assertEquals(setOf("e1", "e3"), events.keys)
        val event = events.getValue("e1")
        assertEquals("(sans titre)", event.text("title"))
        // The 08:00 UTC start is sent as 10:00 local wall time with the zone beside it, and
        // 1800000 ms is 30 minutes, hence PT30M.
        assertEquals("2024-05-06T10:00:00", event.text("start"))
        assertEquals("Europe/Paris", event.text("timeZone"))
        assertEquals("PT30M", event.text("duration"))
        // The all-day event starts at local midnight and its two days of 86400000 ms are sent as
        // "2".
        assertEquals("2024-05-06T00:00:00", events.getValue("e3").text("start"))
        assertEquals("2", events.getValue("e3").text("duration"))
    }

    @Test
    fun driveUploadInPartsCompletedListedAndDownloadedIntoFoldersMadeOnce() = runBlocking {
        val drive = servers.drive
        // With 4-byte parts the 13-byte payload needs 4 parts: 4, 4, 4 and 1 bytes.
        drive.partSize = 4
        val client = JmapRepository(tokens, account, "Pixel")
        val data = "hello, drive!".toByteArray()
        val session = client.openResource(ResourceKey("notes.txt", data.size.toLong()))
        assertEquals(4, session.partUrls.size)
        // Each URL gets its slice; the last is bytes 12 to 13, and each upload returns that part's
        // etag.
        val etags = session.partUrls.mapIndexed { index, url ->
            val part = data.copyOfRange(index * 4, minOf(data.size, index * 4 + 4))
            client.uploadStream(url, part.inputStream(), part.size.toLong()) as String
        }
        assertTrue(client.fetchUrl(session.id) is UploadFound)
        // Completing with etags in the wrong order is refused with 409 and leaves the session
        // open.
        assertEquals(409, assertFails<HttpStatusException> { client.sendRequest(session.id, etags.reversed(), "2024-01-01") }.statusCode)
        // After completion with ordered etags the session no longer exists.
        val nodeId = client.sendRequest(session.id, etags, "2024-01-01T00:00:00Z")
        assertSame(UploadMissing, client.fetchUrl(session.id))

        // A second client with the same device name and the first client again each open uploads,
        // yet only one parent and one device folder exist, so folders are reused.
        JmapRepository(tokens, account, "Pixel").openResource(ResourceKey("b.txt", 1))
        client.openResource(ResourceKey("c.txt", 1))
        val space = drive.spaceOf(account)
        assertEquals(listOf("Pixel", "Téléphones"), drive.nodes.values.filter { it.space == space && it.folder }.map { it.name }.sorted())
        val folder = client.ensureFolder(listOf("Téléphones", "Pixel"))
        // Only the completed 13-byte file is listed; the uploads opened later were never
        // completed.
        assertEquals(listOf("notes.txt" to 13L), client.listNodes(folder).map { it.name to it.size })
        // A limit of 100 bytes returns the whole 13-byte file.
        assertArrayEquals(data, client.download(nodeId, 100) as ByteArray)
        // A file name containing a NUL character is rejected before any upload starts.
        assertFails<IllegalArgumentException> { client.openResource(ResourceKey("a\u0000b", 1)) }
        Unit
    }

    @Test
    fun photoUploadedThroughTheToolsAndFailedRepliesRefused() = runBlocking {
        // 8-byte parts split the 12-byte photo into 8 and 4 bytes.
        servers.drive.partSize = 8
        val photos = PhotoUploadClient(tokens, account)
        val data = ByteArray(12) { it.toByte() }
        val target = photos.openResource(ResourceKey("IMG_1.jpg", 12))
        val parts = listOf(data.copyOfRange(0, 8), data.copyOfRange(8, 12))
        target.partUrls.zip(parts).forEach { (url, part) -> photos.uploadStream(url, part.inputStream(), part.size.toLong()) }
        // Changing the signature in a part URL makes the server answer 403.
        val badUrl = target.partUrls[0].replace("sig=", "sig=x")
        assertEquals(403, assertFails<HttpStatusException> { photos.uploadStream(badUrl, parts[0].inputStream(), 8) }.statusCode)
        assertTrue(photos.fetchUrl(target.id) is PendingUpload)
        // The etags are computed the server's way, so completion succeeds and the completed state
        // carries the node id.
        val nodeId = photos.sendRequest(target.id, parts.map(DriveServer::etag), "2024-01-01T00:00:00Z")
        assertEquals(nodeId, (photos.fetchUrl(target.id) as CompletedUpload).nodeId)
        assertArrayEquals(data, servers.drive.nodes.getValue(nodeId).data)
        // An unknown upload id reads as MissingUpload, and completing it throws
        // PhotoServiceException.
        assertSame(MissingUpload, photos.fetchUrl("u0"))
        assertEquals("Photo operation refused", assertFails<PhotoServiceException> { photos.sendRequest("u0", emptyList(), "x") }.message)

        // Port 0 lets the system pick a free loopback port for a server whose JSON-RPC reply
        // carries an id the client did not send.
        val wrongId = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        wrongId.createContext("/") { exchange ->
            val reply = """{"jsonrpc":"2.0","id":99,"result":{"structuredContent":{}}}""".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        wrongId.start()
        // The photos host is routed to that server; the finally block restores the route and stops
        // the server so later tests reach the real photos server.
        StandInServers.route(PhotosServer.HOST, wrongId.address.port)
        try {
            assertFails<IllegalArgumentException> { photos.fetchUrl(target.id) }
        } finally {
            StandInServers.route(PhotosServer.HOST, servers.photos.server.address.port)
            wrongId.stop(0)
        }
        Unit
    }

    @Test
    fun trustedFetchReadsJsonAndBytesFromAllowedHostsOnly() = runBlocking {

        val url = "https://drive.cloudhost.example/api/native/"
        val token = tokens.getToken("cloudhost-drive", account).value
        // The JSON reply lists this account's drive space first.
        val spaces = TrustedHostFetcher.fetchText(url, token, "GET", null) as JsonObject
        assertEquals(servers.drive.spaceOf(account), spaces.getValue("spaces").jsonArray[0].jsonObject.text(""))
        assertTrue(String(TrustedHostFetcher.fetch(url, token), Charsets.UTF_8).startsWith("{\"spaces\""))
        // A token the server does not accept gives 401.
        assertEquals(401, assertFails<HttpStatusException> { TrustedHostFetcher.fetch(url, "forged") }.statusCode)
        // Each URL differs from the accepted one in a single respect: another host, plain http, an
        // explicit port, user info or an upper-case host; all are refused.
        for (untrusted in listOf(
            "https://drive.acme.example/", "http://drive.cloudhost.example/", "https://drive.cloudhost.example:8443/",
            "https://me@drive.cloudhost.example/", "https://DRIVE.cloudhost.example/"
        )) {
            assertEquals("Untrusted host", assertFails<IllegalStateException> { TrustedHostFetcher.fetch(untrusted, token) }.message)
        }
    }
}
