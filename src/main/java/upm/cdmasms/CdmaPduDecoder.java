/*
 * Decodes a binary CDMA (3GPP2) SMS transport message into a MessageInfo3gpp2. decode reads a
 * one-byte message type, then a series of id/length/value parameters, and hands each value to a
 * reader over its own bit stream; the bearer data parameter is itself a series of id/length
 * subparameters handled the same way. All readers write into the one MessageInfo3gpp2 created per
 * call. The user data reader depends on values stored before it runs: the teleservice from its
 * parameter and the header indicator from the message identifier subparameter. Most other fields
 * are only logged, and any failure is logged and rethrown as DecodeException.
 */
package upm.cdmasms;

import com.cloudhopper.commons.charset.CharsetUtil;
import com.cloudhopper.commons.charset.GSMBitPacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HexFormat;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import upm.cdmasms.BitwiseInputStream.AccessException;

/**
 * Every method is static; each decode call creates its own MessageInfo3gpp2 and streams and passes
 * them down explicitly.
 */
public class CdmaPduDecoder {
  /**
   * Each parse step logs at debug level; the only error-level log is the failure path in decode.
   */
  private static final Logger logger = LogManager.getLogger(CdmaPduDecoder.class.getName());

  /**
   * Checked failure of decode. The string form reports format errors found directly; the wrapping
   * form carries whatever was raised lower down, such as AccessException from BitwiseInputStream
   * or DateTimeException from LocalDateTime.of.
   */
  public static class DecodeException extends Exception {
    public DecodeException(String s) {
      super(s);
    }
    public DecodeException(Exception e) {
      super(e);
    }
  }

  /**
   * Decode a CDMA SMS.
   *
   * @param pdu byte array with a binary CDMA SMS
   * @return a MessageInfo3gpp2 with the decoded SMS
   */
  public static MessageInfo3gpp2 decode(byte[] pdu) throws DecodeException {
    // Filled in place by the readers below and returned even when some parameters never appeared,
    // in which case those fields keep whatever value MessageInfo3gpp2 starts with.
    MessageInfo3gpp2 smsInfo = new MessageInfo3gpp2();
    try {
      int messageType;
      // Byte-level reader for the outer layer, where every envelope field is a whole byte; each
      // parameter body is then handed to a bit-level reader.
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pdu));
      // The first byte is the message type, and only the three known values pass. An empty array
      // fails here with EOFException. The DecodeException thrown for a bad type is caught below
      // and wrapped in a second one.
      messageType = dis.readUnsignedByte();
      switch(messageType) {
        case MESSAGE_TYPE_POINT_TO_POINT:
        case MESSAGE_TYPE_BROADCAST:
        case MESSAGE_TYPE_ACKNOWLEDGE:
          break;
        default:
          throw new DecodeException("Invalid messageType" + messageType);
      }

