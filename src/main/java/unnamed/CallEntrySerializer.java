package unnamed;

/**
 * Reads and writes CallRecord with number, date, duration, type and name at indices 0 to 4. The
 * descriptor order, childSerializers and the index checks must stay in step.
 */
public final class CallEntrySerializer implements k80 {
    public static final CallEntrySerializer INSTANCE = new CallEntrySerializer();
    private static final hh1 descriptor;

    static {
        j41 serialDescriptor = new j41("com.ixvoro.os.core.backup.CallEntry", INSTANCE, 5);
        serialDescriptor.l("number", false);
        serialDescriptor.l("date", false);
        serialDescriptor.l("duration", false);
        serialDescriptor.l("type", false);
        // Only name may be missing; deserialize requires the other four.
        serialDescriptor.l("name", true);
        descriptor = serialDescriptor;
    }

    @Override 
    public final Object deserialize(as decoder) {
        hh1 descriptor = CallEntrySerializer.descriptor;
        zm input = decoder.B(descriptor);
        // One bit per element index, as 1 << index, so name is 16.
        int seen = 0;
        long date = 0;
        String number = null;
        String name = null;
        long duration = 0;
        int type = 0;
        boolean reading = true;
        while (reading) {
            // -1 ends the loop, and any index above 4 throws pv1.
            int index = input.i(descriptor);
            if (index != -1) {
                if (index != 0) {
                    if (index == 1) {
                        date = input.A(descriptor, 1);
                        seen |= 2;
                    } else if (index == 2) {
                        duration = input.A(descriptor, 2);
                        seen |= 4;
                    } else if (index == 3) {
                        type = input.w(descriptor, 3);
                        seen |= 8;
                    } else {
                        if (index != 4) {
                            throw new pv1(index);
                        }
                        name = (String) input.h(descriptor, 4, wl1.a, name);
                        seen |= 16;
                    }
                } else {
                    number = input.n(descriptor, 0);
                    seen |= 1;
                }
            } else {
                reading = false;
            }
        }
        input.q(descriptor);
        // 15 covers indices 0 to 3. Input without duration leaves seen at 11 and fails here.
        if (15 != (seen & 15)) {
            dv0.w(seen, 15, CallEntrySerializer.descriptor);
            throw null;
        }
        CallRecord callRecord = new CallRecord();
        callRecord.number = number;
        callRecord.date = date;
        callRecord.duration = duration;
        callRecord.type = type;
        // An absent name becomes null.
        if ((seen & 16) == 0) {
            callRecord.name = null;
        } else {
            callRecord.name = name;
        }
        return callRecord;
    }

    @Override 
    public final tj0[] childSerializers() {
        wl1 stringSerializer = wl1.a;
        return new tj0[]{stringSerializer, cp0.a, cp0.a, dg0.a, q4.F(stringSerializer)};
    }

    @Override 
    public final hh1 getDescriptor() {
        return descriptor;
    }

    @Override 
    public final void serialize(rl1 encoder, Object obj) {
        CallRecord callRecord = (CallRecord) obj;
        // A null record throws NullPointerException here.
        callRecord.getClass();
        hh1 descriptor = CallEntrySerializer.descriptor;
        rl1 output = encoder.a(descriptor);
        output.t(descriptor, 0, callRecord.number);
        output.m(descriptor, 1, callRecord.date);
        output.m(descriptor, 2, callRecord.duration);
        output.g(descriptor, 3);
        output.k(callRecord.type);
        // A null name is left out unless v(descriptor) returns true; decoding then yields null
        // again.
        if (output.v(descriptor) || callRecord.name != null) {
            output.o(descriptor, 4, wl1.a, callRecord.name);
        }
        output.u(descriptor);
    }
}
