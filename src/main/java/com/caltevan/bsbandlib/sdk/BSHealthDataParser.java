/*
 * Turns the accumulated bytes of a health data transfer into a list of records. parseData checks
 * the buffer against the expected length and the record size, then cuts it into fixed-size slices.
 * Each slice goes to parseRecord, which decodes a big-endian seconds timestamp, a type byte and
 * three quantity bytes. A successful pass replaces the list, which getData returns.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class BSHealthDataParser extends BSNewProtocolDataParser {
	protected static final int RECORD_LENGTH = 8;// 健康数据累算包每一条记录的长度为8个字节
	private List<BSHealthData> healthDataList = new ArrayList<BSHealthData>();
	
	
	BSHealthDataParser(EnumCmdStatus cmdStatus) {
		super(cmdStatus, NEW_PROTOCOL_DATA_TYPE_HEALTH);
	}
	
	
	@Override
	public byte[] getOrigData(){
		return this.origData;
	}
	
	public List<BSHealthData> getData(){
		return healthDataList;
	}
	
	
	@Override
	protected int getOrigDataLength(){
		if (null == this.origData) {
			return 0;
		} else {
			return this.origData.length;
		}
	}
	
	@Override
	protected boolean parseData(int minRecordLenght){
		int origDataLength = this.getOrigDataLength();
		// Nothing expected and nothing received counts as a valid empty transfer, and any previous
		// list is left untouched.
		if ((0 == origDataLength) && (0 == this.expectedLength)) {
			return true;
		}
		if (this.expectedLength > origDataLength) {// 包的完整性已被破坏
			return false;
		}
		// With a record size of 8, 24 bytes give three records and 20 bytes are rejected.
		if ((origDataLength % minRecordLenght) != 0) {// 数据包不完整，部分数据丢失
			return false;
		}
		
		if (!healthDataList.isEmpty()) {
			healthDataList.clear();
		}
		
		// A record size below the eight bytes parseRecord reads causes an index exception, which
		// yields false with the list holding only the records decoded so far.
		try {
			int itemCount = origDataLength / minRecordLenght;
			for (int i=0; i<itemCount; i++) {
				byte[] itemBuf = new byte[minRecordLenght];
				System.arraycopy(this.origData, i * minRecordLenght, itemBuf, 0, minRecordLenght);
				BSHealthData oneItem = parseRecord(itemBuf, minRecordLenght);
				healthDataList.add(oneItem);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	private static BSHealthData parseRecord(byte[] data, int length){
		LogUtil.d(tag, "parseData--->" + LogUtil.formatBytes(data, "[origPkg]"));
		if ((null == data) || (data.length != length)) {
			return null;
		}
		BSHealthData pkg = new BSHealthData();
		// 时间戳4个字节
		int index = 0;
		// Bytes 0 to 3 are big-endian seconds scaled to milliseconds: 00 00 01 00 gives 256
		// seconds, stored as 256000.
		pkg.setTimestamp(((data[index] << 24) & 0xFF000000 | (data[index + 1] << 16) & 0x00FF0000
				| (data[index + 2] << 8) & 0x0000FF00 | data[index + 3] & 0x000000FF) * 1000L);
		
		index += 4;
		
		// Byte 4 is read as unsigned and chooses the enum by position, so 2 gives blood oxygen,
		// while 4 or more falls back to position 0, the other type.
		int typeTmp = 0x0FF & data[index++];
		typeTmp = Math.max(0, typeTmp);
		typeTmp = (typeTmp < BSHealthData.BSHealthType.values().length) ? typeTmp : 0; 
		BSHealthData.BSHealthType type = BSHealthData.BSHealthType.values()[typeTmp];
		switch (type) {
			case HEALTH_TYPE_HEART_RATE:{
				pkg.setType(BSHealthData.BSHealthType.HEALTH_TYPE_HEART_RATE);
				break;
			}
			case HEALTH_TYPE_BLOOD_OXYGEN:{
				pkg.setType(BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_OXYGEN);
				break;
			}
			case HEALTH_TYPE_BLOOD_PRESSURE:{
				pkg.setType(BSHealthData.BSHealthType.HEALTH_TYPE_BLOOD_PRESSURE);
				break;
			}
			default:{
				pkg.setType(BSHealthData.BSHealthType.HEALTH_TYPE_OTHER);
				break;
			}
		}
		
		// Bytes 5, 6 and 7 fill quantity1, quantity3 and quantity2 in that order.
		pkg.setQuantity1(data[index++]);
		pkg.setQuantity3(data[index++]);
		pkg.setQuantity2(data[index++]);
		
		return pkg;
	}
}
