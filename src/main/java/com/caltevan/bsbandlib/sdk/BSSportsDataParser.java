/*
 * Turns a raw byte buffer of step records from the band into a list of BSSportsData. parseData
 * checks the inherited buffer against the inherited expected length, cuts it into fixed-size
 * packets and passes each one to parseSportsData. That method decodes the packet's big-endian
 * fields into one record. The parser keeps the resulting list and clears it at the start of each
 * parse that passes the length checks, so getData reflects the latest accepted buffer.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.common.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @Function:计步数据解析类
 
 */
public final class BSSportsDataParser extends BSNewProtocolDataParser {

    /**
     * 单个数据包的长度
     */
    protected static final int PACKET_SIZE = 16;

    // 数据
    private List<BSSportsData> data = new ArrayList<BSSportsData>();

    BSSportsDataParser(EnumCmdStatus state) {
        super(state, 1);
    }

    @Override
    public byte[] getOrigData() {
        return origData;
    }

    public List<BSSportsData> getData() {
        return data;
    }

    @Override
    protected int getOrigDataLength() {
        // A missing buffer counts as zero bytes, so parseData treats null and empty the same way.
        if(origData == null) return 0;
        return origData.length;
    }

    @Override
    protected boolean parseData(int packetSize) {
        int dataLen = getOrigDataLength();
        // Nothing received and nothing expected is a valid empty result; this returns before the
        // clear, so any earlier list is left as it was.
        if(dataLen == 0 && expectedLength == 0) return true;
        if(expectedLength > dataLen) return false;
        // Trailing partial packets are rejected outright: with 16-byte packets a 40-byte buffer
        // fails here, while 48 bytes gives three records.
        if(dataLen % packetSize != 0) return false;

       // Cleared only after the checks pass, so a rejected buffer keeps the previous results.
       if(!data.isEmpty()) data.clear();
        try {
            int count = dataLen / packetSize;
            for(int i=0; i<count; i++) {
                byte packet[] = new byte[packetSize];
                System.arraycopy(origData, i*packetSize, packet, 0, packetSize);
                BSSportsData sportsData = parseSportsData(packet, packetSize);
                data.add(sportsData);
            }

            for (BSSportsData sportsData : data) {
                LogUtil.d(tag,"--->"+sportsData.toString());
            }
            return true;
        } catch (Exception ex) {
            // Any decoding error makes the whole parse report failure, and records added before
            // the error stay in the list.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 【硬件】单个数据包如下：
     * 【索引】 【名称】              【字节数】  【描述】
     * 0.       timePoint            4     从1970年1月1日 0时0分0秒开始到某个时刻的秒数
     * 4.       duration             2     记录时长 单位：秒
     * 6.       timeType             2     计步类型
     * 8.       quantity             4     步数or圈数
     * 12.      kCalorie             2     大卡 单位：0.1（返回值/10）
     * 14.      distance_m           2     米  单位：1（返回值/1）
     */
    private static BSSportsData parseSportsData(byte[] packet, int packetSize) {
        LogUtil.d(tag,"parseData--->"+LogUtil.formatBytes(packet, "[origPkg]"));
        if(packet == null || packet.length != packetSize) return null;
        // Fields are big-endian: each byte is shifted into place and masked so its sign bit does
        // not spread. For example, bytes 00 00 01 2C give 300 seconds, stored as 300000 ms.
        BSSportsData sportsData = new BSSportsData();

        // 用4个字节构成记录时间(秒转毫秒)
        sportsData.setTimestamp(
                ((packet[0] << 24) & 0xFF000000 | (packet[1] << 16 & 0x00FF0000)
                        |(packet[2] << 8 & 0x0000FF00) | (packet[3] & 0x000000FF)) * 1000L
        );

        // 用2个字节构成记录时长(秒转毫秒)
        sportsData.setDuration(
                      ((packet[4] << 8 & 0x0000FF00) | (packet[5] & 0x000000FF)) * 1000
                        );
        // 用2个字节构成计步类型,range [0,xxx]
        int timeType = (packet[6] << 8 & 0x0000FF00) | (packet[7] & 0x000000FF);
        // The two-byte value is already 0..65535, so indexes 0, 1 and 2 map to OTHER, WALK and
        // RUN. Anything from 3 upward falls back to index 0 on the next line.
        timeType = Math.max(0 , timeType);
        timeType = timeType < BSSportsData.BSSportsType.values().length ?
                timeType : 0;                       // 越界处理
        switch (BSSportsData.BSSportsType.values()[timeType]) {
            case SPORTS_TYPE_WALK: sportsData.setType(BSSportsData.BSSportsType.SPORTS_TYPE_WALK); break;
            case SPORTS_TYPE_RUN: sportsData.setType(BSSportsData.BSSportsType.SPORTS_TYPE_RUN); break;
            default: sportsData.setType(BSSportsData.BSSportsType.SPORTS_TYPE_OTHER);
        }

        // 用4个字节构成步数
        sportsData.setQuantity(       (packet[8] << 24 & 0xFF000000) | (packet[9] << 16 & 0x00FF0000)
                |(packet[10] << 8 & 0x0000FF00) | (packet[11] & 0x000000FF));

        // 用2个字节构成大卡*10  单位：0.1（返回值/10）
        int tempCal =       (packet[12] << 8 & 0x0000FF00) | (packet[13] & 0x000000FF);
        // The float product carries rounding noise, so it is rounded half-up to three decimals; a
        // raw value of 123 becomes 12.3 kCal.
        sportsData.setkCalorie(
                new BigDecimal(tempCal * 0.1f).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()
                    );

        // 用2个字节构成米  单位：1（返回值/1）
        int tempDis =       (packet[14] << 8 & 0x0000FF00) | (packet[15] & 0x000000FF);
        // Distance is taken as whole meters with no scaling, so it is at most 65535.
        sportsData.setDistance_m(tempDis);

        return sportsData;
    }
}
