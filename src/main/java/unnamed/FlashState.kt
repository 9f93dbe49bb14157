package unnamed

/** MultiTaskLambda's device check writes the install section's state under this name. */
typealias DeviceSupportState = FlashState

/**
 * The install section's state: the device manifest check ([loading], [manifest] and the [release]
 * matched for this phone, replaced by the connected phone's on connect) and the install flow.
 */
data class FlashState(
    @JvmField val loading: Boolean = false,
    @JvmField val manifest: DeviceManifest? = null,
    @JvmField val release: DownloadRequest? = null,
    @JvmField val phase: FlashPhase = FlashPhase.IDLE,
    @JvmField val prompt: String? = null,
    @JvmField val step: StepProgress? = null,
    @JvmField val downloadedBytes: Long = 0L,
    @JvmField val serial: String? = null,
    @JvmField val product: String? = null,
    @JvmField val sideloadMode: Boolean = false,
    @JvmField val unsignedPackage: Boolean = false,
    @JvmField val errorCode: String? = null,
    @JvmField val errorDetail: String? = null,
) {
    companion object {
        /** Copies [state] with the given values, except where bit i of [keep] keeps the state's own value i. */
        @JvmStatic
        fun copyWith(
            state: FlashState, loading: Boolean, manifest: DeviceManifest?, release: DownloadRequest?,
            phase: FlashPhase?, prompt: String?, step: StepProgress?, downloadedBytes: Long, serial: String?,
            product: String?, sideloadMode: Boolean, unsignedPackage: Boolean, errorCode: String?,
            errorDetail: String?, keep: Int,
        ): FlashState {
            fun kept(bit: Int) = keep and (1 shl bit) != 0
            return FlashState(
                if (kept(0)) state.loading else loading,
                if (kept(1)) state.manifest else manifest,
                if (kept(2)) state.release else release,
                if (kept(3)) state.phase else phase!!,
                if (kept(4)) state.prompt else prompt,
                if (kept(5)) state.step else step,
                if (kept(6)) state.downloadedBytes else downloadedBytes,
                if (kept(7)) state.serial else serial,
                if (kept(8)) state.product else product,
                if (kept(9)) state.sideloadMode else sideloadMode,
                if (kept(10)) state.unsignedPackage else unsignedPackage,
                if (kept(11)) state.errorCode else errorCode,
                if (kept(12)) state.errorDetail else errorDetail,
            )
        }
    }
}
