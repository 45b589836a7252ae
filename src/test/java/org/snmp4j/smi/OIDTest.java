/*
 * Checks OID ordering and prefix helpers, parsing and printing of dotted text, and the global
 * OIDTextFormat hook that toString and parsing go through. Also checks the index sub-identifiers
 * that variables produce for table rows.
 */
package org.snmp4j.smi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.util.OIDTextFormat;
import org.snmp4j.util.SimpleOIDTextFormat;

class OIDTest {

    @Test
    void orderIsLexicographicOverUnsignedSubIdentifiers() {
        // Sub-identifiers compare as numbers, so 10 comes after 2, and as unsigned values, so
        // 4294967295 sorts last; a prefix comes before its extensions.
        TreeSet<OID> set = new TreeSet<>(List.of(new OID("1.3.6.1.4294967295"), new OID("1.3.6.1.2.1"),
                new OID("1.3.6"), new OID("1.3.6.1.10"), new OID("1.3.6.1.2")));
        assertEquals("[1.3.6, 1.3.6.1.2, 1.3.6.1.2.1, 1.3.6.1.10, 1.3.6.1.4294967295]", set.toString());
        assertTrue(new OID("1.3").compareTo(new Integer32(1)) > 0);
        // Comparing the first 3 sub-identifiers against a 2-long OID ranks the longer one higher,
        // while over 2 sub-identifiers 1.3.6 and 1.3.7 are equal.
        assertTrue(new OID("1.3.6").leftMostCompare(3, new OID("1.3")) > 0);
        assertEquals(0, new OID("1.3.6").leftMostCompare(2, new OID("1.3.7")));
        assertTrue(new OID("1.3.6").startsWith(new OID("1.3")));
        // getPrefix removes the given suffix, and returns null when the OID does not end with it.
        assertEquals(new OID("1.3.6.1.2.1.2.2.1.2"), new OID("1.3.6.1.2.1.2.2.1.2.7").getPrefix(new OID("7")));
        assertNull(new OID("1.3.6").getPrefix(new OID("7")));
    }

    @Test
    void textFormIsDottedAndBadTextIsRejected() {
        OID oid = new OID(".1.3.6.1.2.1.1.1.0");
        assertEquals("1.3.6.1.2.1.1.1.0", oid.toString());
        // -1 in the int array is the unsigned 4294967295.
        assertEquals("1.3.6.1.4294967295", new OID(new int[]{1, 3, 6, 1, -1}).toDottedString());
        assertEquals(0, new OID("").size());
        for (String bad : List.of("1.3.x", "1..3", "1.3.", "1.4294967296", "-1.3", "1. 3")) {
            assertThrows(IllegalArgumentException.class, () -> new OID(bad), bad);
        }
        assertEquals("1.3.6.7", new OID("1.3").append("6").append(7).toString());
    }

    @Test
    void textGoesThroughTheInstalledOIDTextFormat() {
        OIDTextFormat names = new OIDTextFormat() {
            public String format(int[] value) {
                return "x";
            }

            public String formatForRoundTrip(int[] value) {
                return "sys." + SimpleOIDTextFormat.formatOID(value);
            }

            public int[] parse(String text) throws ParseException {
                return SimpleOIDTextFormat.parseOID(text.replace("sys", "1.3.6.1.2.1.1"));
            }
        };
        // The format is a global setting, so it is restored in finally for other tests.
        OIDTextFormat before = SNMP4JSettings.getOIDTextFormat();
        SNMP4JSettings.setOIDTextFormat(names);
        try {
            OID oid = new OID("sys.1.0");
            assertArrayEquals(new int[]{1, 3, 6, 1, 2, 1, 1, 1, 0}, oid.getValue());
            assertEquals("sys.1.3.6.1.2.1.1.1.0", oid.toString());
            assertEquals("1.3.6.1.2.1.1.1.0", oid.toDottedString());
            assertEquals("sys.1.3.6.1.2.1.1.1.0 = 5", new VariableBinding(oid, new Integer32(5)).toString());
        } finally {
            SNMP4JSettings.setOIDTextFormat(before);
        }
    }

    @Test
    void indexSubIdentifiersCarryTheLengthUnlessImplied() {
        // Variable-length values get their length first, 3 for "abc", unless implied, and 1.3
        // gives 2.1.3; IpAddress and Gauge32 map without a length.
        assertEquals(new OID("3.97.98.99"), new OctetString("abc").toSubIndex(false));
        assertEquals(new OID("97.98.99"), new OctetString("abc").toSubIndex(true));
        assertEquals(new OID("2.1.3"), new OID("1.3").toSubIndex(false));
        assertEquals(new OID("10.0.0.255"), new IpAddress("10.0.0.255").toSubIndex(false));
        assertEquals(new OID("4294967295"), new Gauge32(0xFFFFFFFFL).toSubIndex(false));
    }
}
