package com.taldatec.snmpvalue.types;

import com.taldatec.mib.ObjectID;

import java.io.Serializable;

/**
 * The <code>ComparableIpAddress</code> class represents an IP V4 internet
 * address. It extends the
 * {@link com.taldatec.mib.ObjectID} class and offers some
 * convenience methods to create IP addresses from dotted strings.
 *
 */
public class ComparableIpAddress extends ObjectID implements Serializable
{

	public static final long serialVersionUID = 1000L;

	public ComparableIpAddress(String s){
	    super(s);
    }

    public ComparableIpAddress(ObjectID oid){
	    super(oid);
    }

    public ComparableIpAddress(byte[] ipByteAddress){
        super(toLongArray(ipByteAddress));
    }

    /**
     * Widens each signed byte to an unsigned sub-identifier in 0..255, so byte -64 becomes 192.
     * The array length is kept as given; a length other than 4 is only rejected later by isValid.
     */
    private static long[] toLongArray(byte[] bytes){
	    long[] l = new long[bytes.length];
	    for (int i=0; i<bytes.length; i++)
            l[i] = (((int) bytes[i])&0x0FF);
	    return l;
    }

    /**
     * Implements validity check for IP addresses. The method
     * ensures that the object identifier has 4 subids which are all
     * less or equal to 255.
     *
     * @return boolean true if <code>size()</code> equals 4,
     * <code>getSubIDAsLong(i) <= 255</code> for <code>i = 0 .. 3</code>,
     * and <code>super.isValid()</code> equals true. False otherwise.
     */
    public boolean isValid() {
        // Any exception thrown while checking, such as reading a missing sub-identifier, is
        // reported as invalid instead of being propagated.
        try {
            return (super.isValid() &&
                    size() == 4 &&
                    getSubIDAsLong(0) <= 255 &&
                    getSubIDAsLong(1) <= 255 &&
                    getSubIDAsLong(2) <= 255 &&
                    getSubIDAsLong(3) <= 255);
        }
        catch (Exception ex) { return false; }
    }

}
