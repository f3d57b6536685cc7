/*
 * Base for parsers of the new protocol's accumulated data transfers. A subclass is created with a
 * command status and one of the three data-type codes. Incoming chunks are appended with
 * addOrigData, and the expected and received lengths are kept through the setters. The subclass's
 * parseData then decodes the whole buffer.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.common.LogUtil;

import java.util.Arrays;

public abstract class BSNewProtocolDataParser {
	public static final int NEW_PROTOCOL_DATA_TYPE_SPORTS = 1;
	public static final int NEW_PROTOCOL_DATA_TYPE_SLEEP = 2;
	public static final int NEW_PROTOCOL_DATA_TYPE_HEALTH = 3;
	
	/**
	 * Static, so every parser shares one tag, the class name of the most recently constructed
	 * parser.
	 */
	protected static String tag;	/* 日志标签 */
	
	
	protected EnumCmdStatus cmdStatus = null;	/* 本次请求的结果状态 */
	protected int expectedLength = 0; /* 本次数据的期望长度 */
	protected int receivedLength = 0; /* 累计接收到的数据长度 */
	protected byte[] origData;	/* 本次累算接收到的原始数据 */
	private int dataType = 0;					/* 解析数据的类型 */
	
	protected BSNewProtocolDataParser(EnumCmdStatus cmdStatus, int dataType){
		BSNewProtocolDataParser.tag = this.getClass().getSimpleName();
		
		this.cmdStatus = cmdStatus;
		this.dataType = dataType;
	}

	EnumCmdStatus getCmdStatus(){
		return cmdStatus;
	}
	
	BSNewProtocolDataParser setCmdStatus(EnumCmdStatus cmdStatus){
		this.cmdStatus = cmdStatus;
		return this;
	}
	
	int getExpectedLength(){
		return expectedLength;
	}
	
	BSNewProtocolDataParser setExpectedLength(int expectedLength){
		this.expectedLength = expectedLength;
		return this;
	}
	
	int getReceivedLength(){
		return receivedLength;
	}
	
	BSNewProtocolDataParser setReceivedLength(int receivedLength){
		this.receivedLength = receivedLength;
		return this;
	}
	
	
	protected void addOrigData(byte[] data){
		LogUtil.d(tag, "addOrigData--->" + LogUtil.formatBytes(data, "[data]"));
		
		// Null or empty chunks leave origData as it was.
		if ((null == data) || (data.length == 0)) {
			return;
		}
		int dataLength = data.length;
		
		// The first chunk is copied; each later chunk grows the buffer by concatenation, so chunks
		// of 5 and 3 bytes yield one 8-byte buffer in arrival order.
		if (null == origData) {
			origData = Arrays.copyOf(data, dataLength);
		} else {
			byte[] newBuf = new byte[origData.length + dataLength];
			System.arraycopy(origData, 0, newBuf, 0, origData.length);
			System.arraycopy(data, 0, newBuf, origData.length, dataLength);
			origData = newBuf;
		}
	}
	
	protected int getDataType(){
		return new Integer(dataType);
	}
	
	protected abstract byte[] getOrigData();
	
	protected abstract int getOrigDataLength();
	
	
	protected abstract boolean parseData(int recordSize);
}
