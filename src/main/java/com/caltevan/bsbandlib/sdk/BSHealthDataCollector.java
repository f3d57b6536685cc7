/*
 * Sorts a list of parsed health records into three typed lists (heart rate, blood oxygen and blood
 * pressure) once, at construction. Each record's timestamp is copied and its quantity bytes are
 * widened to unsigned ints in a new typed object. Null entries and records of the other type are
 * dropped. The getters return these lists, and toString prints each list or marks it null or
 * empty.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.List;

public class BSHealthDataCollector {
	private List<BSHeartRateData> heartRateDatas = null;
	private List<BSBloodOxygenData> bloodOxygenDatas = null;
	private List<BSBloodPressureData> bloodPressureDatas = null;
	
	private List<BSHealthData> sourceDatas = null;
	/**
	 * Classification runs only here, so later changes to the source list do not reach the typed
	 * lists.
	 */
	BSHealthDataCollector(List<BSHealthData> sourceDatas){
		this.sourceDatas = sourceDatas;
		classifyDatas();
	}
	
	private void classifyDatas(){
		// With no source list, all three typed lists stay null, and the getters return null rather
		// than empty lists.
		if (null == sourceDatas) {
			return;
		}

		heartRateDatas = new ArrayList<BSHeartRateData>();
		bloodOxygenDatas = new ArrayList<BSBloodOxygenData>();
		bloodPressureDatas = new ArrayList<BSBloodPressureData>();
		for (BSHealthData healthData : sourceDatas) {
			if (null == healthData) {
				continue;
			}
			switch (healthData.getType()) {
				case HEALTH_TYPE_HEART_RATE:{
					// Masking with 0xFF reads the byte as unsigned, so a stored -106 becomes a
					// rate of 150 instead of a negative number.
					heartRateDatas.add((new BSHeartRateData())
										.setTimestamp(healthData.getTimestamp())
										.setHeartRate(healthData.getQuantity1() & 0x0FF));
					break;
				}
				case HEALTH_TYPE_BLOOD_OXYGEN:{
					bloodOxygenDatas.add((new BSBloodOxygenData())
										.setTimestamp(healthData.getTimestamp())
										.setBloodOxygen(healthData.getQuantity1() & 0x0FF));
					break;
				}
				case HEALTH_TYPE_BLOOD_PRESSURE:{
					// Systolic comes from quantity1 and diastolic from quantity3; quantity2 is not
					// read for any type.
					bloodPressureDatas.add((new BSBloodPressureData())
										.setTimestamp(healthData.getTimestamp())
										.setSystolicPressure(healthData.getQuantity1() & 0x0FF)
										.setDiastolicPressure(healthData.getQuantity3() & 0x0FF));
					break;
				}
				// Records of the other type carry no known measurement and go into no list.
				default:
					break;
			}
		}
	}
	
	public List<BSHeartRateData> getHeartRateDatas(){
		return this.heartRateDatas;
	}
	
	public List<BSBloodOxygenData> getBloodOxygenDatas(){
		return this.bloodOxygenDatas;
	}
	
	public List<BSBloodPressureData> getBloodPressureDatas(){
		return this.bloodPressureDatas;
	}
	
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer("[" + getClass().getSimpleName() + "]:");
        // 心率数据
        strBuf.append("[heartRateDatas]:");
        // Each section prints null for an unset list, empty for a list with no items, or one
        // CRLF-terminated line per item.
        if (null == heartRateDatas) {
            strBuf.append("null\r\n");
        } else {
            if (heartRateDatas.isEmpty()) {
                strBuf.append("empty\r\n");
            } else {
                for (BSHeartRateData item : heartRateDatas) {
                    strBuf.append(item.toString() + "\r\n");
                }
            }
        }

        // 血氧数据
        strBuf.append("[bloodOxygenDatas]:");
        if (null == bloodOxygenDatas) {
            strBuf.append("null\r\n");
        } else {
            if (bloodOxygenDatas.isEmpty()) {
                strBuf.append("empty\r\n");
            } else {
                for (BSBloodOxygenData item : bloodOxygenDatas) {
                    strBuf.append(item.toString() + "\r\n");
                }
            }
        }

        // 血压数据
        strBuf.append("[bloodPressureDatas]:");
        if (null == bloodPressureDatas) {
            strBuf.append("null\r\n");
        } else {
            if (bloodPressureDatas.isEmpty()) {
                strBuf.append("empty\r\n");
            } else {
                for (BSBloodPressureData item : bloodPressureDatas) {
                    strBuf.append(item.toString() + "\r\n");
                }
            }
        }

        return strBuf.toString();
    }
}
