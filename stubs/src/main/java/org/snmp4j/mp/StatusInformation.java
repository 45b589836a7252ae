// Our own replacement (stubs): status of the processing of one message.
package org.snmp4j.mp;

import org.snmp4j.smi.Integer32;

public class StatusInformation {

    private Integer32 securityLevel;

    public Integer32 getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(Integer32 securityLevel) {
        this.securityLevel = securityLevel;
    }
}
