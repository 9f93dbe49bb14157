/*
 * Runs many unrelated small suspend bodies through one coroutine class: a constructor fixes opId,
 * which picks the body, and stores the object that body works on in receiver. invoke asks create
 * for a fresh copy bound to the caller's continuation, then starts that copy's invokeSuspend with
 * Unit. Each body in invokeSuspend is a two-step state machine. invoked starts false, is set to
 * true just before the suspending call, and on a later resume sends control to the branch that
 * reads the call's result. receiver and invoked belong to one instance only, and the copies made
 * by create do not share them.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.os.Build

import androidx.work.CoroutineWorker
import androidx.work.impl.background.systemalarm.RescheduleReceiver

import com.ixvoro.os.R

import java.lang.invoke.VarHandle
import kotlinx.coroutines.CoroutineScope

/**
 * One suspend lambda class shared by several call sites; [opId] picks the body, [receiver] holds
 * the captured object and [invoked] is the resume flag (or a captured boolean for ids 12 and 16).
 */
class MultiTaskLambda : SuspendLambda, (Any?, Any?) -> Any? {
    /**
     * Builds the id-12 lambda with arity 2. The TransformResult goes into receiver and the flag
     * into invoked, which for this id holds a captured value rather than a resume flag. The id-12
     * body never reads invoked, and create only copies it forward.
     */
    constructor(
            state: TransformResult?,
            flag: Boolean,
            completion: Continuation?,
    ) : super(
            2,
            completion
    ) {
        opId = 12
        receiver = state
        invoked = flag
    }

    /**
     * Builds the id-9 lambda with whatever arity the caller passes. receiver stays null here;
     * create later stores the scope given at invoke time in it.
     */
    constructor(
            arity: Int,
            completion: Continuation?,
    ) : super(arity, completion) {
        opId = 9
    }

    /**
     * General constructor: the byte id decides which body runs later, and invoked keeps its
     * default of false, so the first invokeSuspend takes the starting branch.
     */
    constructor(
            target: Any?,
            completion: Continuation?,
            id: Byte,
    ) : super(2, completion) {
        opId = id
        receiver = target
    }

    /**
     * Each call runs a new copy from create, so the same lambda can be invoked again without
     * reusing old state. Ids 0 to 15, except 12, return whatever invokeSuspend returns, including
     * COROUTINE_SUSPENDED. Id 12 and every id outside 0..15 always return Unit.
     */
    override operator fun invoke(scope: Any?, completion: Any?): Any? {
        val unit = Unit
        return when (opId.toInt()) {
            // Id 12 is matched before the 0..15 range, so its body's result is dropped and Unit is
            // returned.
            12 -> {
                (create(completion as Continuation?, scope as CoroutineScope?) as MultiTaskLambda).invokeSuspend(unit)
                unit
            }
            in 0..15 -> (create(completion as Continuation?, scope as CoroutineScope?) as MultiTaskLambda).invokeSuspend(unit)
            else -> {
                // For ids outside 0..15 the first argument is the boolean to apply, not a scope. A
                // non-Boolean argument throws ClassCastException here. create copies the value
                // into the new instance's invoked.
                val flag = scope as Boolean
                (create(completion as Continuation?, flag) as MultiTaskLambda).invokeSuspend(unit)
                unit
            }
        }
    }

