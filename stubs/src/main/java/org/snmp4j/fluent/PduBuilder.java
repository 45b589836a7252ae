// Our own replacement (stubs): builds the PDU for a target: a scoped PDU for SNMPv3, a plain PDU otherwise.
package org.snmp4j.fluent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.PDUFactory;

public class PduBuilder implements PDUFactory {

    private final int version;
    private int type = PDU.GET;
    private final List<VariableBinding> vbs = new ArrayList<>();

    PduBuilder(int version) {
        this.version = version;
    }

    public PduBuilder type(int type) {
        this.type = type;
        return this;
    }

    public PduBuilder vbs(VariableBinding... vbs) {
        this.vbs.addAll(Arrays.asList(vbs));
        return this;
    }

    public PDU build() {
        PDU pdu = newPDU(version);
        pdu.setType(type);
        vbs.forEach(pdu::add);
        return pdu;
    }

    @Override
    public PDU createPDU(Target<?> target) {
        return newPDU(target.getVersion());
    }

    private static PDU newPDU(int version) {
        return version == SnmpConstants.version3 ? new ScopedPDU() : new PDU();
    }
}
