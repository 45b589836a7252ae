// Our own replacement (stubs): creates the PDU that fits a target (a scoped PDU for SNMPv3).
package org.snmp4j.util;

import org.snmp4j.PDU;
import org.snmp4j.Target;

public interface PDUFactory {

    PDU createPDU(Target<?> target);
}
