// Our own replacement (stubs): configures and builds an Snmp session: message processing models, USM, transports.
package org.snmp4j.fluent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

public class SnmpBuilder {

    private final List<TransportMapping<?>> transportMappings = new ArrayList<>();
    private final List<TransportMapping<?>> addedTransportMappings = new ArrayList<>();
    private boolean v1;
    private boolean v2c;
    private byte[] v3EngineID;
    private boolean usm;
    private OctetString tsmLocalEngineID;
    private boolean tsmUsePrefix;
    private boolean incrementalConfigAfterBuild;
    private Snmp snmp;

    /** Lets later configuration calls also change the session already built. */
    public SnmpBuilder allowIncrementalConfigAfterBuild() {
        incrementalConfigAfterBuild = true;
        return this;
    }

    public SnmpBuilder v1() {
        v1 = true;
        return applied();
    }

    public SnmpBuilder v2c() {
        v2c = true;
        return applied();
    }

    public SnmpBuilder v3(byte[] localEngineID) {
        v3EngineID = localEngineID;
        return applied();
    }

    public SnmpBuilder usm() {
        usm = true;
        return applied();
    }

    /** Only recorded: TSM takes part only over TLS/DTLS, which are not available here. */
    public SnmpBuilder tsm(OctetString localEngineID, boolean usePrefix) {
        tsmLocalEngineID = localEngineID;
        tsmUsePrefix = usePrefix;
        return this;
    }

    public SnmpBuilder tm(TransportMapping<?>... transportMappings) {
        this.transportMappings.addAll(Arrays.asList(transportMappings));
        return applied();
    }

    public <A extends Address> TargetBuilder<A> target(A address) {
        return new TargetBuilder<>(address);
    }

    /** A new session with the configuration so far; its transport mappings listen. */
    public Snmp build() throws IOException {
        snmp = new Snmp();
        addedTransportMappings.clear();
        configure(snmp);
        // This stub starts listening inside build(). SNMP4J's SnmpBuilder.build() leaves that step
        // to the caller, who calls listen() on the returned Snmp.
        snmp.listen();
        return snmp;
    }

    private SnmpBuilder applied() {
        if (snmp != null && incrementalConfigAfterBuild) {
            configure(snmp);
        }
        return this;
    }

    private void configure(Snmp session) {
        if (v1 && session.getMessageProcessingModel(SnmpConstants.version1) == null) {
            session.addMessageProcessingModel(new MPv1());
        }
        if (v2c && session.getMessageProcessingModel(SnmpConstants.version2c) == null) {
            session.addMessageProcessingModel(new MPv2c());
        }
        if (v3EngineID != null && session.getMessageProcessingModel(SnmpConstants.version3) == null) {
            session.addMessageProcessingModel(new MPv3(v3EngineID));
        }
        if (usm && session.getMessageProcessingModel(SnmpConstants.version3) instanceof MPv3 mpv3
                && mpv3.getUSM() == null) {
            mpv3.setUSM(new USM(SecurityProtocols.getInstance().addDefaultProtocols()));
        }
        for (TransportMapping<?> tm : transportMappings) {
            if (!addedTransportMappings.contains(tm)) {
                session.addTransportMapping(tm);
                addedTransportMappings.add(tm);
            }
        }
    }
}
