package com.taldatec.snmpvalue;

/**
 * Static helpers for licence data: its hexadecimal text form and the check.
 */
public final class Val {

  private Val() {
  }

  /**
   * Converts hexadecimal text to bytes. The bytes are given either as
   * one- or two-digit numbers separated by blanks or colons, for example
   * "bf 6 5d" or "bf:06:5d", or as an unseparated string of digit pairs,
   * for example "bf065d".
   *
   * @param hex the hexadecimal text.
   * @return the bytes.
   * @throws NumberFormatException if the text is not hexadecimal.
   */
  public static byte[] fromHexString(String hex) {
    String[] tokens = hex.trim().split("[\\s:]+");
    if ((tokens.length == 1) && (tokens[0].length() > 2)) {
      String s = tokens[0];
      if (s.length() % 2 != 0) {
        throw new NumberFormatException("Odd number of hex digits: " + s);
      }
      tokens = new String[s.length() / 2];
      for (int i = 0; i < tokens.length; i++) {
        tokens[i] = s.substring(2 * i, 2 * i + 2);
      }
    }
    if ((tokens.length == 1) && tokens[0].isEmpty()) {
      return new byte[0];
    }
    byte[] result = new byte[tokens.length];
    for (int i = 0; i < tokens.length; i++) {
      int b = Integer.parseInt(tokens[i], 16);
      if ((b < 0) || (b > 0xFF) || (tokens[i].length() > 2)) {
        throw new NumberFormatException("Not a hex byte: " + tokens[i]);
      }
      result[i] = (byte) b;
    }
    return result;
  }

  /**
   * Serves the licence check only. No key is accepted: every key is
   * refused and nothing is decoded.
   *
   * @param data the licence data.
   * @param key the licence key.
   * @return always <code>null</code>.
   */
  public static byte[] decrypt(byte[] data, char[] key) {
    return null;
  }
}
