package org.snmp4j.mcp;

import com.talvador.smi.SmiManager;

import io.modelcontextprotocol.server.transport.StdioServerTransportProvider;
import io.modelcontextprotocol.spec.McpServerTransportProvider;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.snmp4j.SNMP4JSettings;
import org.snmp4j.mcp.SnmpMcpServer.ServerConfiguration.McpConfig;

/**
 * The server as {@code main} starts it, behind the licence check: instead of createSmiManager
 * (which checks the key of the configuration) it gets the SmiManager that method opens on the
 * configured repository, unlicensed ({@code null} key), or none (args[1] {@code none}). The
 * configuration file (args[0]) is read by the server's own reader and set after initialize(), so
 * registerDefaultTools builds the tools with that SmiManager, the targets of the file and the
 * default MIB source path ("mibs" in the working directory). With args[1] {@code full} the
 * SmiManager is in the state after a passed check of a full-edition key: its {@code proEdition}
 * set. The client's messages are read once all this is done.
 */
public final class BehindTheCheck {

    private BehindTheCheck() {
    }

    public static void main(String[] args) throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        SnmpMcpServer server = new SnmpMcpServer() {
            @Override
            protected McpServerTransportProvider createMcpServerTransportProvider() {
                return new StdioServerTransportProvider(createMcpJsonMapper(), new FilterInputStream(System.in) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        try {
                            ready.await();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        return super.read(b, off, len);
                    }
                }, System.out);
            }
        };
        Method load = SnmpMcpServer.class.getDeclaredMethod("loadJsonConfiguration", Path.class);
        load.setAccessible(true);
        load.invoke(server, Path.of(args[0]));
        McpConfig config = server.getConfig().getMcpConfig();
        server.getConfig().setMcpConfig(null);
        if (!"none".equals(args[1])) {
            SmiManager smiManager = new SmiManager(null, new File(config.mib().repositoryPath()));
            if ("full".equals(args[1])) {
                Field proEdition = SmiManager.class.getDeclaredField("proEdition");
                proEdition.setAccessible(true);
                proEdition.setBoolean(smiManager, true);
            }
            SNMP4JSettings.setOIDTextFormat(smiManager);
            SNMP4JSettings.setVariableTextFormat(smiManager);
            Field field = SnmpMcpServer.class.getDeclaredField("smiManager");
            field.setAccessible(true);
            field.set(server, smiManager);
        }
        server.start();
        server.initialize();
        server.getConfig().setMcpConfig(config);
        server.loadModules(config.mib().moduleNames().toArray(new String[0]));
        ready.countDown();
    }
}
