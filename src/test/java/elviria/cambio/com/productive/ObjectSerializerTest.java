/*
 * Checks the string form that Miscellaneous_ObjectSerializer gives objects. A list comes back
 * equal, null maps to the empty string and back to null, and text that is not a valid encoding
 * reads as null.
 */
package elviria.cambio.com.productive;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

public class ObjectSerializerTest {

    @Test
    public void listsSurviveTheRoundTripAndNullIsTheEmptyString() throws Exception {
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("1", "22", "x\"y"));
        String stored = Miscellaneous_ObjectSerializer.serialize(ids);
        // The stored form uses only the sixteen letters a to p, even for the quote inside "x\"y".
        assertTrue(stored.matches("[a-p]+"));
        assertEquals(ids, Miscellaneous_ObjectSerializer.deserialize(stored));
        assertEquals("", Miscellaneous_ObjectSerializer.serialize(null));
        assertNull(Miscellaneous_ObjectSerializer.deserialize(""));
    }

    @Test
    public void bytesBecomeTwoLettersEachAndBack() {
        byte[] bytes = {0x3C, (byte) 0xFF, 0x00, (byte) 0x80};
        // Four bytes give eight letters, and decoding returns the same bytes, including zero and
        // the values with the top bit set.
        assertEquals("dmppaaia", Miscellaneous_ObjectSerializer.encodeBytes(bytes));
        assertArrayEquals(bytes, Miscellaneous_ObjectSerializer.decodeBytes("dmppaaia"));
    }

    @Test
    public void unreadableTextGivesNull() throws Exception {
        assertNull(Miscellaneous_ObjectSerializer.deserialize("abcd"));
    }
}
