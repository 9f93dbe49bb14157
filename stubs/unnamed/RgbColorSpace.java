// Stand-in for Compose's Rgb color space (its transfer functions and component range) under the first commit's name.
package unnamed;

import java.util.function.DoubleFunction;

public final class RgbColorSpace {
    public final DoubleFunction<Double> forwardTransfer;
    public final DoubleFunction<Double> inverseTransfer;
    public final double min;
    public final double max;

    public RgbColorSpace(DoubleFunction<Double> forwardTransfer, DoubleFunction<Double> inverseTransfer, double min, double max) {
        this.forwardTransfer = forwardTransfer;
        this.inverseTransfer = inverseTransfer;
        this.min = min;
        this.max = max;
    }
}
