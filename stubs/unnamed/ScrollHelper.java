// Stands in for merged scroll lambdas; each kind is one role. Kind 8 is a PagerState's
// onDelta: it moves the position (maxPosition) within 0..pageCount, keeps the fraction in rawOffset, and answers
// the delta consumed (all of it when not clamped).
package unnamed;

public final class ScrollHelper implements FlowCollector2 {
    public final byte kind;
    public Object first;

    public ScrollHelper(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        if (kind != 8) throw new UnsupportedOperationException("ScrollHelper kind " + kind);
        PagerState state = (PagerState) first;
        float delta = (Float) value;
        int position = state.maxPosition.getIntValue();
        float absolute = position + delta + state.rawOffset;
        float clamped = Math.max(0, Math.min(absolute, state.pageCount.getIntValue()));
        float consumed = clamped - position;
        int whole = Math.round(consumed);
        state.maxPosition.setIntValue(position + whole);
        state.rawOffset = consumed - whole;
        return absolute != clamped ? consumed : delta;
    }
}
