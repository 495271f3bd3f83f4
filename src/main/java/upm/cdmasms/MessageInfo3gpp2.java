package upm.cdmasms;

import java.time.LocalDateTime;
import java.util.HexFormat;

/**
 * A plain holder that checks nothing, so any value range comes from the caller.
 */
public class MessageInfo3gpp2
{
	/// the number of parts of the message
	private int conc_sms;
	
	/// indicates the parsed header was a WAP header
	private boolean wap = false;
	/// the reference number for concatenated message
	private int conc_refnr;
	/// the sequence number for concatenated message
	private int conc_seqnr;
	/// the message number for concatenated message
	private int conc_msgnr;
	
	/// the length of the payload
	private int len;
	/// the flag
	private int flag;
	/// indicates the concatenated message is a 16 bit one
	private boolean conc_sms_16bit = false;
	
	/// the SC timestamp
	private LocalDateTime scTs;
	
	/// the User Data Payload of the message
	private byte[] userDataPayload;
	
	private String charset;
	/// the teleservice id
	private int teleservice;
	/// the header indicator indicates whether the user data has headers
	private int headerInd;
	/// the source phone number
	private byte[] oad;
	/// the actual message
	private byte[] message;
	
	/**
	 * Ints start at zero, flags at false and references at null until a setter is called.
	 */
	public MessageInfo3gpp2() {
	}
	
	public int getConc_sms() {
		return conc_sms;
	}
	public void setConc_sms(int conc_sms) {
		this.conc_sms = conc_sms;
	}
	
	public boolean isWap() {
		return wap;
	}
	public void setWap(boolean wap) {
		this.wap = wap;
	}
	
	public int getConc_refnr() {
		return conc_refnr;
	}
	public void setConc_refnr(int conc_refnr) {
		this.conc_refnr = conc_refnr;
	}
	
	public int getConc_seqnr() {
		return conc_seqnr;
	}
	public void setConc_seqnr(int conc_seqnr) {
		this.conc_seqnr = conc_seqnr;
	}
	
	public int getConc_msgnr() {
		return conc_msgnr;
	}
	public void setConc_msgnr(int conc_msgnr) {
		this.conc_msgnr = conc_msgnr;
	}
	
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public boolean isConc_sms_16bit() {
		return conc_sms_16bit;
	}
	public void setConc_sms_16bit(boolean conc_sms_16bit) {
		this.conc_sms_16bit = conc_sms_16bit;
	}

	public int getTeleservice() {
		return teleservice;
	}
	public void setTeleservice(int teleservice) {
		this.teleservice = teleservice;
	}
	
	/**
	 * The stored array itself is returned, so writing to it changes this object.
	 */
	public byte[] getMessage() {
		return message;
	}
	/**
	 * The array is kept by reference, so later changes by the caller show up in this object.
	 */
	public void setMessage(byte[] message) {
		this.message = message;
	}
	
	public byte[] getOad() {
		return oad;
	}
	public void setOad(byte[] oad) {
		this.oad = oad;
	}
	
	public int getHeaderInd() {
		return headerInd;
	}
	public void setHeaderInd(int header_ind) {
		this.headerInd = header_ind;
	}
	
	public LocalDateTime getScTs() {
		return scTs;
	}
	public void setScTs(LocalDateTime scTs) {
		this.scTs = scTs;
	}
	
	public byte[] getUserDataPayload() {
		return userDataPayload;
	}
	public void setUserDataPayload(byte[] userData) {
		this.userDataPayload = userData;
	}
	
	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	@Override
	public String toString() {
		// Byte arrays are shown as lowercase hex, so a message of bytes 0x4F 0x4B prints as
		// "4f4b". A null array prints as an empty string, the same as an empty array.
		String o = oad != null ? HexFormat.of().formatHex(oad) : "";
		String m = message != null ? HexFormat.of().formatHex(message) : "";
		String d = userDataPayload != null ? HexFormat.of().formatHex(userDataPayload) : "";
		
		// Unlike the byte arrays, an unset charset or scTs prints as "null".
		return "MessageInfo3gpp2 [conc_sms=" + conc_sms + ", wap=" + wap + ", conc_refnr=" + conc_refnr + ", conc_seqnr="
				+ conc_seqnr + ", conc_msgnr=" + conc_msgnr + ", len=" + len + ", flag=" + flag + ", conc_sms_16bit="
				+ conc_sms_16bit + ", scTs=" + scTs + ", userData=" + d + ", charset=" + charset + ", teleservice="
				+ teleservice + ", headerInd=" + headerInd + ", oad=" + o + ", message=" + m + "]";
	}
	
}