      // Each iteration consumes one parameter: a one-byte id, a one-byte length (0 to 255), then
      // exactly that many body bytes. readFully throws EOFException when the PDU ends before the
      // declared length, which ends as a DecodeException. A PDU holding only the message type
      // yields a result with no fields set.
      while (dis.available() > 0) {
        int param_id;
        int paramLen;
        byte [] bytes;
        param_id = dis.readUnsignedByte();
        paramLen = dis.readUnsignedByte();
        bytes = new byte[paramLen];
        dis.readFully(bytes);
        // A separate stream per parameter bounds each reader to the declared length. A reader that
        // consumes fewer bits than the body holds cannot shift the start of the next parameter,
        // because the outer stream has already moved past the whole body.
        BitwiseInputStream is = new BitwiseInputStream(bytes);

        // Parameters are handled in PDU order. The bearer data reader checks the teleservice
        // already stored, so the WEMT header and WAP handling only take effect when the
        // teleservice parameter comes earlier.
        switch (param_id) {
          case PARAMETER_ID_TELESERVICE_ID:
            smsInfo.setTeleservice(sms_read_teleservice(is));
            break;
          case PARAMETER_ID_SERVICE_CATEGORY:
            sms_read_service_category(is);
            break;
          case PARAMETER_ID_ORIGINATING_ADDRESS:
            // Only the originating address is stored; the destination address below is parsed for
            // logging and its bytes discarded.
            smsInfo.setOad(sms_read_address(is));
            break;
          case PARAMETER_ID_ORIGINATING_SUBADDRESS:
            // Subaddress bodies are not interpreted; the outer stream has already consumed them.
            is.skip(paramLen);
            break;
          case PARAMETER_ID_DESTINATION_ADDRESS:
            sms_read_address(is);
            break;
          case PARAMETER_ID_DESTINATION_SUBADDRESS:
            is.skip(paramLen);
            break;
          case PARAMETER_ID_BEARER_REPLY_OPTION:
            sms_read_bearer_reply_option(is);
            break;
          case PARAMETER_ID_CAUSE_CODES:
            sms_read_cause_code(is);
            break;
          case PARAMETER_ID_BEARER_DATA:
            sms_read_bearer_data(is, smsInfo);
            break;
          default:
            // Unknown parameter ids are tolerated, since their bodies were already consumed by
            // readFully and parsing continues with the next parameter.
            logger.debug("3gpp2: unsupported parameter");
            break;
        }
      }

    } catch (Exception e) {
      logger.error("Failed to decode 3gpp2 pdu", e);
      throw new DecodeException(e);
    }
    return smsInfo;
  }


  /**
   * Maps a 4-bit DTMF code to its keypad character: 1 to 9 map to themselves, 10 to '0', 11 to '*'
   * and 12 to '#'. Code 0 and codes 13 to 15 are logged and return the NUL character, which the
   * caller still writes into the address. Example: codes 4, 10, 11 produce "40*".
   */
  private static char dtmf_to_ascii(int dtmf) {
    char[]  dtmf_to_ascii_digits = {
      0, /*  0 */
      '1', /*  1 */
      '2', /*  2 */
      '3', /*  3 */
      '4', /*  4 */
      '5', /*  5 */
      '6', /*  6 */
      '7', /*  7 */
      '8', /*  8 */
      '9', /*  9 */
      '0', /* 10 */
      '*', /* 11 */
      '#'  /* 12 */
    };

    if (dtmf > 0 && dtmf < 13) {
      return dtmf_to_ascii_digits[dtmf];
    } else {
      logger.debug("3gpp2: invalid dtmf digit: {}", dtmf);
    }

    return '\0';
  }


  /**
   * Short label for a teleservice id, used only in debug output; any id outside the eight known
   * ones gives "UKN".
   */
  private static String sms_str_teleservice(int teleservice) {
    switch(teleservice) {
      case TELESERVICE_ID_CMT91:
        return "CMT91";

      case TELESERVICE_ID_WPT:
        return "WPT";

      case TELESERVICE_ID_WMT:
        return "WMT";

      case TELESERVICE_ID_VMN:
        return "VMN";

      case TELESERVICE_ID_WAP:
        return "WAP";

      case TELESERVICE_ID_WEMT:
        return "WEMT";

      case TELESERVICE_ID_SCPT:
        return "SCPT";

      case TELESERVICE_ID_CATPT:
        return "CATPT";

      default:
        return "UKN";
    }
  }

  /**
   * Reads the 16-bit teleservice id as two bytes, high byte first: bytes 0x10 0x05 give 0x1005,
   * WEMT. Ids outside the eight recognised ones, TELESERVICE_ID_UNKNOWN included, return -1.
   * decode stores that -1, so later WEMT and WAP checks do not match.
   */
  private static int sms_read_teleservice(BitwiseInputStream is) throws AccessException {
    int teleservice = (is.read(8) << 8) + is.read(8);

    switch(teleservice) {
      case TELESERVICE_ID_CMT91:
      case TELESERVICE_ID_WPT:
      case TELESERVICE_ID_WMT:
      case TELESERVICE_ID_VMN:
      case TELESERVICE_ID_WAP:
      case TELESERVICE_ID_WEMT:
      case TELESERVICE_ID_SCPT:
      case TELESERVICE_ID_CATPT:
        logger.debug("3gpp2:  - teleservice: 0x{} - {}", teleservice, sms_str_teleservice(teleservice));
        return teleservice;
      default:
        logger.debug("3gpp2:  invalid teleservice 0x{}", teleservice);
        break;
    }
    return -1;
  }

  // decode 3GPP2 address
  private static byte[] sms_read_address(BitwiseInputStream is) throws AccessException {
    ByteArrayOutputStream number = new ByteArrayOutputStream();
    int digit_mode;
    int number_mode;
    int number_type = 0;
    int numbering_plan = 0;

    digit_mode = is.read(1);
    switch (digit_mode) {
      case DIGIT_MODE_DTMF:
        logger.debug("3gpp2:  - address: digit mode: dtmf");
        break;
      case DIGIT_MODE_ASCII:
        logger.debug("3gpp2:  - address: digit mode: ascii");
        break;
      default:
        new DecodeException("Unknown digit mode");
    }

    number_mode = is.read(1);
    switch (number_mode) {
      case NUMBER_MODE_DIGIT:
        logger.debug("3gpp2:  - address: number mode: digit");
        break;
      case NUMBER_MODE_DATA_NETWORK_ADDRESS:
        logger.debug("3gpp2:  - address: number mode: data network address");
        break;
      default:
        new DecodeException("Unknown number mode");
    }

    if (digit_mode == DIGIT_MODE_ASCII) {
      number_type = is.read(3);
      switch (number_type) {
        case NUMBER_TYPE_UNKNOWN:
          logger.debug("3gpp2:  - address: number type: unknown");
          break;
        case NUMBER_TYPE_INTERNATIONAL:
          logger.debug("3gpp2:  - address: number type: international");
          break;
        case NUMBER_TYPE_NATIONAL:
          logger.debug("3gpp2:  - address: number type: national");
          break;
        case NUMBER_TYPE_NETWORK_SPECIFIC:
          logger.debug("3gpp2:  - address: number type: specific");
          break;
        case NUMBER_TYPE_SUBSCRIBER:
          logger.debug("3gpp2:  - address: number type: subscriber");
          break;
        case NUMBER_TYPE_ABBREVIATED:
          logger.debug("3gpp2:  - address: number type: abbreviated");
          break;
        default:
          logger.debug("3gpp2:  - address: number type unknown {}", number_type);
      }
    } else {
      // DTMF mode carries no number type; 0xFF records its absence and matches no NUMBER_TYPE
      // constant.
      number_type = 0xFF;
    }

    if (digit_mode == DIGIT_MODE_ASCII && number_mode == NUMBER_MODE_DIGIT) {
      numbering_plan = is.read(4);
      switch (numbering_plan) {
        case NUMBERING_PLAN_UNKNOWN:
          logger.debug("3gpp2:  - address: numbering plan: unknown");
          break;
        case NUMBERING_PLAN_ISDN:
          logger.debug("3gpp2:  - address: numbering plan: isdn");
          break;
        case NUMBERING_PLAN_DATA:
          logger.debug("3gpp2:  - address: numbering plan: data");
          break;
        case NUMBERING_PLAN_TELEX:
          logger.debug("3gpp2:  - address: numbering plan: telex");
          break;
        case NUMBERING_PLAN_PRIVATE:
          logger.debug("3gpp2:  - address: numbering plan: private");
          break;
        default:
          logger.debug("3gpp2:  - address: numbering plan unknown {}", numbering_plan);
      }
    } else {
      // No numbering plan field exists in this mode combination; 0xFF records that.
      numbering_plan = 0xFF;
    }

    // The field count follows the optional type and plan, so its bit offset depends on the mode
    // bits: 2 in DTMF mode, 5 in ASCII data network mode, 9 in ASCII digit mode.
    int num_fields = is.read(8);
    logger.debug("3gpp2:  - address: num fields: {}", num_fields);

    // Example in DTMF mode: num_fields 3 with codes 5, 5, 10 consumes 12 bits and yields "550".
    if (digit_mode == DIGIT_MODE_DTMF) {
      for (int i = 0; i < num_fields; i++) {
        number.write(dtmf_to_ascii(is.read(4)));
      }
    } else {
      // In ASCII digit mode each field is already an 8-bit character.
      if (number_mode == NUMBER_MODE_DIGIT) {
        for (int i = 0; i < num_fields; i++) {
          number.write(is.read(8));
        }
      } else {
        // For data network addresses, a national type is kept as 8-bit characters. An
        // international one is read through and dropped, leaving the result empty. Any other type
        // reads no fields and also returns empty.
        if (number_type == NUMBER_TYPE_NATIONAL) {
          for (int i = 0; i < num_fields; i++) {
            number.write(is.read(8));
          }
        } else if (number_type == NUMBER_TYPE_INTERNATIONAL) {
          logger.debug("3gpp2:  - address: Internet protocol: ");
          for (int i = 0; i < num_fields; i++) {
          // TODO: Internet protocol address?
            is.read(8);
          }
        } else {
          logger.debug("3gpp2:  - address: data network address number type unknown {}", number_type);
        }
      }
    }

    // ByteArrayOutputStream.toString decodes with the platform default charset; this only affects
    // the log line.
    logger.debug("3gpp2:  - address: address: {}", number.toString());
    return number.toByteArray();
  }

  /**
   * Only the 6-bit reply sequence number is read; it is logged, not stored.
   */
  private static void sms_read_bearer_reply_option(BitwiseInputStream is) throws AccessException {
    int sequence = is.read(6);
    logger.debug("3gpp2:  - bearer reply option: sequence: {}", sequence);
  }

  /**
   * Reads a 6-bit sequence and a 2-bit error class. The 8-bit cause code follows only for class 2
   * or 3, so classes 0 and 1 report cause 0. Nothing is stored.
   */
  private static void sms_read_cause_code(BitwiseInputStream is) throws AccessException {
    int sequence, error_class, cause_code = 0;
    sequence = is.read(6);
    error_class = is.read(2);
    switch (error_class) {
      case 2: /* temporary error */
      case 3: /* permanent error */
        cause_code = is.read(8);
        break;
      case 0: /* ok */
      default:
        break;
    }

    logger.debug("3gpp2:  - cause code: sequence={} error class={} cause code={}", sequence, error_class, cause_code);
  }

  /**
   * Combines two bytes into the 16-bit category, high byte first; decode ignores the return value.
   */
  private static int sms_read_service_category(BitwiseInputStream is) throws AccessException {
    int service_category = (is.read(8) << 8) + is.read(8);
    logger.debug("3gpp2:  - service category: 0x{}", service_category);
    return service_category;
  }

  /**
   * Debug label for the 4-bit bearer data message type; TELESERVICE_MESSAGE_TYPE_UNKNOWN and
   * values 9 to 15 give "UKN".
   */
  private static String sms_str_bearer_data_message_type(int message_type) {
    switch (message_type) {
      case TELESERVICE_MESSAGE_TYPE_DELIVER:
        return "DELIVER";
      case TELESERVICE_MESSAGE_TYPE_SUBMIT:
        return "SUBMIT";
      case TELESERVICE_MESSAGE_TYPE_CANCELLATION:
        return "CANCELLATION";
      case TELESERVICE_MESSAGE_TYPE_DELIVERY_ACKNOWLEDGEMENT:
        return "DELIVERY_ACKNOWLEDGEMENT";
      case TELESERVICE_MESSAGE_TYPE_USER_ACKNOWLEDGEMENT:
        return "USER_ACKNOWLEDGEMENT";
      case TELESERVICE_MESSAGE_TYPE_READ_ACKNOWLEDGEMENT:
        return "READ_ACKNOWLEDGEMENT";
      case TELESERVICE_MESSAGE_TYPE_DELIVER_REPORT:
        return "DELIVER_REPORT";
      case TELESERVICE_MESSAGE_TYPE_SUBMIT_REPORT:
        return "SUBMIT_REPORT";
      default:
        return "UKN";
    }
  }

  /**
   * Reads a 4-bit message type, a 16-bit message id and a 1-bit header indicator, 21 bits in all.
   * The id becomes the concatenation reference, and the indicator tells the user data reader that
   * a header precedes the text. A concatenation element in a later user data header replaces the
   * reference.
   */
  private static void sms_read_bearer_data_message_identifier(BitwiseInputStream is, MessageInfo3gpp2 smsInfo) throws AccessException {
    int message_type = is.read(4);
    int message_id = (is.read(8) << 8) + is.read(8);
    int header_ind = is.read(1);

    // Unrecognised message types are logged but not rejected, and decoding continues.
    switch (message_type) {
      case TELESERVICE_MESSAGE_TYPE_UNKNOWN:
      case TELESERVICE_MESSAGE_TYPE_DELIVER:
      case TELESERVICE_MESSAGE_TYPE_SUBMIT:
      case TELESERVICE_MESSAGE_TYPE_CANCELLATION:
      case TELESERVICE_MESSAGE_TYPE_DELIVERY_ACKNOWLEDGEMENT:
      case TELESERVICE_MESSAGE_TYPE_USER_ACKNOWLEDGEMENT:
      case TELESERVICE_MESSAGE_TYPE_READ_ACKNOWLEDGEMENT:
      case TELESERVICE_MESSAGE_TYPE_DELIVER_REPORT:
      case TELESERVICE_MESSAGE_TYPE_SUBMIT_REPORT:
        break;
      default:
        logger.debug("3gpp2:   bearer data: message id: unknown message type={}", message_type);
        break;
    }

    logger.debug("3gpp2:   - message id: type={} - {}", message_type, sms_str_bearer_data_message_type(message_type));
    logger.debug("3gpp2:   - message id: id={} header_ind={}", message_id, header_ind);
    smsInfo.setConc_refnr(message_id);
    smsInfo.setHeaderInd(header_ind);
  }

  /**
   * The array index equals the ENCODING_* value, 0 through 10, so the range check keeps the lookup
   * in bounds; 5-bit values 11 to 31 return "unknown".
   */
  private static String encoding_to_string(int encoding) {
    String encoding_str[] = {
      "octet",
      "extend protocol message",
      "7-bit ASCII",
      "IA5",
      "unicode",
      "shift-j is",
      "korean",
      "latin/hebrew",
      "latin",
      "7-bit GSM",
      "GSM data coding scheme"
    };
    if (encoding >= ENCODING_OCTET && encoding <= ENCODING_GSM_DCS) {
      return encoding_str[encoding];
    } else {
      return "unknown";
    }
  }

  /**
   * Reads a 5-bit encoding, an 8-bit message type only for the extended protocol or GSM DCS
   * encodings, an 8-bit field count, then the fields. num_fields counts characters in the chosen
   * encoding (septets, bytes or UCS-2 units). data_len is reduced by any user data header or WAP
   * datagram header. The raw payload is stored, and its text, decoded with the matching charset,
   * is stored as UTF-8.
   */
  private static void sms_read_bearer_data_user_data(BitwiseInputStream is, MessageInfo3gpp2 smsInfo) throws AccessException, UnsupportedEncodingException, IOException, DecodeException {
    int msg_encoding;
    int message_type = 0;
    ByteArrayOutputStream msg = new ByteArrayOutputStream();
    // Non-null only when a GSM 7-bit WEMT header has to be cut from the unpacked septets.
    BitwiseInputStream bkpSeptets = null;
    msg_encoding = is.read(5);

    if (msg_encoding == ENCODING_EXTENDED_PROTOCOL_MESSAGE || msg_encoding == ENCODING_GSM_DCS) {
      message_type = is.read(8);
    }

    int num_fields = is.read(8);
    int data_len = num_fields;
    logger.debug("3gpp2:   - user data: encoding={}({})", encoding_to_string(msg_encoding), msg_encoding);
    logger.debug("3gpp2:   - user data: msgtype={} num fields={}", message_type, num_fields);

    /* decode udh if available */
    int teleservice = smsInfo.getTeleservice();
    // Header parsing needs both the indicator from the message identifier and the WEMT
    // teleservice; with either missing, header bytes are treated as text.
    int header_ind = smsInfo.getHeaderInd();

    if (header_ind > 0 && teleservice == TELESERVICE_ID_WEMT) {
      if (msg_encoding == ENCODING_GSM_7BIT) {
        // In GSM 7-bit, header and text are packed together. All remaining bits are copied for
        // unpacking later, and back() rewinds the stream so the header parser reads the same bits
        // from the start.
        int bits = is.available();
        bkpSeptets = new BitwiseInputStream(is.readByteArray(bits));
        is.back(bits);
      }

      // Check UDHI
      int udhl;
      logger.debug("3gpp2:   - user data: TP-USER-DATA:");
      // The header length byte counts only the elements after it, not itself, which is why the
      // size sums below add 1.
      udhl = is.read(8);
      logger.debug("udhi_len={}", udhl);

      // Process UDHI elements
      for (int i = 0; i < udhl;) {
        int udhi_id = is.read(8);
        int udhi_data_len = is.read(8);
        logger.debug("udhi id={} len={}", udhi_id, udhi_data_len);
        i += 2;

        // An element whose body would run past the declared header length aborts decoding instead
        // of reading text bytes as header.
        if ((i + udhi_data_len) > udhl) {
          logger.debug("udhi too big id={}, position={}, elem_len={}, udhi_len={}", udhi_id, i, udhi_data_len, udhl);
          throw new DecodeException("udhi too big");
        }

        // Concatenation element with an 8-bit reference, total part count and this part's number.
        // conc_sms becomes 1 while more parts follow and 2 on the final one; part number 0 leaves
        // it unchanged. Example: total 3 and part 2 gives 1, part 3 gives 2.
        if (udhi_id == 0x00 && udhi_data_len == 3) {
          smsInfo.setConc_refnr(is.read(8));
          smsInfo.setConc_msgnr(is.read(8));
          smsInfo.setConc_seqnr(is.read(8));
          logger.debug("CONC SMS ref={} {}/{}", smsInfo.getConc_refnr(), smsInfo.getConc_seqnr(), smsInfo.getConc_msgnr());

          if (smsInfo.getConc_seqnr() > 0) {
            if (smsInfo.getConc_seqnr() < smsInfo.getConc_msgnr()) {
              smsInfo.setConc_sms(1);
            } else {
              smsInfo.setConc_sms(2);
            }
          }
        }
        else if (udhi_id == 0x08 && udhi_data_len == 4) {
          smsInfo.setConc_sms_16bit(true);
          smsInfo.setConc_refnr((is.read(8) << 8) + is.read(8));
          smsInfo.setConc_msgnr(is.read(8));
          smsInfo.setConc_seqnr(is.read(8));
          logger.debug("CONC SMS 16bit ref={} {}/{}", smsInfo.getConc_refnr(), smsInfo.getConc_seqnr(), smsInfo.getConc_msgnr());

          if (smsInfo.getConc_seqnr() > 0) {
            if (smsInfo.getConc_seqnr() < smsInfo.getConc_msgnr()) {
              smsInfo.setConc_sms(1);
            } else {
              smsInfo.setConc_sms(2);
            }
          }
        }
        else if (udhi_id == 0x25 && udhi_data_len == 1) {
          is.read(8);
        }
        else if (udhi_id == 0x24 && udhi_data_len == 1) {
          is.read(8);
        }
        else if (udhi_id == 0x05 && udhi_data_len == 4) {
          int dst_port = (is.read(8) << 8) + is.read(8);
          if (dst_port == 2948) {
            smsInfo.setWap(true);
          }

          is.skip(2 * 8);
        }
        else {
          // Unrecognised elements are skipped by their declared length, converted to bits.
          is.skip(udhi_data_len * 8);
        }

        i += udhi_data_len;
      }

      // In septet encodings the header, length byte included, is padded to a septet boundary. udhl
      // 5 gives 6 bytes or 48 bits, which is 6 septets with 6 bits left over. That rounds up to 7
      // septets, and 1 fill bit is skipped so the next read starts at the first character.
      if (msg_encoding == ENCODING_ASCII_7BIT || msg_encoding == ENCODING_IA5 || msg_encoding == ENCODING_GSM_7BIT) {
        int udh_septets = ((udhl + 1) * 8) / 7;
        int udh_sept_rem = ((udhl + 1) * 8) % 7;

        if (udh_sept_rem > 0) {
          udh_septets++;
          logger.debug("skip {}", 7 - udh_sept_rem);
          is.skip(7 - udh_sept_rem);
        }
        
        logger.debug("udh_septets: {}", udh_septets);

        // A header larger than the whole field count leaves no text instead of a negative length.
        if (udh_septets > num_fields) {
          data_len = 0;
        } else {
          data_len = num_fields - udh_septets;
        }
      } else if (msg_encoding == ENCODING_UNICODE) {
        int offset = udhl + 1;
        int padding = offset % 2;
        data_len = (num_fields - ((offset + padding) / 2));
      } else {
        if (udhl > num_fields) {
          data_len = 0;
        } else {
          data_len = num_fields - udhl - 1;
        }
      }
    } else if (smsInfo.getTeleservice() == TELESERVICE_ID_WAP) {
      smsInfo.setWap(true);
      message_type = is.read(8);
      if (message_type == 0) {
        int total_segments, segment_number;
        
        total_segments = is.read(8);
        segment_number = is.read(8);
  
        // Segment 0 carries 4 extra header bytes, so the header is 7 bytes there and 3 on later
        // segments, taken off the field count.
        if (segment_number == 0) {
          is.skip(4 * 8);
          data_len -= 7;
        } else {
          data_len -= 3;
        }

        logger.debug("WDP total_segments={}, segment_number={}", total_segments, segment_number);
  
        // Segments are numbered from 0 but conc_seqnr from 1. Example: total 3 and segment 2 give
        // seqnr 3, which equals msgnr and marks the last part with 2; segment 0 gives 1. The
        // reference stays the message id from the message identifier subparameter.
        if (total_segments > 1) {
          smsInfo.setConc_sms_16bit(true);
          smsInfo.setConc_msgnr(total_segments);
          smsInfo.setConc_seqnr(segment_number + 1);
          if (smsInfo.getConc_seqnr() <= smsInfo.getConc_msgnr()) {
            smsInfo.setConc_sms(1);

            if (smsInfo.getConc_seqnr() == smsInfo.getConc_msgnr()) {
              smsInfo.setConc_sms(2);
            }
          }
        }
      } else {
        // The first byte was not a datagram header, so rewind and read it as payload.
        is.back(8);
      }
    }

    // A data_len of 0 or below, for example when the header fills the whole count, leaves the
    // payload unset and the message empty.
    if (data_len > 0) {
      String charset = null;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      switch (msg_encoding) {
        // Octet data is copied byte for byte and decoded with the GSM 8-bit charset.
        case ENCODING_OCTET:
          for (int i = 0; i < data_len; i++) {
            baos.write(is.read(8));
          }
          charset = "GSM8"; // TODO: Check ENCODING_OCTET
          break;
        case ENCODING_GSM_7BIT:
          if (teleservice == TELESERVICE_ID_WEMT) {
            // Unpacks every septet copied before the header was parsed, then keeps only the last
            // data_len of them, dropping the header septets. With num_fields = 20 and 7 header
            // septets, data_len is 13 and the range kept is 7 to 20. Without a header no copy was
            // made and the septets are unpacked from the stream itself.
            if (bkpSeptets == null) {
              bkpSeptets = is;
            }
            baos.write(Arrays.copyOfRange(GSMBitPacker.unpack(bkpSeptets.readByteArray(bkpSeptets.available())), num_fields - data_len, num_fields));
            charset = "GSM8";
            smsInfo.setFlag(1); // Encoded using GSM8
            break;
          }
          // otherwise read as 7-bit ASCII
        case ENCODING_ASCII_7BIT:
          for (int i = 0; i < data_len; i++) {
            baos.write(is.read(7));
          }
          charset = "ISO-8859-1";
          break;
        case ENCODING_UNICODE:
          // data_len counts UCS-2 characters here; doubling it gives the number of bytes to read.
          data_len *= 2;
          for (int i = 0; i < data_len; i++) {
            baos.write(is.read(8));
          }
          logger.debug("3gpp2:   - user data: utf16: ({} characters) {}", data_len/2, HexFormat.of().formatHex(baos.toByteArray()));
          charset = "UCS-2";
          break;
        case ENCODING_LATIN:
          for (int i = 0; i < data_len; i++) {
            baos.write(is.read(8));
          }
          charset = "ISO-8859-1";
          break;
        // An encoding with no case here, such as IA5, shift-JIS or Korean, aborts the whole decode
        // when text is present.
        default:
          logger.debug("3gpp2:   bearer data: user data: unsupported encoding");
          throw new DecodeException("user data: unsupported encoding");
      }

      // The undecoded bytes are stored first; the text below is derived from them.
      smsInfo.setUserDataPayload(baos.toByteArray());

      if (charset != null) {
        smsInfo.setCharset(charset);
        // CharsetUtil.decode turns the raw bytes into a Java string using the charset name chosen
        // above, and the message is then stored as UTF-8 bytes whatever the source encoding.
        String s = CharsetUtil.decode(smsInfo.getUserDataPayload(), charset);
        msg.write(s.getBytes("UTF-8"));
        logger.debug("3gpp2:   - user data: '{}' '{}'", HexFormat.of().formatHex(smsInfo.getUserDataPayload()), s);
      }
    } else {
      logger.debug("no user data in sms");
    }

    // Always set, to an empty array when there was no text.
    smsInfo.setMessage(msg.toByteArray());
  }

  /**
   * Reads six BCD bytes: year, month, day, hour, minute and second. Each high nibble is tens and
   * each low nibble units, so 0x23 becomes 23. Two-digit years 0 to 95 map to 2000 to 2095, and 96
   * to 99 map to 1996 to 1999. LocalDateTime.of throws DateTimeException for an impossible value
   * such as month 0, which decode turns into DecodeException.
   */
  private static LocalDateTime sms_read_timestamp_absolute(BitwiseInputStream is) throws AccessException {
    int val;

    val = is.read(8);
    int year = (((val >> 4) & 0x0F) * 10) + (val & 0x0F);
    val = is.read(8);
    int month = (((val >> 4 ) & 0x0F) * 10) + (val & 0x0F);
    val = is.read(8);
    int day = (((val >> 4 ) & 0x0F) * 10) + (val & 0x0F);
    val = is.read(8);
    int hours = (((val >> 4 ) & 0x0F) * 10) + (val & 0x0F);
    val = is.read(8);
    int minutes = (((val >> 4 ) & 0x0F) * 10) + (val & 0x0F);
    val = is.read(8);
    int seconds = (((val >> 4 ) & 0x0F) * 10) + (val & 0x0F);

    if (year >= 0 && year <= 95) {
      year += 2000;
    } else if (year >= 96 && year <= 99) {
      year += 1900;
    }

    return LocalDateTime.of(year, month, day, hours, minutes, seconds);
  }

  /**
   * The message center timestamp is the only absolute time that ends up stored, as scTs.
   */
  private static LocalDateTime sms_read_bearer_data_timestamp(BitwiseInputStream is) throws AccessException {
    LocalDateTime ldt = sms_read_timestamp_absolute(is);
    logger.debug("3gpp2:   - message center timestamp: {}" , ldt.toString());
    return ldt;
  }

  /**
   * One raw byte, returned; the bearer data loop only logs it.
   */
  private static int sms_read_bearer_data_user_response_code(BitwiseInputStream is) throws AccessException {
    int response_code = is.read(8);
    logger.debug("3gpp2:   - user response code: {}", response_code);
    return response_code;
  }

  /**
   * Priority, privacy, alert and display mode each take the first 2 bits of their body; the values
   * are returned but only logged by the caller.
   */
  private static int sms_read_bearer_data_priority_indicator(BitwiseInputStream is) throws AccessException {
    int priority = is.read(2);
    logger.debug("3gpp2:   - priority indicator: {}", priority);
    return priority;
  }

  private static int sms_read_bearer_data_privacy_indicator(BitwiseInputStream is) throws AccessException {
    int privacy = is.read(2);
    logger.debug("3gpp2:   - privacy indicator: {}", privacy);
    return privacy;
  }

  private static int sms_read_bearer_data_alert_on_msg_delivery(BitwiseInputStream is) throws AccessException {
    int alert = is.read(2);
    logger.debug("3gpp2:   - alert on msg delivery: {}", alert);
    return alert;
  }

  /**
   * Debug label for the 8-bit language code; values above 7 give "UKN".
   */
  private static String sms_str_language_indicator(int language) {
    switch (language) {
      case LANGUAGE_INDICATOR_UNSPECIFIED:
        return "UNSPECIFIED";
      case LANGUAGE_INDICATOR_ENGLISH:
        return "ENGLISH";
      case LANGUAGE_INDICATOR_FRENCH:
        return "FRENCH";
      case LANGUAGE_INDICATOR_SPANISH:
        return "SPANISH";
      case LANGUAGE_INDICATOR_JAPANESE:
        return "JAPANESE";
      case LANGUAGE_INDICATOR_KOREAN:
        return "KOREAN";
      case LANGUAGE_INDICATOR_CHINESE:
        return "CHINESE";
      case LANGUAGE_INDICATOR_HEBREW:
        return "HEBREW";
      default:
        return "UKN";
    }
  }

  private static int sms_read_bearer_data_language_indicator(BitwiseInputStream is) throws AccessException {
    int language = is.read(8);
    logger.debug("3gpp2:   - language indicator: {} ({})", language, sms_str_language_indicator(language));
    return language;
  }

  private static int sms_read_bearer_data_message_display_mode(BitwiseInputStream is) throws AccessException {
    int mode = is.read(2);
    logger.debug("3gpp2:   - message display mode: {}", mode);
    return mode;
  }

  /**
   * A 16-bit index, read high byte first.
   */
  private static int sms_read_bearer_data_message_deposit_index(BitwiseInputStream is) throws AccessException {
    int index = (is.read(8) << 8) + is.read(8);
    logger.debug("3gpp2:   - message deposit idx: {}", index);
    return index;
  }

  /**
   * Labels for the 2-bit error class; class 1 has no label and gives "UKN".
   */
  private static String sms_str_error_class(int error_class) {
    switch (error_class) {
      case 0:
        return "ok";
      case 2:
        return "temporary";
      case 3:
        return "permanent";
      default:
        return "UKN";
    }
  }

  /**
   * Labels for the 6-bit status code; only the listed codes have text, and all others give "UKN".
   */
  private static String sms_str_message_status(int status) {
    switch (status) {
      case 0:
        return "msg accepted";
      case 1:
        return "msg deposited to internet";
      case 2:
        return "msg delivered";
      case 3:
        return "msg cancelled";
      case 4:
        return "network congestion";
      case 5:
        return "network error";
      case 6:
        return "cancel failed";
      case 7:
        return "blocked destination";
      case 8:
        return "text too long";
      case 9:
        return "duplicate message";
      case 10:
        return "invalid destination";
      case 13:
        return "message expired";
      case 31:
        return "unknow error";
      default:
        return "UKN";
    }
  }

  /**
   * One byte: a 2-bit error class, then a 6-bit status, both only logged.
   */
  private static void sms_read_bearer_data_message_status(BitwiseInputStream is) throws AccessException {
    int error_class = is.read(2);
    int status = is.read(6);
    logger.debug("3gpp2:   - message status: class={} status={}", error_class, status);
    logger.debug("3gpp2:   - message status: {}:{}", sms_str_error_class(error_class), sms_str_message_status(status));
  }

  private static int sms_read_bearer_data_tp_failure_cause(BitwiseInputStream is) throws AccessException {
    int cause = is.read(8);
    logger.debug("3gpp2:   - tp-failure cause: 0x{}", cause);
    return cause;
  }

  /**
   * Absolute validity and deferred delivery times share the six-byte BCD layout of the message
   * center timestamp.
   */
  private static LocalDateTime sms_read_bearer_data_validity_period_absolute(BitwiseInputStream is) throws AccessException {
    LocalDateTime ldt = sms_read_timestamp_absolute(is);
    logger.debug("3gpp2:   - validity absolute: {}" , ldt.toString());
    return ldt;
  }

  /**
   * Relative periods are one raw byte, returned without conversion to a duration.
   */
  private static int sms_read_bearer_data_validity_period_relative(BitwiseInputStream is) throws AccessException {
    int validity = is.read(8);
    logger.debug("3gpp2:   - validity relative: 0x{}", validity);
    return validity;
  }

  private static LocalDateTime sms_read_bearer_data_deferred_delivery_time_absolute(BitwiseInputStream is) throws AccessException {
    LocalDateTime ldt = sms_read_timestamp_absolute(is);
    logger.debug("3gpp2:   - deferred delivery time absolute: {}" , ldt.toString());
    return ldt;
  }

  private static int sms_read_bearer_data_deferred_delivery_time_relative(BitwiseInputStream is) throws AccessException {
    int validity = is.read(8);
    logger.debug("3gpp2:   - deferred validity time relative: 0x{}", validity);
    return validity;
  }

  /**
   * Debug label for a subparameter id; ids above 0x17 give "UKN".
   */
  private static String sms_str_bearer_data_subparameter_id(int subparameter_id) {
    switch (subparameter_id) {
      case SUBPARAMETER_ID_MESSAGE_ID:
        return "MESSAGE_ID";
      case SUBPARAMETER_ID_USER_DATA:
        return "USER_DATA";
      case SUBPARAMETER_ID_USER_RESPONSE_CODE:
        return "USER_RESPONSE_CODE";
      case SUBPARAMETER_ID_MESSAGE_CENTER_TIME_STAMP:
        return "MESSAGE_CENTER_TIME_STAMP";
      case SUBPARAMETER_ID_VALIDITY_PERIOD_ABSOLUTE:
        return "VALIDITY_PERIOD_ABSOLUTE";
      case SUBPARAMETER_ID_VALIDITY_PERIOD_RELATIVE:
        return "VALIDITY_PERIOD_RELATIVE";
      case SUBPARAMETER_ID_DEFERRED_DELIVERY_TIME_ABSOLUTE:
        return "DEFERRED_DELIVERY_TIME_ABS";
      case SUBPARAMETER_ID_DEFERRED_DELIVERY_TIME_RELATIVE:
        return "DEFERRED_DELIVERY_TIME_REL";
      case SUBPARAMETER_ID_PRIORITY_INDICATOR:
        return "PRIORITY_INDICATOR";
      case SUBPARAMETER_ID_PRIVACY_INDICATOR:
        return "PRIVACY_INDICATOR";
      case SUBPARAMETER_ID_REPLY_OPTION:
        return "REPLY_OPTION";
      case SUBPARAMETER_ID_NUMBER_OF_MESSAGES:
        return "NUMBER_OF_MESSAGES";
      case SUBPARAMETER_ID_ALERT_ON_MESSAGE_DELIVERY:
        return "ALERT_ON_MESSAGE_DELIVERY";
      case SUBPARAMETER_ID_LANGUAGE_INDICATOR:
        return "LANGUAGE_INDICATOR";
      case SUBPARAMETER_ID_CALL_BACK_NUMBER:
        return "CALL_BACK_NUMBER";
      case SUBPARAMETER_ID_MESSAGE_DISPLAY_MODE:
        return "MESSAGE_DISPLAY_MODE";
      case SUBPARAMETER_ID_MULTIPLE_ENCODING_USER_DATA:
        return "MULTIPLE_ENCODING_USER_DATA";
      case SUBPARAMETER_ID_MESSAGE_DEPOSIT_INDEX:
        return "MESSAGE_DEPOSIT_INDEX";
      case SUBPARAMETER_ID_SERVICE_CATEGORY_PROGRAM_DATA:
        return "SERVICE_CATEGORY_PROGRAM_DATA";
      case SUBPARAMETER_ID_SERVICE_CATEGORY_PROGRAM_RESULT:
        return "SERVICE_CATEGORY_PROGRAM_RESULT";
      case SUBPARAMETER_ID_MESSAGE_STATUS:
        return "MESSAGE_STATUS";
      case SUBPARAMETER_ID_TP_FAILURE_CAUSE:
        return "TP_FAILURE_CAUSE";
      case SUBPARAMETER_ID_ENHANCED_VMN:
        return "ENHANCED_VMN";
      case SUBPARAMETER_ID_ENHANCED_VMN_ACK:
        return "ENHANCED_VMN_ACK";
      default:
        return "UKN";
    }
  }

  /**
   * Walks the bearer data subparameters: each is an 8-bit id, an 8-bit byte length and that many
   * bytes. Handlers run in PDU order and share smsInfo, so the message identifier has to come
   * before user data for its header indicator to apply. Only the message id, user data and message
   * center timestamp change smsInfo. The return value is always 0.
   */
  private static int sms_read_bearer_data(BitwiseInputStream is, MessageInfo3gpp2 smsInfo) throws AccessException, UnsupportedEncodingException, IOException, DecodeException {
    while (is.available() > 0) {
      int sub_id = is.read(8);
      int sub_len = is.read(8);
      // sub_len is in bytes while the stream counts bits, hence the factor 8. Copying the body out
      // first means an unsupported id, or a handler that reads less than the body, still leaves
      // the position at the next subparameter.
      byte[] body = is.readByteArray(sub_len * 8);
      BitwiseInputStream body_is = new BitwiseInputStream(body);
      logger.debug("3gpp2:  + {} <ID={} len={}>", sms_str_bearer_data_subparameter_id(sub_id), sub_id, sub_len);
      switch (sub_id) {
        case SUBPARAMETER_ID_MESSAGE_ID:
          sms_read_bearer_data_message_identifier(body_is, smsInfo);
          break;
        case SUBPARAMETER_ID_USER_DATA:
          sms_read_bearer_data_user_data(body_is, smsInfo);
          break;
        case SUBPARAMETER_ID_USER_RESPONSE_CODE:
          sms_read_bearer_data_user_response_code(body_is);
          break;
        case SUBPARAMETER_ID_MESSAGE_CENTER_TIME_STAMP:
          smsInfo.setScTs(sms_read_bearer_data_timestamp(body_is));
          break;
        case SUBPARAMETER_ID_VALIDITY_PERIOD_ABSOLUTE:
          sms_read_bearer_data_validity_period_absolute(body_is);
          break;
        case SUBPARAMETER_ID_VALIDITY_PERIOD_RELATIVE:
          sms_read_bearer_data_validity_period_relative(body_is);
          break;
        case SUBPARAMETER_ID_DEFERRED_DELIVERY_TIME_ABSOLUTE:
          sms_read_bearer_data_deferred_delivery_time_absolute(body_is);
          break;
        case SUBPARAMETER_ID_DEFERRED_DELIVERY_TIME_RELATIVE:
          sms_read_bearer_data_deferred_delivery_time_relative(body_is);
          break;
        case SUBPARAMETER_ID_PRIORITY_INDICATOR:
          sms_read_bearer_data_priority_indicator(body_is);
          break;
        case SUBPARAMETER_ID_PRIVACY_INDICATOR:
          sms_read_bearer_data_privacy_indicator(body_is);
          break;
        case SUBPARAMETER_ID_ALERT_ON_MESSAGE_DELIVERY:
          sms_read_bearer_data_alert_on_msg_delivery(body_is);
          break;
        case SUBPARAMETER_ID_LANGUAGE_INDICATOR:
          sms_read_bearer_data_language_indicator(body_is);
          break;
        case SUBPARAMETER_ID_MESSAGE_DISPLAY_MODE:
          sms_read_bearer_data_message_display_mode(body_is);
          break;
        case SUBPARAMETER_ID_MESSAGE_DEPOSIT_INDEX:
          sms_read_bearer_data_message_deposit_index(body_is);
          break;
        case SUBPARAMETER_ID_MESSAGE_STATUS:
          sms_read_bearer_data_message_status(body_is);
          break;
        case SUBPARAMETER_ID_TP_FAILURE_CAUSE:
          sms_read_bearer_data_tp_failure_cause(body_is);
          break;
        default:
          logger.debug("3gpp2:  bearer data: unsupported subparameter");
          break;
      }
    }
    return 0;
  }

  /**
   * Debug label for the envelope message type; the byte argument is compared against the int
   * constants.
   */
  private static String sms_str_message_type(byte message_type) {
    switch(message_type) {
      case MESSAGE_TYPE_POINT_TO_POINT:
        return "MESSAGE_TYPE_POINT_TO_POINT";
      case MESSAGE_TYPE_BROADCAST:
        return "MESSAGE_TYPE_BROADCAST";
      case MESSAGE_TYPE_ACKNOWLEDGE:
        return "MESSAGE_TYPE_ACKNOWLEDGE";
      default:
        return "MESSAGE_TYPE:UKN";
    }
  }

  /**
   * Debug label for an envelope parameter id.
   */
  private static String sms_str_parameter_id(byte parameter_id) {
    switch(parameter_id) {
      case PARAMETER_ID_TELESERVICE_ID:
        return "TELESERVICE_ID";
      case PARAMETER_ID_SERVICE_CATEGORY:
        return "SERVICE_CATEGORY";
      case PARAMETER_ID_ORIGINATING_ADDRESS:
        return "ORIGINATING_ADDRESS";
      case PARAMETER_ID_ORIGINATING_SUBADDRESS:
        return "ORIGINATING_SUBADDRESS";
      case PARAMETER_ID_DESTINATION_ADDRESS:
        return "DESTINATION_ADDRESS";
      case PARAMETER_ID_DESTINATION_SUBADDRESS:
        return "DESTINATION_SUBADDRESS";
      case PARAMETER_ID_BEARER_REPLY_OPTION:
        return "BEARER_REPLY_OPTION";
      case PARAMETER_ID_CAUSE_CODES:
        return "CAUSE_CODES";
      case PARAMETER_ID_BEARER_DATA:
        return "BEARER_DATA";
      default:
        return "UKN";
    }
  }

  /**
   * Envelope message type codes, found in the first byte of the PDU.
   */
  public final static int  MESSAGE_TYPE_POINT_TO_POINT       = 0x00;
  public final static int  MESSAGE_TYPE_BROADCAST            = 0x01;
  public final static int  MESSAGE_TYPE_ACKNOWLEDGE          = 0x02;

  /**
   * Envelope parameter ids, matched in decode.
   */
  public final static int  PARAMETER_ID_TELESERVICE_ID        = 0x00;
  public final static int  PARAMETER_ID_SERVICE_CATEGORY      = 0x01;
  public final static int  PARAMETER_ID_ORIGINATING_ADDRESS   = 0x02;
  public final static int  PARAMETER_ID_ORIGINATING_SUBADDRESS= 0x03;
  public final static int  PARAMETER_ID_DESTINATION_ADDRESS   = 0x04;
  public final static int  PARAMETER_ID_DESTINATION_SUBADDRESS= 0x05;
  public final static int  PARAMETER_ID_BEARER_REPLY_OPTION   = 0x06;
  public final static int  PARAMETER_ID_CAUSE_CODES           = 0x07;
  public final static int  PARAMETER_ID_BEARER_DATA           = 0x08;

  /**
   * 16-bit teleservice ids; sms_read_teleservice accepts the eight nonzero ones.
   */
  public final static int  TELESERVICE_ID_UNKNOWN             = 0x0000;
  public final static int  TELESERVICE_ID_CMT91               = 0x1000;
  public final static int  TELESERVICE_ID_WPT                 = 0x1001;
  public final static int  TELESERVICE_ID_WMT                 = 0x1002;
  public final static int  TELESERVICE_ID_VMN                 = 0x1003;
  public final static int  TELESERVICE_ID_WAP                 = 0x1004;
  public final static int  TELESERVICE_ID_WEMT                = 0x1005;
  public final static int  TELESERVICE_ID_SCPT                = 0x1006;
  public final static int  TELESERVICE_ID_CATPT               = 0x1007;

  /**
   * 1-bit digit mode at the start of an address.
   */
  public final static int  DIGIT_MODE_DTMF                    = 0x00;
  public final static int  DIGIT_MODE_ASCII                   = 0x01;

  /**
   * 1-bit number mode, which follows the digit mode.
   */
  public final static int  NUMBER_MODE_DIGIT                  = 0x00;
  public final static int  NUMBER_MODE_DATA_NETWORK_ADDRESS   = 0x01;

  /**
   * 3-bit number type, present only in ASCII digit mode.
   */
  public final static int  NUMBER_TYPE_UNKNOWN                 = 0;
  public final static int  NUMBER_TYPE_INTERNATIONAL           = 1;
  public final static int  NUMBER_TYPE_NATIONAL                = 2;
  public final static int  NUMBER_TYPE_NETWORK_SPECIFIC        = 3;
  public final static int  NUMBER_TYPE_SUBSCRIBER              = 4;
  public final static int  NUMBER_TYPE_ABBREVIATED             = 6;

  /**
   * 4-bit numbering plan, present only when ASCII digit mode is paired with digit number mode.
   */
  public final static int  NUMBERING_PLAN_UNKNOWN              = 0;
  public final static int  NUMBERING_PLAN_ISDN                 = 1;
  public final static int  NUMBERING_PLAN_DATA                 = 3;
  public final static int  NUMBERING_PLAN_TELEX                = 4;
  public final static int  NUMBERING_PLAN_PRIVATE              = 9;

  /**
   * Data network address type codes.
   */
  public final static int  DATA_NETWORK_ADDRESS_TYPE_UNKNOWN             = 0;
  public final static int  DATA_NETWORK_ADDRESS_TYPE_INTERNET_PROTOCOL   = 1;
  public final static int  DATA_NETWORK_ADDRESS_TYPE_INTERNET_EMAIL_ADDRESS = 2;

  /**
   * Bearer data subparameter ids, each followed on the wire by a length byte.
   */
  public final static int  SUBPARAMETER_ID_MESSAGE_ID                        = 0x00;
  public final static int  SUBPARAMETER_ID_USER_DATA                         = 0x01;
  public final static int  SUBPARAMETER_ID_USER_RESPONSE_CODE                = 0x02;
  public final static int  SUBPARAMETER_ID_MESSAGE_CENTER_TIME_STAMP         = 0x03;
  public final static int  SUBPARAMETER_ID_VALIDITY_PERIOD_ABSOLUTE          = 0x04;
  public final static int  SUBPARAMETER_ID_VALIDITY_PERIOD_RELATIVE          = 0x05;
  public final static int  SUBPARAMETER_ID_DEFERRED_DELIVERY_TIME_ABSOLUTE   = 0x06;
  public final static int  SUBPARAMETER_ID_DEFERRED_DELIVERY_TIME_RELATIVE   = 0x07;
  public final static int  SUBPARAMETER_ID_PRIORITY_INDICATOR                = 0x08;
  public final static int  SUBPARAMETER_ID_PRIVACY_INDICATOR                 = 0x09;
  public final static int  SUBPARAMETER_ID_REPLY_OPTION                      = 0x0a;
  public final static int  SUBPARAMETER_ID_NUMBER_OF_MESSAGES                = 0x0b;
  public final static int  SUBPARAMETER_ID_ALERT_ON_MESSAGE_DELIVERY         = 0x0c;
  public final static int  SUBPARAMETER_ID_LANGUAGE_INDICATOR                = 0x0d;
  public final static int  SUBPARAMETER_ID_CALL_BACK_NUMBER                  = 0x0e;
  public final static int  SUBPARAMETER_ID_MESSAGE_DISPLAY_MODE              = 0x0f;
  public final static int  SUBPARAMETER_ID_MULTIPLE_ENCODING_USER_DATA       = 0x10;
  public final static int  SUBPARAMETER_ID_MESSAGE_DEPOSIT_INDEX             = 0x11;
  public final static int  SUBPARAMETER_ID_SERVICE_CATEGORY_PROGRAM_DATA     = 0x12;
  public final static int  SUBPARAMETER_ID_SERVICE_CATEGORY_PROGRAM_RESULT   = 0x13;
  public final static int  SUBPARAMETER_ID_MESSAGE_STATUS                    = 0x14;
  public final static int  SUBPARAMETER_ID_TP_FAILURE_CAUSE                  = 0x15;
  public final static int  SUBPARAMETER_ID_ENHANCED_VMN                      = 0x16;
  public final static int  SUBPARAMETER_ID_ENHANCED_VMN_ACK                  = 0x17;

  /**
   * 4-bit message type codes from the message identifier subparameter.
   */
  public final static int  TELESERVICE_MESSAGE_TYPE_UNKNOWN                  = 0x00;
  public final static int  TELESERVICE_MESSAGE_TYPE_DELIVER                  = 0x01;
  public final static int  TELESERVICE_MESSAGE_TYPE_SUBMIT                   = 0x02;
  public final static int  TELESERVICE_MESSAGE_TYPE_CANCELLATION             = 0x03;
  public final static int  TELESERVICE_MESSAGE_TYPE_DELIVERY_ACKNOWLEDGEMENT= 0x04;
  public final static int  TELESERVICE_MESSAGE_TYPE_USER_ACKNOWLEDGEMENT     = 0x05;
  public final static int  TELESERVICE_MESSAGE_TYPE_READ_ACKNOWLEDGEMENT     = 0x06;
  public final static int  TELESERVICE_MESSAGE_TYPE_DELIVER_REPORT           = 0x07;
  public final static int  TELESERVICE_MESSAGE_TYPE_SUBMIT_REPORT            = 0x08;

  /**
   * 5-bit user data encodings, numbered in the same order as the labels in encoding_to_string.
   */
  public final static int  ENCODING_OCTET              = 0x00;
  public final static int  ENCODING_EXTENDED_PROTOCOL_MESSAGE = 0x01;
  public final static int  ENCODING_ASCII_7BIT         = 0x02;
  public final static int  ENCODING_IA5                = 0x03;
  public final static int  ENCODING_UNICODE            = 0x04;
  public final static int  ENCODING_SHIFT_JIS          = 0x05;
  public final static int  ENCODING_KOREAN             = 0x06;
  public final static int  ENCODING_LATIN_HEBREW       = 0x07;
  public final static int  ENCODING_LATIN              = 0x08;
  public final static int  ENCODING_GSM_7BIT           = 0x09;
  public final static int  ENCODING_GSM_DCS            = 0x0a;

  /**
   * 8-bit language indicator codes.
   */
  public final static int  LANGUAGE_INDICATOR_UNSPECIFIED = 0;
  public final static int  LANGUAGE_INDICATOR_ENGLISH    = 1;
  public final static int  LANGUAGE_INDICATOR_FRENCH     = 2;
  public final static int  LANGUAGE_INDICATOR_SPANISH    = 3;
  public final static int  LANGUAGE_INDICATOR_JAPANESE   = 4;
  public final static int  LANGUAGE_INDICATOR_KOREAN     = 5;
  public final static int  LANGUAGE_INDICATOR_CHINESE    = 6;
  public final static int  LANGUAGE_INDICATOR_HEBREW     = 7;


  /**
   * Sets the root logger to TRACE so every debug line of the decoder prints, then decodes a fixed
   * hex PDU and logs the result.
   */
  public static void main(String[] args) throws DecodeException {
    Configurator.setRootLevel(Level.TRACE);
    String s = "0000021005020702a5c52a90d0c0089300031e0a4801844ca028001c50202207abced3e8306e8f93bddf6011ef4f4590e124b5ff7f9d93e07115fa0f71b8eba3fe5ebd0780e3a17d9ec9742b10c3b41c9105d1e764f59e1fa1944471741e277fb8d4a3b69efd0109d769767e59fc2817d4f69f3d0584d86514b6cf2f8dd86c16565f99c840ecf41f03afc8c0ecf4be4901d5d064953e7b47d6e0280306240212054511";
    MessageInfo3gpp2 info3gpp2 = decode(HexFormat.of().parseHex(s));

    logger.debug("MessageInfo3gpp2: {}", info3gpp2.toString());
  }
}
