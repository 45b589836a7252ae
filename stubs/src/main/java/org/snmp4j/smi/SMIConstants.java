// Own replacement (stubs/) of an API type this project calls: the SMI syntax numbers, which are also
// their BER tags.
package org.snmp4j.smi;

public interface SMIConstants {
    int SYNTAX_INTEGER = 2;
    int SYNTAX_INTEGER32 = 2;
    int SYNTAX_OCTET_STRING = 4;
    int SYNTAX_NULL = 5;
    int SYNTAX_OBJECT_IDENTIFIER = 6;
    int SYNTAX_IPADDRESS = 64;
    int SYNTAX_COUNTER32 = 65;
    int SYNTAX_GAUGE32 = 66;
    int SYNTAX_TIMETICKS = 67;
    int SYNTAX_OPAQUE = 68;
    int SYNTAX_COUNTER64 = 70;
    int EXCEPTION_NO_SUCH_OBJECT = 128;
    int EXCEPTION_NO_SUCH_INSTANCE = 129;
    int EXCEPTION_END_OF_MIB_VIEW = 130;
}
