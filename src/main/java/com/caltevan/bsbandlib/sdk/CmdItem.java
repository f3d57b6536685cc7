/*
 * Builds and parses command frames. Each frame holds an eight-byte header (command, sub command,
 * param1, param2, flags, param3, then a two-byte big-endian payload length), followed by the
 * payload and one trailing checksum byte. buildFrame writes the fields and payloadList into frame.
 * parseFrame and parseFrameAlt do the reverse: they fill the fields and, through setRawData, both
 * payload and payloadList. checkResponse then checks a parsed item against an expected command.
 * appendChecksum is a separate static helper that uses an additive checksum instead of the XOR one
 * used in frames.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.common.LogUtil;

import java.util.ArrayList;

/**
 * Cmd Item description.
 */
class CmdItem {

	private byte cmd;
	private byte subCmd;// sub command

	private byte param1;// param to send
	private byte param2;// param to send

	private byte flags;// param to send

	private byte param3;// param to send

	private byte lenHigh;// payload length, high byte
	private byte lenLow;// payload length, low byte

	private ArrayList<Byte> payloadList = new ArrayList<>();

	private byte checksum;// check sum

	private byte[] frame;// Complete command frame

	private byte[] payload;// raw payload bytes; setRawData also copies them into payloadList

	CmdItem(){
	}

	/**
	 * The frame is 8 header bytes, then the payload, then a checksum byte. A 3-byte payload gives
	 * a 12-byte frame with the checksum at index 11, and an empty payload gives 9 bytes.
	 */
	void buildFrame(byte offset){
		int size;
		if(payloadList == null){
			payloadList = new ArrayList<>();
		}
		if(payloadList.size() > 0){
			size = 8 + payloadList.size() + 1;
		} else {
			size = 8 + 1;
		}

		frame = new byte[size];

		frame[0] = cmd;
		frame[1] = subCmd;

		frame[2] = param1;
		frame[3] = param2;

		// offset is ORed in only for the frame; the stored flags field keeps its own value.
		frame[4] = (byte)(flags | (offset));

		frame[5] = param3;

		int payloadLen = payloadList.size();
		// Only the low 16 bits of the size reach the header: a size of 300 gives lenHigh 0x01 and
		// lenLow 0x2C.
		lenLow = (byte)(payloadLen & 0xFF);
		lenHigh = (byte) ((payloadLen >> 8) & 0xFF);

		frame[6] = lenHigh;
		frame[7] = lenLow;

		if(payloadLen > 0){
			for(int i = 8; i < (payloadLen + 8); i++){
				frame[i] = payloadList.get(i - 8);
			}
		}

		// The checksum covers frame[0] to frame[5] only, so length and payload bytes never change
		// it, but the offset ORed into frame[4] does.
		computeChecksum(frame);
		frame[payloadLen + 7 + 1] = checksum;
	}

	// XOR of the first six header bytes
	private void computeChecksum(byte[] frame){
		checksum = frame[0];
		for(int i = 1; i < 6; i++){
			checksum = (byte)(checksum ^ frame[i]);
		}
	}

	byte getCmd() {
		return cmd;
	}

	void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	byte getSubCmd() {
		return subCmd;
	}

	void setSubCmd(byte subCmd) {
		this.subCmd = subCmd;
	}

	byte getParam1() {
		return param1;
	}

	void setParam1(byte param1) {
		this.param1 = param1;
	}

	byte getParam2() {
		return param2;
	}

	void setParam2(byte param2) {
		this.param2 = param2;
	}

	byte getFlags() {
		return flags;
	}

	void setFlags(byte flags) {
		this.flags = flags;
	}

	byte getParam3() {
		return param3;
	}

	void setParam3(byte param3) {
		this.param3 = param3;
	}

	byte getLenHigh() {
		return lenHigh;
	}

	void setLenHigh(byte lenHigh) {
		this.lenHigh = lenHigh;
	}

	byte getLenLow() {
		return lenLow;
	}

	void setLenLow(byte lenLow) {
		this.lenLow = lenLow;
	}

	ArrayList<Byte> getPayloadList() {
		return payloadList;
	}

	void setPayloadList(ArrayList<Byte> payloadList) {
		this.payloadList = payloadList;
	}

	byte getChecksum() {
		return checksum;
	}

	void setChecksum(byte checksum) {
		this.checksum = checksum;
	}

	byte[] getFrame() {
		return frame;
	}

