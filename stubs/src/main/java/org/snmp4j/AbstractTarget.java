// Our own replacement (stubs): the settings all targets share.
package org.snmp4j;

import java.util.List;

import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OctetString;

/**
 * Keeps a target's settings, with address and security name fixed at construction, whereas
 * SNMP4J's AbstractTarget also offers setAddress and setSecurityName.
 */
public abstract class AbstractTarget<A extends Address> implements Target<A> {

    private final A address;
    private final OctetString securityName;
    private int version;
    private int securityModel;
    private int securityLevel = SecurityLevel.NOAUTH_NOPRIV;
    private int retries;
    private long timeout = 1000;
    private List<TransportMapping<? super A>> preferredTransports;

    protected AbstractTarget(A address, OctetString securityName, int version, int securityModel) {
        this.address = address;
        this.securityName = securityName;
        this.version = version;
        this.securityModel = securityModel;
    }

    @Override
    public A getAddress() {
        return address;
    }

    @Override
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int getSecurityModel() {
        return securityModel;
    }

    public void setSecurityModel(int securityModel) {
        this.securityModel = securityModel;
    }

    @Override
    public int getSecurityLevel() {
        return securityLevel;
    }

    @Override
    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    @Override
    public OctetString getSecurityName() {
        return securityName;
    }

    @Override
    public int getRetries() {
        return retries;
    }

    /**
     * A negative count is stored as given here, whereas SNMP4J refuses it with an
     * IllegalArgumentException.
     */
    public void setRetries(int retries) {
        this.retries = retries;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public List<TransportMapping<? super A>> getPreferredTransports() {
        return preferredTransports;
    }

    public void setPreferredTransports(List<TransportMapping<? super A>> preferredTransports) {
        this.preferredTransports = preferredTransports;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[address=" + address + ",version=" + version +
                ",securityName=" + securityName + ",securityLevel=" + securityLevel +
                ",retries=" + retries + ",timeout=" + timeout + "]";
    }
}
