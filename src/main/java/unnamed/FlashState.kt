package unnamed

/** MultiTaskLambda's device check writes the install section's state under this name. */
typealias DeviceSupportState = FlashState

/**
 * The install section's state: the device check ([loading], the device [manifest] and this phone's
 * [device] entry in it), the verified image manifest ([images]) and the [release] in question (this
 * phone's, or the connected phone's during the flow), and the install flow's progress.
 */
data class FlashState(
    @JvmField val loading: Boolean = false,
    @JvmField val manifest: DeviceManifest? = null,
    @JvmField val device: DeviceEntry? = null,
    @JvmField val phase: FlashPhase = FlashPhase.IDLE,
    @JvmField val release: DownloadRequest? = null,
    @JvmField val prompt: String? = null,
    @JvmField val downloadedBytes: Long = 0L,
    @JvmField val step: StepProgress? = null,
    @JvmField val images: ImageManifest? = null,
    @JvmField val sideloadMode: Boolean = false,
    @JvmField val unsignedPackage: Boolean = false,
    @JvmField val errorCode: String? = null,
    @JvmField val errorDetail: String? = null,
) {
    // Each update is a new state, also when only the running step's bytes moved: states compare by identity.
    override fun equals(other: Any?) = this === other

    override fun hashCode() = System.identityHashCode(this)

    companion object {
        /** Copies [state] with the given values, except where bit i of [keep] keeps the state's own value i. */
        @JvmStatic
        fun copyWith(
            state: FlashState, loading: Boolean, manifest: DeviceManifest?, device: DeviceEntry?, phase: FlashPhase?,
            release: DownloadRequest?, prompt: String?, downloadedBytes: Long, step: StepProgress?, images: ImageManifest?,
            sideloadMode: Boolean, unsignedPackage: Boolean, errorCode: String?, errorDetail: String?, keep: Int,
        ): FlashState {
            fun kept(bit: Int) = keep and (1 shl bit) != 0
            return FlashState(
                if (kept(0)) state.loading else loading,
                if (kept(1)) state.manifest else manifest,
                if (kept(2)) state.device else device,
                if (kept(3)) state.phase else phase!!,
                if (kept(4)) state.release else release,
                if (kept(5)) state.prompt else prompt,
                if (kept(6)) state.downloadedBytes else downloadedBytes,
                if (kept(7)) state.step else step,
                if (kept(8)) state.images else images,
                if (kept(9)) state.sideloadMode else sideloadMode,
                if (kept(10)) state.unsignedPackage else unsignedPackage,
                if (kept(11)) state.errorCode else errorCode,
                if (kept(12)) state.errorDetail else errorDetail,
            )
        }
    }
}
