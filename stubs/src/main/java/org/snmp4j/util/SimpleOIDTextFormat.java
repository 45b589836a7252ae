// Own replacement (stubs/) of an API class this project calls: the default, numeric OID text format.
package org.snmp4j.util;

import java.text.ParseException;

public class SimpleOIDTextFormat implements OIDTextFormat {

    /** Dotted unsigned sub-identifiers, such as "1.3.6.1.2.1.1.1.0". */
    public static String formatOID(int[] value) {
        StringBuilder sb = new StringBuilder();
        for (int subID : value) {
            if (!sb.isEmpty()) {
                sb.append('.');
            }
            sb.append(Integer.toUnsignedString(subID));
        }
        return sb.toString();
    }

    /**
     * Parses dotted unsigned 32 bit sub-identifiers; a leading dot is allowed, "" is the empty OID.
     *
     * @throws ParseException on anything else.
     */
    public static int[] parseOID(String text) throws ParseException {
        String oid = text.startsWith(".") ? text.substring(1) : text;
        if (oid.isEmpty()) {
            return new int[0];
        }
        String[] parts = oid.split("\\.", -1);
        int[] value = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                if (parts[i].isEmpty() || !Character.isDigit(parts[i].charAt(0))) {
                    throw new NumberFormatException();
                }
                value[i] = Integer.parseUnsignedInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid sub-identifier '" + parts[i] + "' in OID '" + text + "'", i);
            }
        }
        return value;
    }

    @Override
    public String format(int[] value) {
        return formatOID(value);
    }

    @Override
    public String formatForRoundTrip(int[] value) {
        return formatOID(value);
    }

    @Override
    public int[] parse(String text) throws ParseException {
        return parseOID(text);
    }
}
