package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/** Helpers under a merged name: coroutine helpers handing the work to kotlinx.coroutines, the app's check rows and link. */
public final class Suspend {
    /** A text field's label slot. */
    public static final LabelField labelField = new LabelField();

    /** Runs block in a new coroutine scope that completes when all its children have. */
    public static Object withContext(Function2 block, Continuation frame) {
        return CoroutineScopeKt.coroutineScope(block, frame);
    }

    /** A shared flow keeping replay values for new collectors and extra buffered ones; null overflow suspends. */
    public static MutableSharedFlow createSharedFlow(int replay, int extraBufferCapacity, BufferOverflow overflow) {
        return SharedFlowKt.MutableSharedFlow(replay, extraBufferCapacity, overflow == null ? BufferOverflow.SUSPEND : overflow);
    }

    public static void cancel(kotlinx.coroutines.CoroutineScope scope, CancellationException cause) {
        CoroutineScopeKt.cancel(scope, cause);
    }

    /** A checkbox the user ticks; toggle gets the state asked for. */
    public static void checkbox(boolean checked, kotlin.jvm.functions.Function1 toggle, String label, Composer composer, int changed) {
        composer.toggle(label, checked, toggle::invoke, false, true);
    }

    /** A check the app made, shown ticked when it passed; the user cannot change it. */
    public static void showCheck(boolean passed, String label, Composer composer, int changed) {
        composer.toggle(label, passed, null, false, false);
    }

    /** A link to open on another device, shown as its address. */
    public static void showLink(LayoutScope scope, String url, Composer composer, int changed) {
        Widgets.textLabel(url, ((TypographySet) composer.consume(ThemeLocals.typography)).bodyStyle, null, 0L, 0, null, composer, 0, 60);
    }

    /** Under a release's title: the phones it is for. */
    public static void showRelease(DownloadRequest release, Composer composer, int changed) {
        String devices = String.join(", ", release.devices);
        composer.text(StringResources.stringResource(com.ixvoro.os.R.string.release_devices, new Object[]{devices}, composer), ((TypographySet) composer.consume(ThemeLocals.typography)).smallStyle, 0L, null);
    }
}
