package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.lang.invoke.VarHandle;

/**
 * Block with four captured values. Kind 0 draws a box holding an icon and a trailing slot; any
 * other kind shows the screen with four view models.
 */
public final class ComposeLambda implements Function2<Object, Object, Object> {
    public final byte kind;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;

    public ComposeLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                UiModifier content = (UiModifier) this.first;
                ValueSource arg = (ValueSource) this.second;
                ComposableBlock icon = (ComposableBlock) this.third;
                TrailingSlot trailingIcon = (TrailingSlot) this.fourth;
                Composer composer1 = (Composer) composer;
                int intValue = (Integer) changed;
                // Skipped entirely unless the composer allows execution.
                if (composer1.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    Object n = composer1.rememberedValue();
                    EmptySlot empty = SlotMarkers.EMPTY;
                    // Remembered only on first composition, with no key, so a later different arg
                    // keeps the first captured state. The fence orders the field write before
                    // publishing.
                    if (n == empty) {
                        StateUpdateLambda update = new StateUpdateLambda((byte) 3);
                        n = update;
                        update.state = arg;
                        VarHandle.storeStoreFence();
                        composer1.updateRememberedValue(n);
                    }
                    UiModifier composable = Widgets.attachCallback(content, (FlowCollector2) n);
                    BoxPolicy boxPolicy = BoxLayouts.boxMeasurePolicy(ContextKeys.topStart, true);
                    int q = Long.hashCode(composer1.compoundKeyHash);
                    LocalMap a = composer1.currentLocalMap();
                    UiModifier composable2 = ModifierUtils.materialize(composer1, composable);
                    // Node setters must follow createNode or useNode and precede the icon, which
                    // becomes the box's child.
                    composer1.startReusableNode();
                    if (composer1.inserting) {
                        composer1.createNode(LayoutNode.FACTORY);
                    } else {
                        composer1.useNode();
                    }
                    NodeUpdater.set(ContextKeys.setMeasurePolicy, composer1, boxPolicy);
                    NodeUpdater.set(ContextKeys.setLocalMap, composer1, a);
                    NodeUpdater.set(ContextKeys.setKeyHash, composer1, Integer.valueOf(q));
                    NodeUpdater.updateKeyHash(composer1);
                    NodeUpdater.set(ContextKeys.setModifier, composer1, composable2);
                    icon.invoke(composer1, 0);
                    Object lambda = composer1.rememberedValue();
                    if (lambda == empty) {
                        StateResetLambda reset = new StateResetLambda((byte) 1);
                        lambda = reset;
                        reset.state = arg;
                        VarHandle.storeStoreFence();
                        composer1.updateRememberedValue(lambda);
                    }

                    // The trailing slot gets a callback that resets arg, remembered once like the
                    // update callback.
                    trailingIcon.render((Function0) lambda, composer1, 6);
                    // Closes the box node opened above.
                    composer1.endGroup(true);
                } else {
                    composer1.skipToGroupEnd();
                }
                return unit;
            }
            default: {
                SessionConnector sessionvm = (SessionConnector) this.first;
                BackupViewModel backupVM = (BackupViewModel) this.second;
                UploadViewModel installVM = (UploadViewModel) this.third;
                Transformer navigator = (Transformer) this.fourth;
                Composer composer2 = (Composer) composer;

                // Passes the captured values through in the order session, backup, secondary,
                // navigator.
                AdbCommandNames.screen(sessionvm, backupVM, installVM, navigator, composer2, NodeUpdater.changedFlags(585));
                return unit;
            }
        }
    }
}
