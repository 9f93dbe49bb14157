package unnamed;

import java.lang.invoke.VarHandle;

import kotlin.jvm.functions.Function2;

public abstract class StateFactory {
    public static final ContentCaptureHandle defaultState;

    static {
        // Built once at class initialization and shared.
        ContentCaptureHandle helper = create(new BinaryLambda((byte) 23), new UnaryLambda((byte) 20));
        defaultState = helper;
    }

    public static final ContentCaptureHandle create(Function2 block, FlowCollector2 callback) {
        ContentCaptureHandle helper = new ContentCaptureHandle((byte) 28);
        helper.owner = block;
        helper.holder = callback;
        // Orders the owner and holder writes before the helper is returned and can be published.
        VarHandle.storeStoreFence();

        return helper;
    }
}
