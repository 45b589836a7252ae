// Own replacement (stubs/) of an API class this project calls: loggers that print one line a message,
// DEBUG and INFO to one stream, WARN and above to the other. The root level starts at INFO.
package org.snmp4j.log;

import java.io.PrintStream;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ConsoleLogFactory extends LogFactory {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final PrintStream out;
    private final PrintStream err;
    private final ConsoleLogAdapter root = new ConsoleLogAdapter("", LogLevel.INFO);

    public ConsoleLogFactory(PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
    }

    @Override
    public LogAdapter getRootLogger() {
        return root;
    }

    @Override
    protected LogAdapter createLogger(String name) {
        return new ConsoleLogAdapter(name, null);
    }

    private class ConsoleLogAdapter implements LogAdapter {
        private final String name;
        private volatile LogLevel level;

        ConsoleLogAdapter(String name, LogLevel level) {
            this.name = name;
            this.level = level;
        }

        private boolean isEnabled(LogLevel messageLevel) {
            LogLevel effective = level != null ? level : root.level;
            return messageLevel.compareTo(effective) >= 0;
        }

        private void log(LogLevel messageLevel, Object message, Throwable throwable) {
            if (!isEnabled(messageLevel)) {
                return;
            }
            PrintStream stream = messageLevel.compareTo(LogLevel.WARN) >= 0 ? err : out;
            synchronized (stream) {
                stream.println(TIME.format(LocalDateTime.now()) + " " + messageLevel + " " + name + ": " + message);
                if (throwable != null) {
                    throwable.printStackTrace(stream);
                }
            }
        }

        @Override
        public boolean isDebugEnabled() {
            return isEnabled(LogLevel.DEBUG);
        }

        @Override
        public void debug(Serializable message) {
            log(LogLevel.DEBUG, message, null);
        }

        @Override
        public void info(CharSequence message) {
            log(LogLevel.INFO, message, null);
        }

        @Override
        public void warn(Serializable message) {
            log(LogLevel.WARN, message, null);
        }

        @Override
        public void error(Serializable message) {
            log(LogLevel.ERROR, message, null);
        }

        @Override
        public void error(CharSequence message, Throwable throwable) {
            log(LogLevel.ERROR, message, throwable);
        }

        @Override
        public void fatal(CharSequence message, Throwable throwable) {
            log(LogLevel.FATAL, message, throwable);
        }

        @Override
        public void setLogLevel(LogLevel level) {
            this.level = level;
        }
    }
}
