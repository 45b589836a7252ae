// Own replacement (stubs/) of an API type this project calls and implements: formats and parses OIDs.
package org.snmp4j.util;

import java.text.ParseException;

public interface OIDTextFormat {

    String format(int[] value);

    /** A form that parse(String) turns back into the same value. */
    String formatForRoundTrip(int[] value);

    int[] parse(String text) throws ParseException;
}
