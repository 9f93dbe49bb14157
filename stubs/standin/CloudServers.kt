// Starts the cloud stand-ins (drive, JMAP, photos) together on first use, once per class loader, for tests and the start command.
package standin

object CloudServers {
    @JvmField
    val drive = DriveServer()

    @JvmField
    val jmap = JmapServer()

    @JvmField
    val photos = PhotosServer(drive)
}
