package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/** Coroutine helpers under the shrunk build's merged name, handing the work to kotlinx.coroutines. */
public final class Suspend {
    /** Runs block in a new coroutine scope that completes when all its children have. */
    public static Object withContext(Function2 block, Continuation frame) {
        return CoroutineScopeKt.coroutineScope(block, frame);
    }

    /** A shared flow keeping replay values for new collectors and extra buffered ones; null overflow suspends. */
    public static MutableSharedFlow createSharedFlow(int replay, int extraBufferCapacity, BufferOverflow overflow) {
        return SharedFlowKt.MutableSharedFlow(replay, extraBufferCapacity, overflow == null ? BufferOverflow.SUSPEND : overflow);
    }

    /** Under a release's title: the phones it is for. */
    public static void showRelease(DownloadRequest release, Composer composer, int changed) {
        String devices = String.join(", ", release.devices);
        composer.text(StringResources.stringResource(com.ixvoro.os.R.string.release_devices, new Object[]{devices}, composer), q4.I(composer).smallStyle, 0L, null);
    }
}
