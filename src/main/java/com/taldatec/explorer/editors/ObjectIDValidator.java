package com.taldatec.explorer.editors;

import com.klg.jclass.field.validate.JCValidator;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;

import java.text.ParseException;

/**
 * Accepts an OID in dotted form, where a leading part may be an object name of the repository
 * (e.g. <code>sysDescr.0</code>); the value is the dotted numeric OID.
 */
public class ObjectIDValidator extends JCValidator {

  private MIBRepository repository;

  public ObjectIDValidator(MIBRepository rep, Object defaultValue) {
    super(defaultValue);
    repository = rep;
  }

  protected Object parseText(String text) throws ParseException {
    ObjectID oid = repository.resolveOID(new ObjectID(text));
    if ((oid == null) || !oid.isValid()) {
      throw new ParseException(text, 0);
    }
    return oid.toString();
  }
}
