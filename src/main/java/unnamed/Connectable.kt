package unnamed

/** Something SessionConnector.connectAndReportErrors can connect, reporting failures by throwing. */
interface Connectable {
    suspend fun connect(): Any?
}
