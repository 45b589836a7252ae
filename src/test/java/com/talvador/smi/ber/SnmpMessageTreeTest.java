package com.talvador.smi.ber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.snmp4j.DirectUserTarget;
import org.snmp4j.PDU;
import org.snmp4j.fluent.SnmpBuilder;
import org.snmp4j.fluent.TargetBuilder;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.USM;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

/** SNMP messages decoded into BER trees, shown as text and JSON, v3 decrypted. */
class SnmpMessageTreeTest {

  private static final OID SYS_DESCR = new OID("1.3.6.1.2.1.1.1.0");

  @Test
  void decryptsV3MessagesWithTheGivenCredentials() throws Exception {
    TargetBuilder<Address> builder = new SnmpBuilder().<Address>target(GenericAddress.parse("udp:127.0.0.1/161"))
        .version("v3").user("alice").auth("SHA").authPassphrase("alice-auth").priv("AES-128")
        .privPassphrase("alice-priv").done();
    DirectUserTarget<Address> target = (DirectUserTarget<Address>) builder.build();
    PDU pdu = builder.pdu().type(PDU.GET).vbs(new VariableBinding(SYS_DESCR)).build();
    MPv3 mp = new MPv3(MPv3.createLocalEngineID());
    mp.setUSM(new USM());
    byte[] engineID = MPv3.createLocalEngineID();
    byte[] message = mp.prepareOutgoingMessage(7, target, pdu, engineID, mp.getUSM().securityStateFor(target, engineID));

    SnmpMessageTree tree = new SnmpMessageTree(List.of(target));
    BERNode root = tree.buildTreeOfBER(message);
    String text = tree.formatAsText(root);
    assertTrue(text.startsWith("SEQUENCE (SNMP Message)"), text);
    assertTrue(text.contains("OCTET STRING (msgUserName) = alice"), text);
    assertTrue(text.contains("OID = 1.3.6.1.2.1.1.1.0") && text.contains("[decrypted]"), text);
    JSONObject json = new JSONObject(tree.formatAsJson(root));
    assertEquals("SNMP Version 3", json.getJSONArray("children").getJSONObject(0).getString("description"));
    JSONObject scopedPdu = json.getJSONArray("children").getJSONObject(3).getJSONArray("children").getJSONObject(0);
    assertEquals("Scoped-PDU", scopedPdu.getString("description"));
    assertTrue(scopedPdu.getBoolean("decrypted"));

    // without credentials the PDU stays encrypted
    String encrypted = new SnmpMessageTree(null).formatAsText(new SnmpMessageTree(null).buildTreeOfBER(message));
    assertTrue(encrypted.contains("OCTET STRING (Encrypted PDU)"), encrypted);
    assertFalse(encrypted.contains(SYS_DESCR.toString()), encrypted);
  }

  @Test
  void decodesCommunityMessagesAndReportsTruncation() throws Exception {
    TargetBuilder<Address> builder = new SnmpBuilder().<Address>target(GenericAddress.parse("udp:127.0.0.1/161"))
        .version("v2c").community(new OctetString("public"));
    PDU pdu = builder.pdu().type(PDU.GETNEXT).vbs(new VariableBinding(SYS_DESCR)).build();
    byte[] message = new MPv2c().prepareOutgoingMessage(builder.build(), pdu);
    SnmpMessageTree tree = new SnmpMessageTree(null);
    String text = tree.formatAsText(tree.buildTreeOfBER(message));
    assertTrue(text.contains("INTEGER (SNMP Version 2(c)) = 1"), text);
    assertTrue(text.contains("OCTET STRING (Community) = public"), text);
    assertTrue(text.contains("GetNextRequest-PDU"), text);
    // a v2c trap matches its template up to the snmpTrapOID value, an OID
    OID coldStart = new OID("1.3.6.1.6.3.1.1.5.1");
    PDU trap = builder.pdu().type(PDU.TRAP).vbs(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(42)),
        new VariableBinding(SnmpConstants.snmpTrapOID, coldStart)).build();
    String trapText = tree.formatAsText(tree.buildTreeOfBER(new MPv2c().prepareOutgoingMessage(builder.build(), trap)));
    assertTrue(trapText.contains("(snmpTrapOID) = " + coldStart), trapText);
    BERNode truncated = tree.buildTreeOfBER(Arrays.copyOf(message, 10));
    BERNode last = truncated.getChildren().get(truncated.getChildren().size() - 1);
    assertInstanceOf(BERNodeError.class, last);
    assertTrue(tree.formatAsText(truncated).contains("ERROR at pos="), tree.formatAsText(truncated));
  }
}
