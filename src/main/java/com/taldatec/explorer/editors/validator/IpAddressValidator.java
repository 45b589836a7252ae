package com.taldatec.explorer.editors.validator;

import com.klg.jclass.field.validate.JCValidator;
import com.taldatec.snmpvalue.ValueConverter;

import java.text.ParseException;

/**
 * Accepts an IPv4 address in dotted form, as the value converter for IpAddress reads it.
 */
public class IpAddressValidator extends JCValidator {

  private static final int IP_ADDRESS = 9;

  public IpAddressValidator() {
    super(null);
  }

  protected Object parseText(String text) throws ParseException {
    if (new ValueConverter(IP_ADDRESS).fromNative(text) == null) {
      throw new ParseException(text, 0);
    }
    return text;
  }
}
