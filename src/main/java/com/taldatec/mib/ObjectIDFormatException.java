package com.taldatec.mib;

/**
 * Thrown when an ObjectID contains an invalid OID string, e.g. "1.3.a.5".
 */
public class ObjectIDFormatException extends Exception
{
    public static final long serialVersionUID = 1000L;

    public ObjectIDFormatException()
    {
        super();
    }

    public ObjectIDFormatException(String message)
    {
        super(message);
    }
}
