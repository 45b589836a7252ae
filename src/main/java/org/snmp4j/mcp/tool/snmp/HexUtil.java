package org.snmp4j.mcp.tool.snmp;

import java.util.HexFormat;

/**
 * Parses hexadecimal strings from the SNMP target configuration, such as TLS certificate
 * fingerprints and engine IDs.
 */
public class HexUtil {

    private HexUtil() {
    }

    /**
     * Parses a hexadecimal string into bytes. An optional {@code 0x} prefix and the separators
     * {@code :}, {@code -} and white space are accepted, in upper or lower case; for example
     * {@code "AB:cd:01"} and {@code "0xabcd01"} both give the three bytes AB CD 01.
     *
     * @param hex the hexadecimal text.
     * @return the parsed bytes.
     * @throws IllegalArgumentException if the text has an odd number of digits or a character
     *                                  that is neither a hex digit nor a separator.
     */
    public static byte[] parseHex(String hex) {
        String digits = hex.trim().replaceFirst("^0[xX]", "").replaceAll("[:\\s-]", "");
        return HexFormat.of().parseHex(digits);
    }
}
