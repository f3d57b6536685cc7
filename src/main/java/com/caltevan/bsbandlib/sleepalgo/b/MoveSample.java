/*
 * Holds one wrist-band sample: a millisecond timestamp, a movement amount and a posture. create
 * turns the raw posture byte into an AttitudeType by ordinal and returns null for bytes it cannot
 * map. SleepStateTracker later overwrites moveScale with a three-sample average.
 */
package com.caltevan.bsbandlib.sleepalgo.b;

/**
 *
 *  运动数据结构
 *  @param moveScale 活动量数据
 */
public class MoveSample {
    protected long timestamp;//8个字节，采样时间戳:是距离1970年1月1日0时0分0秒的毫秒数
    protected float moveScale;//4个字节 活动量数据
    protected AttitudeType attitude;//姿态判断

    /**
     * 姿态判断
     */
    enum AttitudeType {
        /**
         * Constants are looked up by ordinal from the band's posture byte, so their order must
         * stay as it is.
         */
        NO_ATTI,
        ATTI_01,
        ATTI_02,
        ATTI_03,
        ATTI_04,
        ATTI_05,
        ATTI_06,
        ATTI_07,
        ATTI_08,
        ATTI_09,
        ATTI_CHAR,
    }

    /**
     * 构造函数
     *
     * @param timestamp 采样时间
     * @param moveScale 运动幅度
     * @param attitude 姿态
     */
    private MoveSample(long timestamp, int moveScale, AttitudeType attitude) {
        this.timestamp = timestamp;
        this.moveScale = moveScale;
        this.attitude = attitude;
    }

    public static MoveSample create(long timestamp, int moveScale, byte attitude) {
        // Only bytes 0 to 10 pass, one per constant. Byte 3 gives ATTI_03, while 11 or -1 gives
        // null and the caller drops the record.
        if(attitude < 0 || attitude >= AttitudeType.values().length) {
            return null;
        }
        return new MoveSample(timestamp, moveScale, AttitudeType.values()[attitude & 0x0F]);
    }

    //时间
    long getTimestamp() {
        return timestamp;
    }

    /**
     * 运动幅度
     *
     * @return 数据
     */
    float getMoveScale() {
        return moveScale;
    }

    /**
     * 体位
     *
     * @return 姿态
     */
    AttitudeType getAttitude() {
        return attitude;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[dateTimeIn]:" + timestamp);
        buffer.append("\t[moveScale]:" + moveScale);
        buffer.append("\t[attitudeV]:" + attitude.name());
        return buffer.toString();
    }
}
