package com.taldatec.mib;

/**
 * Describes how one sub-index of a table INDEX is encoded in an instance OID.
 * The base type is 0 for integers, 1 for OCTET STRING, BITS and Opaque, 3 for
 * OBJECT IDENTIFIER, 5 for IpAddress and 12 for NetworkAddress. A part is
 * encoded without length sub-identifier if it has an implied length or if its
 * minimum and maximum length are equal; otherwise its first sub-identifier is
 * its length.
 */
public class IndexStruct
{
    public String name;
    public int baseType;
    public boolean impliedLength;
    public int minLength;
    public int maxLength;

    public IndexStruct(String name, int baseType, boolean impliedLength,
                       int minLength, int maxLength)
    {
        this.name = name;
        this.baseType = baseType;
        this.impliedLength = impliedLength;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public String toString()
    {
        return name + "[type=" + baseType + ",implied=" + impliedLength +
            ",length=" + minLength + ".." + maxLength + "]";
    }
}
