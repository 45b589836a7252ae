// Own replacement (stubs/) of an API type this project calls: an SNMP value.
package org.snmp4j.smi;

import java.io.Serializable;

import org.snmp4j.asn1.BERSerializable;

public interface Variable extends Comparable<Variable>, Serializable, BERSerializable {

    /** The SMI syntax (SMIConstants), which is also the BER tag. */
    int getSyntax();

    String getSyntaxString();

    /** True for noSuchObject, noSuchInstance and endOfMibView. */
    boolean isException();

    /** The value as table index sub-identifiers; with impliedLength no length comes first. */
    OID toSubIndex(boolean impliedLength);
}
