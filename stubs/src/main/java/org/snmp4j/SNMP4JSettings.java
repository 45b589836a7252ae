// Own replacement (stubs/) of an API class this project calls: process-wide settings (text formats and
// thread factory).
package org.snmp4j;

import java.util.concurrent.Executors;

import org.snmp4j.util.OIDTextFormat;
import org.snmp4j.util.SimpleOIDTextFormat;
import org.snmp4j.util.SimpleVariableTextFormat;
import org.snmp4j.util.ThreadFactory;
import org.snmp4j.util.VariableTextFormat;

public final class SNMP4JSettings {

    private static volatile OIDTextFormat oidTextFormat = new SimpleOIDTextFormat();
    private static volatile VariableTextFormat variableTextFormat = new SimpleVariableTextFormat();
    private static final ThreadFactory threadFactory = Executors.defaultThreadFactory()::newThread;

    private SNMP4JSettings() {
    }

    /** The format OID(String) parses with and OID.toString() formats with. */
    public static OIDTextFormat getOIDTextFormat() {
        return oidTextFormat;
    }

    public static void setOIDTextFormat(OIDTextFormat format) {
        oidTextFormat = format;
    }

    /** The format VariableBinding.toString() and toValueString() use. */
    public static VariableTextFormat getVariableTextFormat() {
        return variableTextFormat;
    }

    public static void setVariableTextFormat(VariableTextFormat format) {
        variableTextFormat = format;
    }

    public static ThreadFactory getThreadFactory() {
        return threadFactory;
    }
}
