// Own replacement (stubs/) of an API class this project calls: the IpAddress value (IPv4, dotted text).
package org.snmp4j.smi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

public class IpAddress extends AbstractVariable implements AssignableFromString {

    private static final long serialVersionUID = 1L;

    private byte[] address = new byte[4];

    /** 0.0.0.0 */
    public IpAddress() {
    }

    /** @throws IllegalArgumentException unless the array holds 4 (or 16) bytes. */
    public IpAddress(byte[] address) {
        try {
            setAddress(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** @throws IllegalArgumentException if the text is no address. */
    public IpAddress(String address) {
        setValue(address);
    }

    /** @throws UnknownHostException unless the array holds 4 (or 16) bytes. */
    public void setAddress(byte[] address) throws UnknownHostException {
        this.address = InetAddress.getByAddress(address).getAddress();
    }

    /**
     * Takes a dotted IPv4 address, or else a host name that resolves.
     *
     * @throws IllegalArgumentException if the text is neither.
     */
    @Override
    public void setValue(String value) {
        String text = value.trim();
        try {
            if (text.matches("\\d+(\\.\\d+){3}")) {
                String[] parts = text.split("\\.");
                byte[] bytes = new byte[4];
                for (int i = 0; i < 4; i++) {
                    int octet = Integer.parseInt(parts[i]);
                    if (octet > 255) {
                        throw new IllegalArgumentException("Invalid IP address '" + value + "'");
                    }
                    bytes[i] = (byte) octet;
                }
                address = bytes;
            } else {
                address = InetAddress.getByName(text).getAddress();
            }
        } catch (UnknownHostException | NumberFormatException e) {
            throw new IllegalArgumentException("Invalid IP address '" + value + "'", e);
        }
    }

    @Override
    public int getSyntax() {
        return SMIConstants.SYNTAX_IPADDRESS;
    }

    @Override
    protected byte[] getBERPayload() {
        return address;
    }

    @Override
    public void decodeBER(BERInputStream inputStream) throws IOException {
        long pos = inputStream.getPosition();
        byte[] v = decodeChecked(inputStream, BER::decodeString);
        if (v.length != 4) {
            throw new IOException("IpAddress of " + v.length + " bytes at position " + pos);
        }
        address = v;
    }

    @Override
    public OID toSubIndex(boolean impliedLength) {
        return new OctetString(address).toSubIndex(true);
    }

    @Override
    public int compareTo(Variable other) {
        return other instanceof IpAddress ip ? Arrays.compareUnsigned(address, ip.address) : compareSyntax(other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IpAddress ip && Arrays.equals(address, ip.address);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(address);
    }

    @Override
    public String toString() {
        try {
            return InetAddress.getByAddress(address).getHostAddress();
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
