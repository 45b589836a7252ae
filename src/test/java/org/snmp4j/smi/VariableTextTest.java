/*
 * Checks how SMI variable types print to and parse from text: octet strings as text or hex, hex
 * and radix parsing, TimeTicks in days and hundredths, and unsigned counters. Also checks the
 * mapping between syntax names, syntax codes and classes.
 */
package org.snmp4j.smi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class VariableTextTest {

    @Test
    void octetStringPrintsTextWhenPrintableElseHex() {
        // A tab counts as printable, so the text is kept.
        assertEquals("Linux host 6.1\tx86_64", new OctetString("Linux host 6.1\tx86_64").toString());
        assertEquals("grüße", new OctetString("grüße").toString());
        assertEquals("00:0a:ff", new OctetString(new byte[]{0, 10, -1}).toString());
        // A zero byte makes the whole value print as hex, even with printable bytes before it.
        assertEquals("61:62:00", new OctetString(new byte[]{'a', 'b', 0}).toString());
        // A lone 0xC3 starts a UTF-8 sequence that never ends, so it prints as hex.
        assertEquals("c3", new OctetString(new byte[]{(byte) 0xC3}).toString());
        assertEquals("01:02", new Opaque(new byte[]{1, 2}).toString());
    }

    @Test
    void octetStringParsesHexAndRadixForms() {
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, OctetString.fromHexString("0a:ff").getValue());
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 0, 0}, OctetString.fromHexString("80000000").getValue());
        assertArrayEquals(new byte[]{10, 0, (byte) 255}, OctetString.fromString("10.0.255", '.', 10).getValue());
        // In radix 2, "101" is 5 and "10000000" is 128.
        assertArrayEquals(new byte[]{5, (byte) 128}, OctetString.fromString("101:10000000", ':', 2).getValue());
        for (String bad : List.of("0a:fff", "0g", "abc", "0a::ff", "-1")) {
            assertThrows(NumberFormatException.class, () -> OctetString.fromHexString(bad), bad);
        }
        // 256 does not fit in one byte.
        assertThrows(NumberFormatException.class, () -> OctetString.fromString("256", '.', 10));
    }

    @Test
    void timeTicksShowDaysAndHundredthsAndParseBack() {
        assertEquals("0:00:00.00", new TimeTicks(0).toString());
        // 366101 hundredths are 3661.01 s, which is one hour, one minute and 1.01 s.
        assertEquals("1:01:01.01", new TimeTicks(366101).toString());
        assertEquals("1 day, 0:00:00.00", new TimeTicks(8640000).toString());
        // 4294967295 hundredths are 42949672.95 s; 497 days take 42940800 s, leaving 8872.95 s,
        // which is 2 h, 27 min and 52.95 s.
        assertEquals("497 days, 2:27:52.95", new TimeTicks(0xFFFFFFFFL).toString());
        // Each printed form parses back to the same tick count.
        for (long ticks : new long[]{0, 366101, 8640000, 0xFFFFFFFFL}) {
            TimeTicks parsed = new TimeTicks();
            parsed.setValue(new TimeTicks(ticks).toString());
            assertEquals(ticks, parsed.getValue());
        }
        TimeTicks plain = new TimeTicks();
        plain.setValue("4711");
        assertEquals(4711, plain.getValue());
        // Text with days but no time part is rejected, as is a count one past the 32-bit maximum.
        assertThrows(IllegalArgumentException.class, () -> new TimeTicks().setValue("1 day"));
        assertThrows(IllegalArgumentException.class, () -> new TimeTicks().setValue("4294967296"));
    }

    @Test
    void numbersKeepTheirSignednessInText() {
        // Counter64 holds the 64 bits in a long and prints them unsigned, so -1 prints as 2^64 -
        // 1, and parsing that text gives -1 back.
        assertEquals("18446744073709551615", new Counter64(-1).toString());
        Counter64 c = new Counter64();
        c.setValue("18446744073709551615");
        assertEquals(-1, c.getValue());
        assertEquals("-5", new Integer32(-5).toString());
        assertEquals("4294967295", new Counter32(0xFFFFFFFFL).toString());
        assertThrows(IllegalArgumentException.class, () -> new Gauge32(-1));
        assertThrows(IllegalArgumentException.class, () -> new Integer32().setValue("2147483648"));
        assertEquals("noSuchInstance", new Null(SMIConstants.EXCEPTION_NO_SUCH_INSTANCE).toString());
        assertEquals("10.1.2.3", new IpAddress(new byte[]{10, 1, 2, 3}).toString());
    }

    @Test
    void syntaxNamesMapBothWaysToExactClasses() {
        assertEquals("OCTET STRING", new OctetString().getSyntaxString());
        assertEquals("OBJECT IDENTIFIER", new OID().getSyntaxString());
        assertEquals(SMIConstants.SYNTAX_OCTET_STRING, AbstractVariable.getSyntaxFromString("OctetString"));
        assertEquals(SMIConstants.SYNTAX_GAUGE32, AbstractVariable.getSyntaxFromString("Unsigned32"));
        // Only base syntax names map: DisplayString gives null here, and Bogus gives an exception
        // from the non-null variant.
        assertNull(AbstractVariable.getSyntaxFromStringOrNull("DisplayString"));
        assertThrows(IllegalArgumentException.class, () -> AbstractVariable.getSyntaxFromString("Bogus"));
        for (Class<?> c : List.of(Integer32.class, OctetString.class, OID.class, IpAddress.class, Counter32.class,
                Gauge32.class, TimeTicks.class, Opaque.class, Counter64.class, Null.class)) {
            String name = c.getSimpleName();
            // The OID class is looked up by its SMI name, OBJECT IDENTIFIER, not by its simple
            // name.
            int syntax = AbstractVariable.getSyntaxFromString(name.equals("OID") ? "OBJECT IDENTIFIER" : name);
            assertEquals(c, AbstractVariable.createFromSyntax(syntax).getClass());
        }
        // Syntax code 3 has no variable class.
        assertNull(AbstractVariable.createFromSyntax(3));
        assertEquals(MaxAccess.readCreate, MaxAccess.fromSmiValue("read-create"));
    }
}
