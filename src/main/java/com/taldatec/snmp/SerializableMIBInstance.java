package com.taldatec.snmp;

import com.taldatec.mib.ObjectID;
import com.taldatec.snmpvalue.ValueConverter;

import java.io.Serializable;

/**
 * The long-term serializable form of a MIB instance: its value converter, OID and native value,
 * as stored in snapshot files.
 */
public class SerializableMIBInstance implements Serializable {

  public static final long serialVersionUID = 1000L;

  private ValueConverter valueConverter;
  private ObjectID oid;
  private Serializable value;

  public SerializableMIBInstance(ValueConverter valueConverter, ObjectID oid, Serializable value) {
    this.valueConverter = valueConverter;
    this.oid = oid;
    this.value = value;
  }

  public ValueConverter getValueConverter() {
    return valueConverter;
  }

  public ObjectID getOid() {
    return oid;
  }

  public Serializable getValue() {
    return value;
  }
}
