// Our own replacement (stubs): the process-wide registry of security models.
package org.snmp4j.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.smi.Integer32;

public class SecurityModels {

    private static final SecurityModels INSTANCE = new SecurityModels();

    private final Map<Integer, SecurityModel> models = new ConcurrentHashMap<>();

    public static SecurityModels getInstance() {
        return INSTANCE;
    }

    public SecurityModels addSecurityModel(SecurityModel model) {
        models.put(model.getID(), model);
        return this;
    }

    public SecurityModel getSecurityModel(Integer32 id) {
        return models.get(id.getValue());
    }
}
