package org.snmp4j;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Debian's snmpd on 127.0.0.1 (UDP and TCP on one free port) with a generated configuration:
 * community "public" (read-write), and USM users with the passphrases AUTH and PRIV.
 */
public final class SnmpdAgent implements AutoCloseable {

    static final String SNMPD = "/usr/sbin/snmpd";
    public static final String AUTH = "authpass123";
    public static final String PRIV = "privpass123";
    /** name, authentication, privacy (null: authNoPriv) as createUser takes them. */
    static final String[][] USERS = {
            {"md5auth", "MD5", null},
            {"shades", "SHA", "DES"},
            {"sha256aes", "SHA-256", "AES"},
            {"aes256", "SHA", "AES256"},
            {"aes256c", "SHA", "AES256C"}};

    public final int port;
    private final Path dir;
    private final Process process;

    public SnmpdAgent() throws IOException, InterruptedException {
        assertTrue(new File(SNMPD).canExecute(), SNMPD + " is missing: apt-get install -y snmpd");
        port = freePort();
        dir = Files.createTempDirectory("snmpd");
        StringBuilder conf = new StringBuilder()
                .append("agentaddress udp:127.0.0.1:").append(port).append(",tcp:127.0.0.1:").append(port).append('\n')
                .append("rwcommunity public 127.0.0.1\n");
        for (String[] user : USERS) {
            conf.append("createUser ").append(user[0]).append(' ').append(user[1]).append(" \"").append(AUTH).append('"');
            if (user[2] != null) {
                conf.append(' ').append(user[2]).append(" \"").append(PRIV).append('"');
            }
            conf.append("\nrwuser ").append(user[0]).append(user[2] != null ? " priv\n" : " auth\n");
        }
        Path confFile = Files.writeString(dir.resolve("snmpd.conf"), conf);
        ProcessBuilder pb = new ProcessBuilder(SNMPD, "-f", "-C", "-c", confFile.toString(),
                "-Lf", dir.resolve("snmpd.log").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("snmpd.out").toFile());
        pb.environment().put("SNMP_PERSISTENT_DIR", dir.resolve("persist").toString());
        pb.environment().put("MIBS", "");
        process = pb.start();
        waitUntilListening();
    }

    private void waitUntilListening() throws IOException, InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (!process.isAlive()) {
                fail("snmpd stopped: " + Files.readString(dir.resolve("snmpd.log")));
            }
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        fail("snmpd does not listen on port " + port);
    }

    private static int freePort() throws IOException {
        while (true) {
            try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                 ServerSocket tcp = new ServerSocket(udp.getLocalPort(), 1, InetAddress.getLoopbackAddress())) {
                return udp.getLocalPort();
            } catch (IOException taken) {
                // the TCP port is in use: try another
            }
        }
    }

    @Override
    public void close() throws IOException, InterruptedException {
        process.destroy();
        process.waitFor();
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
