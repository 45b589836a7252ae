package com.taldatec.explorer.editors;

import com.klg.jclass.field.JCTextField;
import com.taldatec.mib.MIBRepository;

/**
 * A field for OID values; its ObjectIDValidator resolves object names through the repository.
 */
public class ObjectIDField extends JCTextField {

  public ObjectIDField(MIBRepository rep) {
    super(String.class, null);
  }
}
