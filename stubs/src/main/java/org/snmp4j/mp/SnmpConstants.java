// Our own replacement (stubs): SNMP version numbers, USM status codes and well-known OIDs (RFC 3414, RFC 3418).
package org.snmp4j.mp;

import org.snmp4j.smi.OID;

public final class SnmpConstants {

    public static final int version1 = 0;
    public static final int version2c = 1;
    public static final int version3 = 3;

    public static final int SNMPv3_USM_OK = 0;
    public static final int SNMPv3_USM_UNSUPPORTED_SECURITY_LEVEL = 1403;
    public static final int SNMPv3_USM_UNKNOWN_SECURITY_NAME = 1404;
    public static final int SNMPv3_USM_DECRYPTION_ERROR = 1406;
    public static final int SNMPv3_USM_AUTHENTICATION_FAILURE = 1408;

    public static final OID sysUpTime = new OID(new int[]{1, 3, 6, 1, 2, 1, 1, 3, 0});
    public static final OID snmpTrapOID = new OID(new int[]{1, 3, 6, 1, 6, 3, 1, 1, 4, 1, 0});

    /** usmStatsNotInTimeWindows.0 and usmStatsUnknownEngineIDs.0 (RFC 3414 5). */
    public static final OID usmStatsNotInTimeWindows = new OID(new int[]{1, 3, 6, 1, 6, 3, 15, 1, 1, 2, 0});
    public static final OID usmStatsUnknownEngineIDs = new OID(new int[]{1, 3, 6, 1, 6, 3, 15, 1, 1, 4, 0});

    private SnmpConstants() {
    }
}
