// Own replacement (stubs/) of an API class this project calls: hands out loggers from the process-wide
// factory. The default factory's loggers log nothing; a program installs another (such as
// ConsoleLogFactory) before it takes its loggers.
package org.snmp4j.log;

import java.io.Serializable;

public class LogFactory {

    private static volatile LogFactory logFactory = new LogFactory();

    private static final LogAdapter SILENT = new LogAdapter() {
        public boolean isDebugEnabled() {
            return false;
        }

        public void debug(Serializable message) {
        }

        public void info(CharSequence message) {
        }

        public void warn(Serializable message) {
        }

        public void error(Serializable message) {
        }

        public void error(CharSequence message, Throwable throwable) {
        }

        public void fatal(CharSequence message, Throwable throwable) {
        }

        public void setLogLevel(LogLevel level) {
        }
    };

    public static LogFactory getLogFactory() {
        return logFactory;
    }

    public static void setLogFactory(LogFactory factory) {
        logFactory = factory;
    }

    public static LogAdapter getLogger(Class<?> c) {
        return getLogger(c.getName());
    }

    public static LogAdapter getLogger(String name) {
        return logFactory.createLogger(name);
    }

    /** The logger whose level the others follow until they get their own. */
    public LogAdapter getRootLogger() {
        return SILENT;
    }

    protected LogAdapter createLogger(String name) {
        return SILENT;
    }
}
