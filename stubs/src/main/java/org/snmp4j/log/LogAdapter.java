// Own replacement (stubs/) of an API type this project calls: a named logger.
package org.snmp4j.log;

import java.io.Serializable;

public interface LogAdapter {

    boolean isDebugEnabled();

    void debug(Serializable message);

    void info(CharSequence message);

    void warn(Serializable message);

    void error(Serializable message);

    void error(CharSequence message, Throwable throwable);

    void fatal(CharSequence message, Throwable throwable);

    void setLogLevel(LogLevel level);
}
