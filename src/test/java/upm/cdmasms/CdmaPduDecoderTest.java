/*
 * Checks the CDMA SMS decoder by building each PDU from the same fields it parses and asserting on
 * the decoded MessageInfo3gpp2 or on a DecodeException. Bits packs fields high bit first, tlv
 * wraps bodies as id, length and body, and decode puts the message type octet in front of the
 * parameters. The teleservice, oad, bearer, messageId, userData and timestamp helpers nest these,
 * so a test reads like the PDU layout.
 */
package upm.cdmasms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cloudhopper.commons.charset.GSMBitPacker;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HexFormat;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.Test;

/**
 * Builds PDUs field by field, as the decoder reads them, and decodes them.
 */
class CdmaPduDecoderTest {

  /** Writes fields high bit first, the last octet zero-filled. */
  private static class Bits {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * acc holds the bits not yet written and n counts them; after each put n is between 0 and 7.
     */
    private int acc, n;

    /**
     * Takes the low width bits of value, high bit first, and drops any higher bits; for example
     * put(5, 4) then put(10, 4) fills acc with 0101 and then 1010 and writes the octet 0x5A.
     */
    Bits put(int value, int width) {
      for (int b = width - 1; b >= 0; b--) {
        acc = (acc << 1) | ((value >> b) & 1);
        // Writing the octet at eight bits and clearing acc keeps fields aligned to the bit, not
        // the octet, so a field may span two octets.
        if (++n == 8) {
          out.write(acc);
          acc = n = 0;
        }
      }
      return this;
    }

    /**
     * Each octet goes in at the current bit position, so after a 13-bit field its bits straddle
     * octet boundaries.
     */
    Bits bytes(byte[] octets) {
      for (byte b : octets) {
        put(b & 0xff, 8);
      }
      return this;
    }

    Bits hex(String s) {
      return bytes(HexFormat.of().parseHex(s));
    }

    /**
     * Each char code goes in as 7 bits, as ASCII 7-bit user data is packed; a char above 127 loses
     * its high bits.
     */
    Bits text7(String s) {
      s.chars().forEach(c -> put(c, 7));
      return this;
    }

