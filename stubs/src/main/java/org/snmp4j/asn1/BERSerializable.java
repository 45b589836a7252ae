// Own replacement (stubs/) of an API type this project calls: a value with a BER form.
package org.snmp4j.asn1;

import java.io.IOException;
import java.io.OutputStream;

public interface BERSerializable {

    /** Length of the whole encoding: tag, length and content. */
    int getBERLength();

    /** Length of the content alone. */
    int getBERPayloadLength();

    void encodeBER(OutputStream outputStream) throws IOException;

    void decodeBER(BERInputStream inputStream) throws IOException;
}
