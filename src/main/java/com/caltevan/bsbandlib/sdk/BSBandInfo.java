/*
 * Mirrors one 13-byte device-info record holding a single alarm, the sit reminder settings and a
 * battery level. toPacket builds the set-command frame from the fields, and parsePacket fills the
 * fields from a read reply; the getters and setters work on those fields. No checksum is produced
 * here, so the sender appends it. Only the alarm hour and minute use BCD; the sit hours, interval
 * and battery are plain bytes.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.utils.AttrUtil;

import java.util.ArrayList;

/**
 * 设备信息包（旧协议）：单个闹钟、久坐提醒和电量
 * 包格式：AA TYPE 0D 闹钟时(BCD) 闹钟分(BCD) 开关<<7|重复 久坐开始时 久坐结束时 久坐间隔(分) 开关<<7|重复 电量 保留×5
 * 设置为 TYPE=0x06，读取回复为 TYPE=0x88，校验和由发送方附加
 */
class BSBandInfo {

    /**
     * Counts the data part only, without the three header bytes or the trailing checksum, so a
     * full reply is 3 + 13 + 1 = 17 bytes.
     */
    private static final int DATA_LENGTH = 13;

    private int alarmHour = 0;
    private int alarmMinute = 0;
    private boolean alarmOpen = false;
    /**
     * Seven weekday flags, packed by AttrUtil into the low seven bits of one byte; the setter
     * turns null into seven false flags.
     */
    private boolean[] alarmRepeat = new boolean[7];

    private int sitStartHour = 0;
    private int sitEndHour = 0;
    private int sitInterval = 0;
    private boolean sitOpen = false;
    private boolean[] sitRepeat = new boolean[7];

    private int battery = 0;

    BSBandInfo() {
    }

    ArrayList<Byte> toPacket() {
        ArrayList<Byte> packet = new ArrayList<Byte>();
        // 头
        packet.add((byte) 0xaa);
        // TYPE
        packet.add((byte) 0x06);
        // 长度
        packet.add((byte) DATA_LENGTH);
        // In BCD, hour 7 and minute 30 go out as 0x07 and 0x30.
        packet.add(AttrUtil.Int2BCD(alarmHour));
        packet.add(AttrUtil.Int2BCD(alarmMinute));
        // Bit 7 carries the on/off flag and bits 0-6 the repeat days. The 0x7F mask stops a repeat
        // value from overwriting the flag bit, so on with repeat bits 0x1F gives 0x9F.
        packet.add((byte) ((alarmOpen ? 0x80 : 0x00) | (AttrUtil.getRepeatBool2Byte(alarmRepeat) & 0x7F)));
        // The 0xff mask keeps only the low byte, so a value above 255 wraps; for example, 300
        // becomes 44.
        packet.add((byte) (sitStartHour & 0xff));
        packet.add((byte) (sitEndHour & 0xff));
        packet.add((byte) (sitInterval & 0xff));
        packet.add((byte) ((sitOpen ? 0x80 : 0x00) | (AttrUtil.getRepeatBool2Byte(sitRepeat) & 0x7F)));
        packet.add((byte) (battery & 0xff));
        // Five reserved zero bytes complete the data part: 3 alarm bytes + 4 sit bytes + 1 battery
        // byte + 5 = 13.
        for (int i = 0; i < 5; i++) {
            packet.add((byte) 0);
        }
        return packet;
    }

    /**
     * 解析读取回复：AA 88 0D 数据×13 校验和
     */
    boolean parsePacket(ArrayList<Byte> packet) {
        // Accepts only a 17-byte frame; the header, type, length and checksum bytes are not
        // inspected here.
        if (packet == null || packet.size() != 3 + DATA_LENGTH + 1) {
            return false;
        }
        // Data starts at index 3, after the AA, type and length bytes. Index 10 is the battery,
        // and indexes 11-15 (reserved) and 16 (checksum) are not read.
        alarmHour = AttrUtil.BCD2Int(packet.get(3));
        alarmMinute = AttrUtil.BCD2Int(packet.get(4));
        // The flag byte splits as in toPacket, so 0x9F reads as open with repeat bits 0x1F.
        alarmOpen = (packet.get(5) & 0x80) != 0;
        alarmRepeat = AttrUtil.getRepeatByte2Bool((byte) (packet.get(5) & 0x7F));
        // The & 0xff mask reads a signed byte as 0-255, so 0xC8 becomes 200 rather than -56.
        sitStartHour = packet.get(6) & 0xff;
        sitEndHour = packet.get(7) & 0xff;
        sitInterval = packet.get(8) & 0xff;
        sitOpen = (packet.get(9) & 0x80) != 0;
        sitRepeat = AttrUtil.getRepeatByte2Bool((byte) (packet.get(9) & 0x7F));
        battery = packet.get(10) & 0xff;
        return true;
    }

    int getBattery() {
        return battery;
    }

    int getAlarmHour() {
        return alarmHour;
    }

    void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    int getAlarmMinute() {
        return alarmMinute;
    }

    void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    boolean isAlarmOpen() {
        return alarmOpen;
    }

    void setAlarmOpen(boolean alarmOpen) {
        this.alarmOpen = alarmOpen;
    }

    boolean[] getAlarmRepeat() {
        return alarmRepeat;
    }

    void setAlarmRepeat(boolean[] alarmRepeat) {
        // A null argument is replaced by seven false days, so toPacket gets an array rather than
        // null from this setter; the same holds for setSitRepeat.
        this.alarmRepeat = alarmRepeat == null ? new boolean[7] : alarmRepeat;
    }

    int getSitStartHour() {
        return sitStartHour;
    }

    void setSitStartHour(int sitStartHour) {
        this.sitStartHour = sitStartHour;
    }

    int getSitEndHour() {
        return sitEndHour;
    }

    void setSitEndHour(int sitEndHour) {
        this.sitEndHour = sitEndHour;
    }

    boolean isSitOpen() {
        return sitOpen;
    }

    void setSitOpen(boolean sitOpen) {
        this.sitOpen = sitOpen;
    }

    boolean[] getSitRepeat() {
        return sitRepeat;
    }

    void setSitRepeat(boolean[] sitRepeat) {
        this.sitRepeat = sitRepeat == null ? new boolean[7] : sitRepeat;
    }

    int getSitInterval() {
        return sitInterval;
    }

    void setSitInterval(int sitInterval) {
        this.sitInterval = sitInterval;
    }
}