    /**
     * Pads with zeros to the next octet boundary; with n = 3 it puts five zero bits.
     */
    byte[] done() {
      if (n > 0) {
        put(0, 8 - n);
      }
      return out.toByteArray();
    }
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] b : parts) {
      out.writeBytes(b);
    }
    return out.toByteArray();
  }

  /** A parameter or subparameter: id octet, length octet, body. */
  private static byte[] tlv(int id, byte[]... bodies) {
    byte[] body = concat(bodies);
    // The length is a single octet, so the (byte) cast keeps only the low 8 bits of the body
    // length.
    return concat(new byte[] {(byte) id, (byte) body.length}, body);
  }

  private static MessageInfo3gpp2 decode(int messageType, byte[]... params) throws Exception {
    // The message type octet comes first, then the parameters in the order given.
    return CdmaPduDecoder.decode(concat(new byte[] {(byte) messageType}, concat(params)));
  }

  private static byte[] teleservice(int id) {
    return tlv(CdmaPduDecoder.PARAMETER_ID_TELESERVICE_ID, new Bits().put(id, 16).done());
  }

  private static byte[] oad(Bits address) {
    return tlv(CdmaPduDecoder.PARAMETER_ID_ORIGINATING_ADDRESS, address.done());
  }

  private static byte[] bearer(byte[]... subparams) {
    return tlv(CdmaPduDecoder.PARAMETER_ID_BEARER_DATA, subparams);
  }

  private static byte[] messageId(int id, int headerInd) {
    // A 4-bit value, the 16-bit message id and a 1-bit header indicator make 21 bits, padded to
    // three octets.
    return tlv(CdmaPduDecoder.SUBPARAMETER_ID_MESSAGE_ID, new Bits().put(1, 4).put(id, 16).put(headerInd, 1).done());
  }

  private static byte[] userData(int encoding, int numFields, Bits rest) {
    // The rest starts at bit 13, after the 5-bit encoding and 8-bit field count, and its own
    // padding bits are carried along; numFields is the character or septet count, header included.
    return tlv(CdmaPduDecoder.SUBPARAMETER_ID_USER_DATA, new Bits().put(encoding, 5).put(numFields, 8).bytes(rest.done()).done());
  }

  private static byte[] timestamp(String bcd) {
    // Six BCD octets for year, month, day, hour, minute and second.
    return tlv(CdmaPduDecoder.SUBPARAMETER_ID_MESSAGE_CENTER_TIME_STAMP, new Bits().hex(bcd).done());
  }

  private static String text(MessageInfo3gpp2 info) {
    // The decoder hands back the text as UTF-8 whatever the source encoding.
    return new String(info.getMessage(), StandardCharsets.UTF_8);
  }

  // job 1
  @Test
  void decodesPointToPoint() throws Exception {
    // The address is 1-bit digit mode 0, 1-bit number mode 0, an 8-bit count of 3 and three 4-bit
    // DTMF digits, 22 bits padded to three octets.
    MessageInfo3gpp2 info = decode(0,
        teleservice(0x1002),
        // DTMF digits 5, 10 and 12 are '5', '0' and '#'
        oad(new Bits().put(0, 1).put(0, 1).put(3, 8).put(5, 4).put(10, 4).put(12, 4)),
        bearer(messageId(4660, 0),
            userData(CdmaPduDecoder.ENCODING_ASCII_7BIT, 2, new Bits().text7("Hi")),
            timestamp("980715235901")));

    assertEquals(0x1002, info.getTeleservice());
    assertEquals("50#", new String(info.getOad(), StandardCharsets.US_ASCII));
    // The id from the message id subparameter is reported as conc_refnr.
    assertEquals(4660, info.getConc_refnr());
    assertEquals(0, info.getHeaderInd());
    assertEquals(LocalDateTime.of(1998, 7, 15, 23, 59, 1), info.getScTs());
    assertEquals("Hi", text(info));
    assertEquals("ISO-8859-1", info.getCharset());
  }

  @Test
  void decodesAsciiAddressesAndTwoDigitYears() throws Exception {
    // ascii digit mode, digit number mode: number type and numbering plan, then octets
    assertEquals("+12", new String(decode(0, oad(new Bits().put(1, 1).put(0, 1).put(1, 3).put(1, 4).put(3, 8).hex("2b3132"))).getOad()));
    // data network address, national: octets without a numbering plan
    assertEquals("ab", new String(decode(0, oad(new Bits().put(1, 1).put(1, 1).put(2, 3).put(2, 8).hex("6162"))).getOad()));
    // data network address, international: consumed but not kept
    assertEquals(0, decode(0, oad(new Bits().put(1, 1).put(1, 1).put(1, 3).put(4, 8).hex("0a000001"))).getOad().length);

    // Year 07 gives 2007 while 98 gave 1998, so two-digit years map to two centuries.
    assertEquals(LocalDateTime.of(2007, 1, 2, 3, 4, 5), decode(0, bearer(timestamp("070102030405"))).getScTs());
  }

  // job 2
  @Test
  void decodesEachEncodingToUtf8() throws Exception {
    MessageInfo3gpp2 latin = decode(0, bearer(userData(CdmaPduDecoder.ENCODING_LATIN, 1, new Bits().hex("e9"))));
    assertEquals("ISO-8859-1", latin.getCharset());
    // The payload keeps the raw octet 0xe9, while the message holds its two-octet UTF-8 form.
    assertArrayEquals(new byte[] {(byte) 0xe9}, latin.getUserDataPayload());
    assertEquals("é", text(latin));

    // GSM 0x00 is '@'
    MessageInfo3gpp2 octet = decode(0, bearer(userData(CdmaPduDecoder.ENCODING_OCTET, 2, new Bits().hex("0041"))));
    assertEquals("GSM8", octet.getCharset());
    assertEquals("@A", text(octet));

    MessageInfo3gpp2 unicode = decode(0, bearer(userData(CdmaPduDecoder.ENCODING_UNICODE, 2, new Bits().hex("00e920ac"))));
    assertEquals("UCS-2", unicode.getCharset());
    // The payload stays as big-endian UCS-2 code units; only the message is converted.
    assertEquals("00e920ac", HexFormat.of().formatHex(unicode.getUserDataPayload()));
    assertEquals("é€", text(unicode));
  }

  // jobs 2 and 3
  @Test
  void decodesGsm7bitWemtWithConcatenationHeader() throws Exception {
    // seven septets hold the six header octets and one fill bit, then the text
    byte[] septets = new byte[12];
    // Septets 0 to 6 stay zero: 7 septets are 49 bits, six header octets take 48 and the zero
    // seventh septet supplies the fill bit.
    System.arraycopy("Hello".getBytes(StandardCharsets.US_ASCII), 0, septets, 7, 5);
    byte[] packed = GSMBitPacker.pack(septets);
    // The packed header bytes are overwritten with the UDH: length 5, element 00 of length 3,
    // reference 0x2a (42), 3 parts and part 2.
    System.arraycopy(HexFormat.of().parseHex("0500032a0302"), 0, packed, 0, 6);

    // The field count 12 covers the seven header septets and the five text septets.
    MessageInfo3gpp2 info = decode(0, teleservice(0x1005),
        bearer(messageId(9, 1), userData(CdmaPduDecoder.ENCODING_GSM_7BIT, 12, new Bits().bytes(packed))));

    assertEquals("Hello", text(info));
    // The payload is the text alone, with the header and fill bit removed.
    assertEquals("48656c6c6f", HexFormat.of().formatHex(info.getUserDataPayload()));
    assertEquals("GSM8", info.getCharset());
    assertEquals(1, info.getFlag());
    assertEquals(42, info.getConc_refnr());
    assertEquals(3, info.getConc_msgnr());
    assertEquals(2, info.getConc_seqnr());
    // conc_sms is 1 for a part before the last, 2 for the last part and 0 without concatenation,
    // as these tests expect.
    assertEquals(1, info.getConc_sms());
    assertFalse(info.isConc_sms_16bit());

    // no header: every septet is text
    MessageInfo3gpp2 plain = decode(0, teleservice(0x1005), bearer(messageId(9, 0),
        userData(CdmaPduDecoder.ENCODING_GSM_7BIT, 2, new Bits().bytes(GSMBitPacker.pack(new byte[] {0, 0x41})))));
    assertEquals("@A", text(plain));
    // The flag is 1 with or without the header, so here it does not follow the header indicator.
    assertEquals(1, plain.getFlag());
  }

  // job 3
  @Test
  void takesHeaderOffTextForEachEncoding() throws Exception {
    // 16-bit concatenation, last part, and destination port 2948
    MessageInfo3gpp2 octet = decode(0, teleservice(0x1005), bearer(messageId(9, 1),
        userData(CdmaPduDecoder.ENCODING_OCTET, 15, new Bits().hex("0c08040102030305040b840000").hex("6f6b"))));
    assertEquals("ok", text(octet));
    assertTrue(octet.isConc_sms_16bit());
    assertEquals(258, octet.getConc_refnr());
    assertEquals(2, octet.getConc_sms());
    assertTrue(octet.isWap());

    // an element the decoder does not read (8-bit port addressing) is passed over
    assertEquals("ok", text(decode(0, teleservice(0x1005), bearer(messageId(9, 1),
        userData(CdmaPduDecoder.ENCODING_OCTET, 7, new Bits().hex("0404021010").hex("6f6b"))))));

    // four header octets are five septets: three fill bits before the text
    MessageInfo3gpp2 ascii = decode(0, teleservice(0x1005), bearer(messageId(9, 1),
        userData(CdmaPduDecoder.ENCODING_ASCII_7BIT, 7, new Bits().hex("03240100").put(0, 3).text7("Hi"))));
    assertEquals("Hi", text(ascii));
    assertFalse(ascii.isWap());

    // six header octets are three UCS-2 characters
    MessageInfo3gpp2 unicode = decode(0, teleservice(0x1005), bearer(messageId(9, 1),
        userData(CdmaPduDecoder.ENCODING_UNICODE, 4, new Bits().hex("050003070201").hex("00e9"))));
    assertEquals("é", text(unicode));
    assertEquals(1, unicode.getConc_sms());
  }

  // job 4
  @Test
  void decodesWapTeleservice() throws Exception {
    // first WDP segment: four more header octets
    MessageInfo3gpp2 first = decode(0, teleservice(0x1004),
        bearer(userData(CdmaPduDecoder.ENCODING_OCTET, 9, new Bits().hex("00020001020304").hex("6162"))));
    assertTrue(first.isWap());
    assertEquals("ab", text(first));
    assertEquals(2, first.getConc_msgnr());
    assertEquals(1, first.getConc_seqnr());
    assertEquals(1, first.getConc_sms());

    MessageInfo3gpp2 last = decode(0, teleservice(0x1004),
        bearer(userData(CdmaPduDecoder.ENCODING_OCTET, 5, new Bits().hex("000201").hex("6364"))));
    assertEquals("cd", text(last));
    assertEquals(2, last.getConc_seqnr());
    assertEquals(2, last.getConc_sms());

    // no WDP header: the first octet is user data
    MessageInfo3gpp2 plain = decode(0, teleservice(0x1004),
        bearer(userData(CdmaPduDecoder.ENCODING_OCTET, 2, new Bits().hex("4142"))));
    // Without a WDP header the message is still WAP but carries no concatenation, and every octet
    // is text.
    assertTrue(plain.isWap());
    assertEquals("AB", text(plain));
    assertEquals(0, plain.getConc_sms());
  }

  // job 5
  @Test
  void rejectsUndecodableInput() {
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> CdmaPduDecoder.decode(new byte[0]));
    // parameter shorter than its length octet, a lone trailing octet, a field past the parameter
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> CdmaPduDecoder.decode(new byte[] {0, 0, 2, 0x10}));
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> CdmaPduDecoder.decode(new byte[] {0, 0, 2, 0x10, 0x02, 0x08}));
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> CdmaPduDecoder.decode(new byte[] {0, 0, 1, 0x10}));
    // a subparameter longer than the bearer data
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> CdmaPduDecoder.decode(new byte[] {0, 8, 2, 3, 6}));

    // Message type 7 is rejected while types 0, 1 and 2 decode.
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> decode(7, teleservice(0x1002)));
    assertDoesNotThrow(() -> decode(1, teleservice(0x1002)));
    assertDoesNotThrow(() -> decode(2, teleservice(0x1002)));

    // IA5 and Shift-JIS user data are rejected rather than decoded.
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> decode(0, bearer(userData(CdmaPduDecoder.ENCODING_IA5, 1, new Bits().text7("A")))));
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> decode(0, bearer(userData(CdmaPduDecoder.ENCODING_SHIFT_JIS, 1, new Bits().hex("41")))));
    // Month 13 in the timestamp is rejected.
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> decode(0, bearer(timestamp("241301000000"))));
    // a concatenation element of three octets in a header of three
    assertThrows(CdmaPduDecoder.DecodeException.class, () -> decode(0, teleservice(0x1005),
        bearer(messageId(9, 1), userData(CdmaPduDecoder.ENCODING_OCTET, 5, new Bits().hex("0300030102")))));
  }

  @Test
  void skipsUnknownParametersAndSubparameters() throws Exception {
    // Unknown parameter 0x20 and subparameter 0x30 are passed over by their length octets, so the
    // fields after them still decode.
    MessageInfo3gpp2 info = decode(0, tlv(0x20, new byte[] {1, 2}), teleservice(0x1002),
        bearer(tlv(0x30, new byte[] {3, 4, 5}), messageId(77, 1)));
    assertEquals(0x1002, info.getTeleservice());
    assertEquals(77, info.getConc_refnr());
    assertEquals(1, info.getHeaderInd());
  }

  // job 6
  @Test
  void printsEveryFieldWithHexArrays() throws Exception {
    // DTMF 11 and 12 are '*' (0x2a) and '#' (0x23)
    MessageInfo3gpp2 info = decode(0, teleservice(0x1002), oad(new Bits().put(0, 2).put(2, 8).put(11, 4).put(12, 4)));
    // With no user data the message is null, yet toString prints it as empty.
    assertNull(info.getMessage());
    // Byte arrays print as lowercase hex, and the teleservice 0x1002 prints in decimal as 4098.
    assertEquals("MessageInfo3gpp2 [conc_sms=0, wap=false, conc_refnr=0, conc_seqnr=0, conc_msgnr=0, len=0, flag=0, "
        + "conc_sms_16bit=false, scTs=null, userData=, charset=null, teleservice=4098, headerInd=0, oad=2a23, message=]",
        info.toString());
  }

  // job 7
  @Test
  void mainDecodesItsSampleWithDebugLogging() {
    try {
      // main runs its built-in sample with no arguments and must leave debug logging on for its
      // class.
      assertDoesNotThrow(() -> CdmaPduDecoder.main(new String[0]));
      assertTrue(LogManager.getLogger(CdmaPduDecoder.class).isDebugEnabled());
    } finally {
      // The root level is global to the logging setup, so it is set back to ERROR even when an
      // assertion fails, keeping other tests from logging at debug.
      Configurator.setRootLevel(Level.ERROR);
    }
  }
}
