// Own replacement (stubs/) of an API type this project calls: log levels, from most to least verbose.
package org.snmp4j.log;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL
}
