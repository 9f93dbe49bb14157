/*
 * Runs BooleanSerializer, BooleanArrayType and CallEntrySerializer through the default Json
 * format, plus one hand-written decoder. The tests fix the exact JSON text, the field order and
 * which fields may be absent. They also check that wrong input fails with the library's own
 * exception types.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.AbstractDecoder;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.modules.SerializersModule;
import kotlinx.serialization.modules.SerializersModuleBuildersKt;
import org.junit.Test;

public class SerializationTest {
    private static final Json JSON = Json.Default;

    @Test
    public void booleanSerializerEncodesAndDecodes() {
        assertEquals("true", JSON.encodeToString(BooleanSerializer.INSTANCE, true));
        assertEquals(false, JSON.decodeFromString(BooleanSerializer.INSTANCE, "false"));
        // A null value fails with NullPointerException and a String with ClassCastException, so
        // the serializer accepts only an actual Boolean.
        assertThrows(NullPointerException.class, () -> JSON.encodeToString(BooleanSerializer.INSTANCE, null));
        assertThrows(ClassCastException.class, () -> JSON.encodeToString(BooleanSerializer.INSTANCE, "true"));
    }

    @Test
    public void booleanArrayTypeWritesAndReadsThroughItsBuilder() {
        // The empty braces create an anonymous subclass, which gives an instance.
        BooleanArrayType type = new BooleanArrayType(BooleanSerializer.INSTANCE) {};
        assertEquals("kotlin.BooleanArray", type.getDescriptor().getSerialName());
        // Twelve elements pass the builder's first capacity of ten.
        boolean[] values = new boolean[12];
        values[0] = values[11] = true;
        String text = JSON.encodeToString(type, values);
        assertEquals("[true,false,false,false,false,false,false,false,false,false,false,true]", text);
        assertArrayEquals(values, (boolean[]) JSON.decodeFromString(type, text));
        // An empty JSON array decodes to an empty boolean array, not to null.
        assertArrayEquals(new boolean[0], (boolean[]) JSON.decodeFromString(type, "[]"));
    }

    @Test
    public void booleanArrayTypeRefusesTheBoxingPaths() {
        BooleanArrayType type = new BooleanArrayType(BooleanSerializer.INSTANCE) {};
        // Encoding and decoding go through the whole array and its builder, while the per-element
        // iterator and put both throw IllegalStateException.
        Object builder = type.newEmpty();
        assertThrows(IllegalStateException.class, () -> type.iterator(new boolean[1]));
        assertThrows(IllegalStateException.class, () -> type.put(0, builder, true));
    }

    /**
     * Every field is set, so only the name varies between tests.
     */
    private static CallRecord call(String name) {
        CallRecord record = new CallRecord();
        record.number = "+15550100";
        record.date = 1700000000000L;
        record.duration = 42;
        record.type = 2;
        record.name = name;
        return record;
    }

    @Test
    public void callRecordRoundTrips() {
        String text = JSON.encodeToString(CallEntrySerializer.INSTANCE, call("Ada"));
        // Fields are written in the order number, date, duration, type, name.
        assertEquals("{\"number\":\"+15550100\",\"date\":1700000000000,\"duration\":42,\"type\":2,\"name\":\"Ada\"}", text);
        CallRecord back = (CallRecord) JSON.decodeFromString(CallEntrySerializer.INSTANCE, text);
        // duration reads back as a Long and type as an Int.
        assertEquals(Arrays.asList("+15550100", 1700000000000L, 42L, 2, "Ada"),
                Arrays.asList(back.number, back.date, back.duration, back.type, back.name));
    }

    @Test
    public void callRecordWithoutNameLeavesItOutAndReadsNull() {
        String text = JSON.encodeToString(CallEntrySerializer.INSTANCE, call(null));
        // A null name is left out of the text and reads back as null.
        assertFalse(text.contains("name"));
        assertNull(((CallRecord) JSON.decodeFromString(CallEntrySerializer.INSTANCE, text)).name);
    }

    @Test
    public void callRecordFailsWithoutARequiredFieldOrWithAnUnknownIndex() {
        // Only duration is reported as missing, while the absent name is not, so name is optional.
        MissingFieldException missing = assertThrows(MissingFieldException.class, () -> JSON.decodeFromString(
                CallEntrySerializer.INSTANCE, "{\"number\":\"1\",\"date\":1,\"type\":3}"));
        assertEquals(Arrays.asList("duration"), missing.getMissingFields());
        // This decoder reports index 5 on every call, one past the five fields at indices 0 to 4.
        AbstractDecoder unknownIndex = new AbstractDecoder() {
            @Override
            public int decodeElementIndex(SerialDescriptor descriptor) {
                return 5;
            }

            @Override
            public SerializersModule getSerializersModule() {
                return SerializersModuleBuildersKt.EmptySerializersModule();
            }
        };
        // An index outside the descriptor fails with UnknownFieldException.
        assertThrows(UnknownFieldException.class, () -> CallEntrySerializer.INSTANCE.deserialize(unknownIndex));
    }
}
