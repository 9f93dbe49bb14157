/*
 * Converts call records to and from a five-field structure of number, date, duration, type and
 * optional name through kotlinx.serialization. One shared descriptor fixes the element indices 0
 * to 4, and deserialize, serialize and childSerializers must all use that same order. Decoding
 * records which elements arrived in a bit mask, rejects input that lacks any of the first four
 * fields, and only then fills a new CallRecord. Encoding writes the four required fields every
 * time and the name only when needed.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class CallEntrySerializer implements GeneratedSerializer<Object> {
    public static final CallEntrySerializer INSTANCE = new CallEntrySerializer();
    /**
     * Built once in the static block, and the order in which elements are added there defines the
     * indices used everywhere else in the class.
     */
    private static final SerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.ixvoro.os.core.backup.CallEntry", INSTANCE, 5);
        serialDescriptor.addElement("number", false);
        serialDescriptor.addElement("date", false);
        serialDescriptor.addElement("duration", false);
        serialDescriptor.addElement("type", false);
        // The true flag marks name as optional, so it is the only element that may be absent from
        // input without an error.
        serialDescriptor.addElement("name", true);
        descriptor = serialDescriptor;
    }

    @Override 
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = CallEntrySerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        // Bit mask of decoded elements: number sets 1, date 2, duration 4, type 8 and name 16.
        int seen = 0;
        long date = 0;
        String number = null;
        String name = null;
        long duration = 0;
        int type = 0;
        boolean reading = true;
        while (reading) {
            // -1 ends the loop, and any index above 4 throws UnknownFieldException.
            int index = input.decodeElementIndex(descriptor);
            if (index != -1) {
                if (index != 0) {
                    if (index == 1) {
                        date = input.decodeLongElement(descriptor, 1);
                        seen |= 2;
                    } else if (index == 2) {
                        duration = input.decodeLongElement(descriptor, 2);
                        seen |= 4;
                    } else if (index == 3) {
                        type = input.decodeIntElement(descriptor, 3);
                        seen |= 8;
                    } else {
                        if (index != 4) {
                            throw new UnknownFieldException(index);
                        }
                        name = input.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, name);
                        seen |= 16;
                    }
                } else {
                    number = input.decodeStringElement(descriptor, 0);
                    seen |= 1;
                }
            } else {
                reading = false;
            }
        }
        input.endStructure(descriptor);
        // Mask 15 covers the four required fields. For example, input with only number and date
        // gives seen 3, and 3 & 15 is 3, not 15, so a missing-field exception reports the absent
        // fields.
        if (15 != (seen & 15)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 15, CallEntrySerializer.descriptor);
            throw null;
        }
        // The record is built only after every required field is confirmed, so it never carries a
        // default date, duration or type that stands in for absent input.
        CallRecord callRecord = new CallRecord();
        callRecord.number = number;
        callRecord.date = date;
        callRecord.duration = duration;
        callRecord.type = type;
        if ((seen & 16) == 0) {
            callRecord.name = null;
        } else {
            callRecord.name = name;
        }
        return callRecord;
    }

    @Override 
    public final KSerializer<?>[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        return new KSerializer<?>[]{stringSerializer, LongSerializer.INSTANCE, LongSerializer.INSTANCE, IntSerializer.INSTANCE, BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override 
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override 
    public final void serialize(Encoder encoder, Object obj) {
        // getClass() throws NullPointerException when obj is null, before any output structure is
        // begun.
        CallRecord callRecord = (CallRecord) obj;
        callRecord.getClass();
        SerialDescriptor descriptor = CallEntrySerializer.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        // The required fields are written unconditionally in index order, matching the descriptor.
        output.encodeStringElement(descriptor, 0, callRecord.number);
        output.encodeLongElement(descriptor, 1, callRecord.date);
        output.encodeLongElement(descriptor, 2, callRecord.duration);
        output.encodeIntElement(descriptor, 3, callRecord.type);
        // A null name is left out unless shouldEncodeElementDefault(descriptor, 4) returns true;
        // decoding then yields null again.
        if (output.shouldEncodeElementDefault(descriptor, 4) || callRecord.name != null) {
            output.encodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, callRecord.name);
        }
        output.endStructure(descriptor);
    }
}
