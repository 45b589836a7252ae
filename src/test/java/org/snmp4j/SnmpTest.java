package org.snmp4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.fluent.TargetBuilder;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableListener;
import org.snmp4j.util.TableUtils;

/** The session, message processing, USM and tables against Debian's snmpd. */
class SnmpTest {

    private static final OID SYS_DESCR = new OID(new int[]{1, 3, 6, 1, 2, 1, 1, 1, 0});
    private static final OID SYS_CONTACT = new OID(new int[]{1, 3, 6, 1, 2, 1, 1, 4, 0});
    private static final OID SYSTEM = new OID(new int[]{1, 3, 6, 1, 2, 1, 1});
    private static final OID IF_INDEX = new OID(new int[]{1, 3, 6, 1, 2, 1, 2, 2, 1, 1});
    private static final OID IF_DESCR = new OID(new int[]{1, 3, 6, 1, 2, 1, 2, 2, 1, 2});

    private static SnmpdAgent agent;
    private static SnmpBuilder builder;
    private static Snmp snmp;

    @BeforeAll
    static void start() throws Exception {
        agent = new SnmpdAgent();
        InetAddress any = InetAddress.getByName("0.0.0.0");
        builder = new SnmpBuilder().allowIncrementalConfigAfterBuild().v1().v2c().v3(MPv3.createLocalEngineID()).usm()
                .tm(new DefaultUdpTransportMapping(new UdpAddress(any, 0)),
                        new DefaultTcpTransportMapping(new TcpAddress(any, 0), false));
        snmp = builder.build();
    }

    @AfterAll
    static void stop() throws Exception {
        snmp.close();
        agent.close();
    }

    private static TargetBuilder<Address> target(String transport) {
        return builder.<Address>target(GenericAddress.parse(transport + ":127.0.0.1/" + agent.port))
                .timeout(2000).retries(1);
    }

    private static TargetBuilder<Address> v3(String user, String auth, String authPassphrase, String priv) {
        TargetBuilder<Address>.DirectUserBuilder userBuilder = target("udp").version("v3").user(user)
                .deferLocalizationUntilFirstUsage().auth(auth).authPassphrase(authPassphrase);
        if (priv != null) {
            userBuilder.priv(priv).privPassphrase(SnmpdAgent.PRIV);
        }
        return userBuilder.done();
    }

    private static PDU send(TargetBuilder<Address> tb, int type, VariableBinding... vbs) throws Exception {
        PDU pdu = tb.pdu().type(type).vbs(vbs).build();
        if (type == PDU.GETBULK) {
            pdu.setMaxRepetitions(3);
        }
        ResponseEvent<Address> event = snmp.send(pdu, tb.build());
        assertNull(event.getError());
        assertNotNull(event.getResponse(), "timeout");
        assertEquals(pdu.getRequestID(), event.getResponse().getRequestID());
        return event.getResponse();
    }

    /** GET, GETNEXT, GETBULK and SET (read back) with the target. */
    private static void commands(TargetBuilder<Address> tb) throws Exception {
        PDU get = send(tb, PDU.GET, new VariableBinding(SYS_DESCR));
        assertEquals(PDU.RESPONSE, get.getType());
        assertTrue(get.getVariableBindings().get(0).getVariable().toString().contains("Linux"));

        PDU next = send(tb, PDU.GETNEXT, new VariableBinding(SYSTEM));
        assertEquals(SYS_DESCR, next.getVariableBindings().get(0).getOid());

        PDU bulk = send(tb, PDU.GETBULK, new VariableBinding(SYSTEM));
        assertEquals(3, bulk.getVariableBindings().size());
        assertTrue(bulk.getVariableBindings().get(2).getOid().compareTo(bulk.getVariableBindings().get(1).getOid()) > 0);

        OctetString contact = new OctetString("ops-" + tb.hashCode());
        PDU set = send(tb, PDU.SET, new VariableBinding(SYS_CONTACT, contact));
        assertEquals(PDU.noError, set.getErrorStatus(), set.toString());
        assertEquals(contact, send(tb, PDU.GET, new VariableBinding(SYS_CONTACT)).getVariableBindings().get(0).getVariable());
    }

    @Test
    void commandsOverV2c() throws Exception {
        commands(target("udp").version("v2c").community(new OctetString("public")));
    }

    @Test
    void commandsOverV3AuthPriv() throws Exception {
        commands(v3("sha256aes", "SHA-256", SnmpdAgent.AUTH, "AES-128"));
    }

