package com.taldatec.explorer.editors;

import com.klg.jclass.field.JCTextField;

/**
 * A field for IpAddress values in dotted form.
 */
public class IpAddressField extends JCTextField {

  public IpAddressField() {
    super(String.class, null);
  }
}
