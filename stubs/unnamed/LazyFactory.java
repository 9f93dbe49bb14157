// Stand-in for kotlin's lazy(mode, initializer), which the first commit uses under this name.
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

public final class LazyFactory {
    public static LazyRef create(LazyThreadSafetyMode mode, Function0 initializer) {
        Lazy lazy = LazyKt.lazy(mode, initializer);
        return new LazyRef() {
            @Override
            public Object getValue() {
                return lazy.getValue();
            }

            @Override
            public boolean isInitialized() {
                return lazy.isInitialized();
            }
        };
    }
}
