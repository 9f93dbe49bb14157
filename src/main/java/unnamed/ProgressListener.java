package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * One class for several small callbacks that the program builds with a kind byte, holding what
 * they work on in first and second. As a progress listener it is invoked with the bytes done so
 * far, and by a download with the bytes done and the total; each role's body comes with the code
 * that builds that kind.
 */
public class ProgressListener implements Function1<Object, Unit>, Function2<Object, Object, Unit>, FlowCollector2 {
    public final byte kind;
    public Object first;
    public Object second;

    public ProgressListener(byte kind) {
        this.kind = kind;
    }

    public ProgressListener(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Unit invoke(Object value) {
        // Kinds 13 (flash) and 14 (sideload) report the bytes sent of the image in second to the
        // step's progress in first.
        if (kind == 13 || kind == 14) {
            ((StepProgress) first).report((Long) value, ((ImageFile) second).size);
        }
        // Kind 6 is the backup section's category switch: first is the view model, second the category's row.
        if (kind == 6) {
            ((BackupViewModel) first).setIncluded(((CategoryState) second).category, (Boolean) value);
        }
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke(Object done, Object total) {
        // Kind 15: the install flow's download, shown as bytes done.
        if (kind == 15) {
            ((UploadViewModel) first).downloaded((Long) done);
        }
        return Unit.INSTANCE;
    }
}