    /**
     * Copies the captured receiver into a new instance with the same id, so the copy starts with
     * invoked false, except ids 12 and 16 where invoked carries the captured flag. Each cast must
     * match the type the body expects, otherwise ClassCastException is thrown before anything
     * runs.
     */
    override fun create(completion: Continuation?, value: Any?): Continuation {
        return when (opId.toInt()) {
            0 -> MultiTaskLambda(receiver as BackupViewModel?, completion, 0)
            1 -> MultiTaskLambda(receiver as CoroutineWorker?, completion, 1)
            2 -> MultiTaskLambda(receiver as StreamOwner?, completion, 2)
            3 -> MultiTaskLambda(receiver as ValueStream?, completion, 3)
            4 -> MultiTaskLambda(receiver as PendingAction?, completion, 4)
            5 -> MultiTaskLambda(receiver as BackgroundTask?, completion, 5)
            6 -> MultiTaskLambda(receiver as DeviceSupportViewModel?, completion, 6)
            7 -> MultiTaskLambda(receiver as RefreshTask?, completion, 7)
            8 -> MultiTaskLambda(receiver as ChannelOwner?, completion, 8)
            9 -> {
                // Id 9 captures nothing at construction. The value passed in at invoke becomes the
                // receiver, and the body later casts it back to CoroutineScope.
                val lambda = MultiTaskLambda(2, completion)
                lambda.receiver = value
                lambda
            }
            10 -> MultiTaskLambda(receiver as DeferredResult?, completion, 10)
            11 -> MultiTaskLambda(receiver as TransitionHost?, completion, 11)
            // Passes this instance's invoked through as the captured flag for the copy.
            12 -> MultiTaskLambda(receiver as TransformResult?, invoked, completion)
            13 -> MultiTaskLambda(receiver as NoEffect?, completion, 13)
            14 -> MultiTaskLambda(receiver as LoadTask?, completion, 14)
            15 -> MultiTaskLambda(receiver as UpdateTask?, completion, 15)
            else -> {
                // Any id other than 0 to 15 becomes id 16, with the Context taken from this
                // instance and the flag from value. value must be a Boolean.
                val lambda = MultiTaskLambda(receiver as Context?, completion, 16)
                lambda.invoked = value as Boolean
                lambda
            }
        }
    }

