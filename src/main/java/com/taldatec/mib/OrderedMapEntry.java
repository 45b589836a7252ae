package com.taldatec.mib;

/**
 * A key and value pair, as returned by the iterators of an {@link OrderedMap}.
 */
public class OrderedMapEntry<K, V>
{
    private K key;
    private V value;

    public OrderedMapEntry()
    {
    }

    public OrderedMapEntry(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public void setKey(K key)
    {
        this.key = key;
    }

    public V getValue()
    {
        return value;
    }

    public void setValue(V value)
    {
        this.value = value;
    }

    public String toString()
    {
        return "(" + key + ", " + value + ")";
    }
}
