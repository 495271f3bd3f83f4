package upm.cdmasms;

/**
 * Reads the bits of a byte array in order, most significant bit of each octet first.
 */
public class BitwiseInputStream {

  /**
   * Thrown when a read or skip runs past the end of the buffer, or a back before its start.
   */
  public static class AccessException extends Exception {
    public AccessException(String s) {
      super(s);
    }
  }

  private final byte[] buf;
  // the bit position of the next read
  private int pos = 0;

  public BitwiseInputStream(byte[] buf) {
    this.buf = buf;
  }

  /**
   * @return the number of bits left to read
   */
  public int available() {
    return buf.length * 8 - pos;
  }

  /**
   * Reads the next bits as an unsigned int, high bit first.
   */
  public int read(int bits) throws AccessException {
    check(bits);
    int val = 0;
    for (int i = 0; i < bits; i++, pos++) {
      val = (val << 1) | ((buf[pos >> 3] >> (7 - (pos & 7))) & 1);
    }
    return val;
  }

  /**
   * Reads the next bits into (bits + 7) / 8 octets, packed from the high bit, the last octet
   * zero-filled.
   */
  public byte[] readByteArray(int bits) throws AccessException {
    check(bits);
    byte[] arr = new byte[(bits + 7) / 8];
    for (int i = 0; i < bits; i += 8) {
      int n = Math.min(8, bits - i);
      arr[i / 8] = (byte) (read(n) << (8 - n));
    }
    return arr;
  }

  public void skip(int bits) throws AccessException {
    check(bits);
    pos += bits;
  }

  public void back(int bits) throws AccessException {
    if (bits > pos) {
      throw new AccessException("back " + bits + " bits, only " + pos + " read");
    }
    pos -= bits;
  }

  private void check(int bits) throws AccessException {
    if (bits > available()) {
      throw new AccessException("need " + bits + " bits, only " + available() + " left");
    }
  }
}