    /**
     * Dispatches on opId. For the suspending bodies, invoked false means first entry: the incoming
     * result is only checked with throwOnFailure, then invoked is set to true and the suspending
     * call is made with this as its continuation. If that call returns COROUTINE_SUSPENDED, the
     * same value goes up to the caller. A later resume re-enters with invoked true, rethrows a
     * failed result, and otherwise uses the resumed value as the call's result.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val unit = Unit
        when (opId.toInt()) {
            0 -> {
                // Id 0 resolves the signed-in account, disables backups if that account differs
                // from the stored one, then publishes a rebuilt BackupUiState.
                val model = receiver as BackupViewModel
                val app = model.app
                val settings = model.settings
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val resumed = invoked
                // On resume the account lookup's answer arrives as result. On first entry result
                // is only checked for failure.
                if (resumed) {
                    if (!resumed) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                }
                // Falls back to the stored account when the lookup fails for any other reason.
                val account: String? = try {
                    val lookup: Any?
                    if (resumed) {
                        ResultKt.throwOnFailure(result)
                        lookup = result
                    } else {
                        val store = app.accountStore()
                        // invoked is set before the call so that, if findAccount suspends and
                        // later resumes this continuation, the resume branch reads the answer
                        // instead of looking up again.
                        invoked = true
                        lookup = store.findAccount("ixvoro-drive", null, this)
                        if (lookup === suspended) {
                            return suspended
                        }
                    }
                    (lookup as AccountInfo).name
                } catch (e: AccountAccessException) {
                    null
                } catch (e: Exception) {
                    settings.accountName()
                }
                // A different signed-in account disables backups and cancels pending work.
                if (account != null && settings.accountName() != null && account != settings.accountName()) {
                    // commit updates the preferences before returning, so the loop below reads
                    // enabled as false.
                    settings.prefs.edit().putBoolean("enabled", false).commit()
                    val scheduler = WorkScheduler.getInstance(app)
                    scheduler.cancelWork("os-backup-now")
                    scheduler.cancelWork("os-periodic-backup")
                }
                val state = model.uiState
                // Compare-and-set loop: every attempt re-reads the current state and rebuilds all
                // rows from preferences and items. If another writer replaced uiState in between,
                // compareAndSet fails and the whole snapshot is recomputed rather than overwriting
                // that change.
                do {
                    val current = state.value
                    val currentState = current as BackupUiState
                    // Backups count as enabled only when the stored flag is set and the stored
                    // account name equals the looked-up one.
                    val enabled = settings.prefs.getBoolean("enabled", false) &&
                            Checks.areEqual(settings.accountName(), account)
                    val prefs = settings.prefs
                    val wifiOnly = prefs.getBoolean("wifi", true)
                    val hasPassphrase = prefs.contains("passphrase")
                    val hasTree = prefs.getString("tree", null) != null
                    // A user message is set only when no account was found; otherwise it is
                    // cleared to null.
                    val message: Int? = if (account == null) R.string.account_required else null
                    val items = model.items
                    val rows = ArrayList<Any?>(CollectionSizes.sizeOrDefault(items, 10))
                    val size = items.size
                    var index = 0
                    while (index < size) {
                        val item = items.get(index) as BackupItem
                        index++
                        val stats = if (account != null) {
                            app.backupIndex().statsFor(item, account)
                        } else {
                            BackupStats(0, 0, 0)
                        }
                        val included = settings.isIncluded(item)
                        val running = model.progress.isRunning(item)
                        val summary = settings.summaryFor(item)
                        // Each item's completion time is kept under "completed." followed by the
                        // item's key, and reads as 0 when never recorded.
                        val completedAt = prefs.getLong("completed.".plus(item.key), 0L)
                        val done = stats.done
                        val total = stats.total
                        val row = BackupItemRow()
                        row.item = item
                        row.included = included
                        row.running = running
                        row.summary = summary
                        row.completedAt = completedAt
                        row.done = done
                        row.total = total
                        // The fence orders the field writes on row before the row is published
                        // through the list, so a reader that sees the row also sees its fields.
                        VarHandle.storeStoreFence()
                        rows.add(row)
                    }
                } while (!state.compareAndSet(current,
                        BackupUiState.copyWith(currentState, account, enabled, wifiOnly, hasPassphrase, hasTree, rows,
                                message, null, false, null, null, 1920)))
                // Id 0 always ends with Unit once the state has been published.
                return unit
            }
            // Id 1 returns the value produced by the worker's suspending call, or
            // COROUTINE_SUSPENDED while it is pending. On resume the resumed value itself is
            // returned.
            1 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any?
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                        outcome = result
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val worker = receiver as CoroutineWorker
                    invoked = true
                    outcome = worker.b(this)
                    if (outcome === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 2 collects the owner's event flow into an EventCollector that shares three fresh
            // ValueBox instances and the owner.
            2 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val firstBox = ValueBox()
                    val secondBox = ValueBox()
                    val thirdBox = ValueBox()
                    val owner = receiver as StreamOwner
                    val flow = owner.events.flow
                    val collector = EventCollector(2)
                    collector.firstBox = firstBox
                    collector.secondBox = secondBox
                    collector.thirdBox = thirdBox
                    collector.owner = owner
                    // The fence keeps the collector's field writes ahead of handing it to
                    // collectWith.
                    VarHandle.storeStoreFence()
                    invoked = true
                    EventStream.collectWith(flow, collector, this)
                    // First entry always reports suspension after starting the collection, so the
                    // body finishes only through a resume of this continuation, which then returns
                    // Unit.
                    outcome = suspended
                }
                return outcome
            }
            // Id 3 collects the stream into the default sink. The value is discarded, and only the
            // suspension signal matters.
            3 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val stream = receiver as ValueStream
                    invoked = true
                    val step = stream.collect(StreamSinks.DEFAULT, this)
                    // The nested condition reduces to a single check: outcome becomes
                    // COROUTINE_SUSPENDED only when step is COROUTINE_SUSPENDED, otherwise it
                    // stays Unit.
                    if ((if (step !== suspended) outcome else step) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 4 awaits the pending action with a null second argument. It returns Unit, or
            // COROUTINE_SUSPENDED while waiting.
            4 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val action = receiver as PendingAction
                    invoked = true
                    if (Suspensions.awaitAction(action, null, this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 5 runs the background task and ignores any value it produces. Only suspension is
            // passed through, otherwise the result is Unit.
            5 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val task = receiver as BackgroundTask
                    invoked = true
                    if (task.run(this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 6 marks the device-support state as loading, fetches the manifest, then records
            // the manifest and this device's matching entry, or an error message if anything
            // throws.
            6 -> {
                val viewModel = receiver as DeviceSupportViewModel
                val state = viewModel.state
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                val resumed = invoked
                // Only first entry sets the loading flag, so a resume does not publish the loading
                // state a second time.
                if (resumed) {
                    if (!resumed) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    // Mark the state as loading before fetching the manifest.
                    var current: Any?
                    do {
                        current = state.value
                    } while (!state.compareAndSet(current,
                            DeviceSupportState.copyWith(current as DeviceSupportState, true, null, null, null, null,
                                    null, 0L, null, null, false, false, null, null, 6142)))
                }
                // Failures of the fetch, a failed resumed result and the manifest cast all reach
                // the catch, which ends loading with an error message instead of throwing.
                try {
                    val fetched: Any?
                    if (resumed) {
                        ResultKt.throwOnFailure(result)
                        fetched = result
                    } else {
                        val source = viewModel.manifestSource
                        invoked = true
                        fetched = source.fetchManifest(this)
                        if (fetched === suspended) {
                            return suspended
                        }
                    }
                    // A null manifest gives a null device list, so match stays null and the state
                    // stores no entry.
                    val manifest = fetched as DeviceManifest?
                    var current: Any?
                    var match: DeviceEntry?
                    do {
                        current = state.value
                        val currentState = current as DeviceSupportState
                        match = null
                        val devices = manifest?.devices
                        if (devices != null) {
                            // First entry whose manufacturer and one of whose models match this device.
                            var found: Any? = null
                            val iterator = devices.iterator()
                            while (iterator.hasNext()) {
                                val candidate = iterator.next()
                                val entry = candidate as DeviceEntry
                                // The device's manufacturer and model are read again for each
                                // candidate. A candidate whose manufacturer does not match is
                                // skipped without checking its models.
                                val manufacturer = Build.MANUFACTURER
                                val deviceModel = Build.MODEL
                                if (!TextMatch.matches(entry.manufacturer, manufacturer)) {
                                    continue
                                }
                                if (entry.models.any { TextMatch.matches(it as String?, deviceModel) }) {
                                    found = candidate
                                    break
                                }
                            }
                            match = found as DeviceEntry?
                        }
                    } while (!state.compareAndSet(current,
                            DeviceSupportState.copyWith(currentState, false, manifest, match, null, null, null, 0L,
                                    null, null, false, false, null, null, 8184)))
                    return unit
                } catch (e: Exception) {
                    var current: Any?
                    do {
                        current = state.value
                        val currentState = current as DeviceSupportState
                        // When the exception has no message, "manifest" is stored so the error
                        // field is never null.
                        var message = e.message
                        if (message == null) {
                            message = "manifest"
                        }
                    } while (!state.compareAndSet(current,
                            DeviceSupportState.copyWith(currentState, false, null, null, null, null, null, 0L, null,
                                    null, false, false, message, null, 6140)))
                    return unit
                }
            }
            // Id 7 runs the refresh task with the same pattern as id 5: Unit unless the task
            // suspends.
            7 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val task = receiver as RefreshTask
                    invoked = true
                    if (task.run(this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 8 runs a ChannelLambda over the owner's channel inside a new scope and returns
            // that block's result, or COROUTINE_SUSPENDED while it runs.
            8 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any?
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                        outcome = result
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val channel = (receiver as ChannelOwner).channel
                    invoked = true
                    outcome = Scopes.runInScope(ChannelLambda(channel, null, 17), this)
                    if (outcome === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 9 waits for one frame after another from the frame clock found in this
            // continuation's context, for as long as the scope's job is active.
            9 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                val scope: CoroutineScope
                if (invoked) {
                    if (!invoked) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    scope = receiver as CoroutineScope
                    ResultKt.throwOnFailure(result)
                } else {
                    ResultKt.throwOnFailure(result)
                    scope = receiver as CoroutineScope
                }
                // Waits for frames for as long as the scope stays active.
                while (Jobs.isActive(scope.coroutineContext())) {
                    val callback = FrameLambda(29)
                    // receiver is written back with the scope before each wait, so the resume
                    // branch can cast it again.
                    receiver = scope
                    invoked = true
                    val context = callContext
                    if (FrameClocks.from(context).awaitFrame(callback, this) === suspended) {
                        outcome = suspended
                        break
                    }
                }
                return outcome
            }
            // Id 10 awaits the deferred value and returns it unchanged after a resume, or at once
            // if it did not suspend.
            10 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any?
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                        outcome = result
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val deferred = receiver as DeferredResult
                    invoked = true
                    outcome = deferred.await(this)
                    if (outcome === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 11 runs a TransitionLambda for the host in a new scope. As in id 3, only
            // suspension is passed through and the block's value is dropped.
            11 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val host = receiver as TransitionHost
                    invoked = true
                    val step = Scopes.runInScope(TransitionLambda(host, null, 0), this)
                    if ((if (step !== suspended) outcome else step) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 12 never suspends and ignores invoked. It clears the TransformResult's value when
            // it holds a PendingEntry, and leaves it untouched when it is already null.
            12 -> {
                val sc = receiver as TransformResult
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                ResultKt.throwOnFailure(result)
                if ((sc.getValue() as PendingEntry?) != null) {
                    sc.setValue(null as Any?)
                }
                return unit
            }
            // Id 13 cuts text. It removes the current selection from the field and then copies it
            // to the platform clipboard.
            13 -> {
                val manager = receiver as NoEffect
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                var selected: StyledText? = null
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    // Removes the selected text and keeps it for the clipboard.
                    if (!TextRanges.isCollapsed(manager.currentValue().selection) && manager.isEditable() &&
                            manager.transformation !is ProtectedTransformation) {
                        selected = SelectionText.selected(manager.currentValue())
                        val before = SelectionText.before(manager.currentValue(),
                                manager.currentValue().content.plain.length)
                        val after = SelectionText.after(manager.currentValue(),
                                manager.currentValue().content.plain.length)
                        val builder = StyledTextBuilder(before)
                        builder.append(after)
                        val remaining = builder.build()
                        // The cursor collapses to the selection's start: a selection starting at 2
                        // packs the range (2, 2).
                        val cursor = TextRanges.start(manager.currentValue().selection)
                        val newValue = NoEffect.createValue(remaining, RangeCodec.pack(cursor, cursor))
                        manager.onValueChange.accept(newValue)
                        // After the edit the selection handles are hidden and the edit state is
                        // marked modified.
                        manager.setHandleState(HandleState.None)
                        manager.editState.modified = true
                    }
                    // With no clipboard available the text is still removed but not copied
                    // anywhere.
                    if (selected != null) {
                        val clipboard = manager.clipboard
                        if (clipboard != null) {
                            val clip = ClipEntries.from(selected)
                            // setPrimaryClip is not a suspending call, so the body ends with Unit
                            // on this path.
                            invoked = true
                            (clipboard as PlatformClipboard).host.clipboardManager().setPrimaryClip(clip.clipData)
                            if (outcome === suspended) {
                                outcome = suspended
                            }
                        }
                    }
                }
                return outcome
            }
            // Id 14 runs the load task: Unit unless it suspends.
            14 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val task = receiver as LoadTask
                    invoked = true
                    if (task.load(this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            // Id 15 runs the update task: Unit unless it suspends.
            15 -> {
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                var outcome: Any? = unit
                if (invoked) {
                    if (invoked) {
                        ResultKt.throwOnFailure(result)
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    ResultKt.throwOnFailure(result)
                    val task = receiver as UpdateTask
                    invoked = true
                    if (task.update(this) === suspended) {
                        outcome = suspended
                    }
                }
                return outcome
            }
            else -> {
                // Id 16 never suspends. It passes the package manager, the ComponentName of work's
                // RescheduleReceiver in this context's package, and the captured flag in invoked
                // to WorkerHelper.update.
                val suspended = CoroutineState.COROUTINE_SUSPENDED
                ResultKt.throwOnFailure(result)
                val enabled = invoked
                var c = receiver as Context
                var sc = c.getPackageManager()
                WorkerHelper.update(sc, ComponentName(c, RescheduleReceiver::class.java), enabled, UpdateFlags.all)
                return unit
            }
        }
    }

    /**
     * Holds the object the chosen body works on. Each body casts it to its own type, so opId and
     * receiver must agree or a ClassCastException is thrown. Id 9 sets and rewrites it with its
     * scope.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * Fixed at construction. 0 to 15 select their own branches, and any other value takes the
     * context branch in invokeSuspend and the boolean path in invoke.
     */
    @JvmField
    val opId: Byte

    /**
     * Resume label for the suspending bodies: false before the first suspending call, true after.
     * For ids 12 and 16 it instead carries the captured boolean.
     */
    @JvmField
    var invoked = false
}