    /** Each authentication and privacy protocol (and key extension), v1 and TCP. */
    @Test
    void getWithEveryProtocolAndTransport() throws Exception {
        List<TargetBuilder<Address>> targets = new ArrayList<>(List.of(
                v3("md5auth", "MD5", SnmpdAgent.AUTH, null),
                v3("shades", "SHA", SnmpdAgent.AUTH, "DES"),
                v3("aes256", "SHA", SnmpdAgent.AUTH, "AES-256"),
                v3("aes256c", "SHA", SnmpdAgent.AUTH, "AES-256-3DESkeyext"),
                target("udp").version("v1").community(new OctetString("public")),
                target("tcp").version("v2c").community(new OctetString("public"))));
        for (TargetBuilder<Address> tb : targets) {
            assertEquals(SYS_DESCR, send(tb, PDU.GET, new VariableBinding(SYS_DESCR)).getVariableBindings().get(0).getOid());
        }
    }

    @Test
    void wrongCommunityTimesOutAndWrongPassphraseGetsAReport() throws Exception {
        TargetBuilder<Address> community = target("udp").version("v2c").community(new OctetString("wrong"))
                .timeout(300).retries(0);
        PDU pdu = community.pdu().type(PDU.GET).vbs(new VariableBinding(SYS_DESCR)).build();
        ResponseEvent<Address> event = snmp.send(pdu, community.build());
        assertNull(event.getResponse());
        assertNull(event.getError());

        TargetBuilder<Address> passphrase = v3("sha256aes", "SHA-256", "wrongpassphrase", "AES-128");
        PDU report = snmp.send(passphrase.pdu().type(PDU.GET).vbs(new VariableBinding(SYS_DESCR)).build(),
                passphrase.build()).getResponse();
        // usmStatsWrongDigests: the message does not authenticate with the agent's key (matched by msgID)
        assertEquals(PDU.REPORT, report.getType());
        assertEquals(new OID(new int[]{1, 3, 6, 1, 6, 3, 15, 1, 1, 5, 0}), report.getVariableBindings().get(0).getOid());
    }

    /** RFC 3414 A.3.1 and A.3.2: "maplesyrup" localized for engine 00..02. */
    @Test
    void keyLocalisationVectorsOfRfc3414() {
        SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
        byte[] engineID = OctetString.fromHexString("000000000000000000000002").getValue();
        OctetString password = new OctetString("maplesyrup");
        assertEquals("526f5eed9fcce26f8964c2930787d82b", OctetString.fromByteArray(protocols.passwordToKey(
                new OID(new int[]{1, 3, 6, 1, 6, 3, 10, 1, 1, 2}), password, engineID)).toHexString().replace(":", ""));
        assertEquals("6695febc9288e36282235fc7151f128497b38f3f", OctetString.fromByteArray(protocols.passwordToKey(
                new OID(new int[]{1, 3, 6, 1, 6, 3, 10, 1, 1, 3}), password, engineID)).toHexString().replace(":", ""));
    }

    private static List<TableEvent> table(TargetBuilder<Address> tb, int rowLimit) {
        TableUtils tableUtils = new TableUtils(snmp, tb.pdu());
        tableUtils.setRowLimit(rowLimit);
        List<TableEvent> events = new ArrayList<>();
        tableUtils.getTable(tb.build(), new OID[]{IF_INDEX, IF_DESCR}, new TableListener() {
            private boolean finished;

            @Override
            public boolean next(TableEvent event) {
                events.add(event);
                return true;
            }

            @Override
            public void finished(TableEvent event) {
                events.add(event);
                finished = true;
            }

            @Override
            public boolean isFinished() {
                return finished;
            }
        }, null, null, null);
        return events;
    }

    @Test
    void tableRowsWithGetBulkAndGetNextAndRowLimit() {
        List<TableEvent> bulk = table(target("udp").version("v2c").community(new OctetString("public")), 0);
        List<TableEvent> next = table(target("udp").version("v1").community(new OctetString("public")), 0);
        assertTrue(bulk.size() >= 2, bulk.toString());
        assertEquals(bulk.size(), next.size());
        for (int i = 0; i < bulk.size() - 1; i++) {
            TableEvent row = bulk.get(i);
            assertEquals(row.getIndex(), next.get(i).getIndex());
            // the index of a row of ifTable is its ifIndex
            assertEquals(row.getIndex().toDottedString(), row.getColumns()[0].getVariable().toString());
            assertNotNull(row.getColumns()[1]);
        }
        assertEquals(0, bulk.getLast().getStatus());

        List<TableEvent> limited = table(target("udp").version("v2c").community(new OctetString("public")), 1);
        assertEquals(2, limited.size());
        assertEquals(-5, limited.get(1).getStatus());
    }
}
