// Own replacement (stubs/) of an API type this project calls: the thread factory of the process-wide settings.
package org.snmp4j.util;

public interface ThreadFactory extends java.util.concurrent.ThreadFactory {
}
