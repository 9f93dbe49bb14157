package unnamed;

public final class ScaleFunction extends LambdaBase implements FlowCollector2 {
    public final byte kind;
    public RgbColorSpace owner;

    public ScaleFunction(byte kind) {
        super();
        this.kind = kind;
    }


    @Override
    public final Object invoke(Object obj) {
        // Kind 0 clamps the input into [min, max] before the forward transfer. Other kinds apply
        // the inverse transfer first and then clamp its result.
        switch(this.kind) {
            case 0: {
                double doubleValue = ((Number) obj).doubleValue();
                RgbColorSpace transform = this.owner;
                return transform.forwardTransfer.apply(RangeUtils.coerceIn(doubleValue, transform.min, transform.max));
            }
            default: {
                double doubleValue2 = ((Number) obj).doubleValue();
                RgbColorSpace transform2 = this.owner;
                return RangeUtils.coerceIn(transform2.inverseTransfer.apply(doubleValue2), transform2.min, transform2.max);
            }
        }
    }
}