	byte[] getRawData() {
		return payload;
	}

	/**
	 * A null argument returns early and leaves payloadList as it was. Otherwise the list's
	 * contents are replaced with the array's bytes.
	 */
	void setRawData(byte[] data) {
		payload = data;

		if (null == payload) {
			return;
		}

		if (null == payloadList) {
			payloadList = new ArrayList<>();
		} else {
			payloadList.clear();
		}

		int length = payload.length;
		for (int n = 0; n < length; n++) {
			payloadList.add(payload[n]);
		}
	}

	/**
	 * Appends the sum of all bytes modulo 256. For [0x10, 0xF5] the sum 0x105 gives 0x05. An empty
	 * list throws on get(0).
	 */
	static void appendChecksum(ArrayList<Byte> data) {
		int checksum;
		checksum = data.get(0) & 0xff;

		int length = data.size();
		for (int i = 1; i < length; i++) {
			checksum += ((data.get(i)&0xff));
		}
		checksum = checksum & 0xff;

		data.add((byte) checksum);
	}

	boolean isOkFrame(){// shortcut
		return checkResponse((byte) 0x01);
	}

	/**
	 * Passes only when cmd matches, flags and param3 are both zero, and payloadList holds exactly
	 * the number of bytes declared in lenHigh and lenLow.
	 */
	boolean checkResponse(byte expectCmd){
		// check cmd: same or not
        // check flags and param3: both should be 0x00
        // check param: payload length
		int dataLength = lenHigh << 8 & 0xff00 | lenLow & 0xff;// length of payload
		boolean cmdOK = (cmd & 0xff) == (expectCmd&0xff) && (flags&0xff) == 0 && (param3&0xff) == 0;

        LogUtil.log("CmdItem", "checkRes---> " +
                LogUtil.formatBytes(new byte[]{cmd, lenHigh, lenLow}, "TEST") + " len=" +
                dataLength + " info.size=" + payloadList.size());

        // After parsing a frame whose length did not match, payloadList is left empty, so any
        // nonzero declared length fails here.
        boolean lengthOK = (payloadList != null) && (payloadList.size() == dataLength);
		return cmdOK && lengthOK;
	}

	/**
	 * Returns null for frames shorter than the 9-byte minimum. The trailing checksum is stored but
	 * not verified.
	 */
	static CmdItem parseFrame(byte[] frame) {
		if(frame == null || frame.length<9){
			return null;
		}
		CmdItem item = new CmdItem();
		item.setCmd(frame[0]);
		item.setSubCmd(frame[1]);

		item.setParam1(frame[2]);
		item.setParam2(frame[3]);

		item.setFlags(frame[4]);
		item.setParam3(frame[5]);

		item.setLenHigh(frame[6]);
		item.setLenLow(frame[7]);

		// Bytes 0x01 and 0x02 give 258; the masks stop sign extension, so 0xFF in frame[7] counts
		// as 255.
		int payloadLength = frame[6] << 8 & 0xff00 | frame[7] & 0xff;

		// The payload is kept only when the declared length exactly matches the bytes between
		// header and checksum.
		if(payloadLength > 0 && payloadLength == (frame.length - 9)){
			byte[] payload = new byte[payloadLength];
			System.arraycopy(frame, 8, payload, 0, payloadLength);
			item.setRawData(payload);
		} else{
			item.setRawData(null);
		}
        item.setChecksum(frame[frame.length - 1]);
        return item;
    }

	/**
	 * Follows the same steps and checks as parseFrame.
	 */
	static CmdItem parseFrameAlt(byte[] frame){
		if(frame == null || frame.length<9){
			return null;
		}
		CmdItem item = new CmdItem();
		item.setCmd(frame[0]);
		item.setSubCmd(frame[1]);

		item.setParam1(frame[2]);
		item.setParam2(frame[3]);

		item.setFlags(frame[4]);
		item.setParam3(frame[5]);

		item.setLenHigh(frame[6]);
		item.setLenLow(frame[7]);

		int payloadLength = frame[6] << 8 & 0xff00 | frame[7] & 0xff;

		if(payloadLength > 0 && payloadLength == (frame.length - 9)){
			byte[] payload = new byte[payloadLength];
			System.arraycopy(frame, 8, payload, 0, payloadLength);
			item.setRawData(payload);
		} else{
			item.setRawData((byte[])null);
		}
		item.setChecksum(frame[frame.length - 1]);
		return item;
	}
}
