/*
 * Answers Android's text inclusion question by asking the delegate and unboxing its result, so a
 * null or non-Boolean result throws.
 */
package unnamed;

import android.graphics.RectF;
import android.text.Layout;

public final class TextInclusionDelegate implements Layout.TextInclusionStrategy {
    public InclusionCheck delegate;

    @Override
    public final boolean isSegmentInside(RectF segmentBounds, RectF area) {
        return (Boolean)this.delegate.check(segmentBounds, area);
    }
}
