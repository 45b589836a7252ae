package com.taldatec.mib;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads serialized MIB objects, including those written when their lists
 * were <code>Vector</code>s: every <code>Vector</code> read is replaced by an
 * <code>ArrayList</code> with the same elements.
 */
public class VectorCompatibleObjectInputStream extends ObjectInputStream
{
    public VectorCompatibleObjectInputStream(InputStream in) throws IOException
    {
        super(in);
        enableResolveObject(true);
    }

    @Override
    protected Object resolveObject(Object obj) throws IOException
    {
        if (obj instanceof Vector) {
            return new ArrayList<Object>((Vector<?>) obj);
        }
        return obj;
    }
}
