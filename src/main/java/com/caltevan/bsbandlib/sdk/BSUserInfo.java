/*
 * Holds a user's body profile (height, weight, age, sex, and walk and run step lengths) and
 * converts it to and from a byte list. toPacket writes a header, then the profile fields, then
 * fixed settings bytes into one cached list. parsePacket reads the profile back from fixed
 * positions and adopts the caller's list as that cache. copy builds an independent instance
 * through the getters.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;

/**
 * @Function:用户信息实体
 
 */
public class BSUserInfo {

    /**
     * Package-private; all six profile fields stay at 0 until set or parsed.
     */
    BSUserInfo() {}

    public BSUserInfo(int mHeight_cm, int mWeight_kg, int mAge,
                      int mSex, int mLengthWalkSingleStep_cm, int mLengthRunSingleStep_cm) {
        this.mHeight_cm = mHeight_cm;
        this.mWeight_kg = mWeight_kg;
        this.mAge = mAge;
        this.mSex = mSex;
        this.mLengthWalkSingleStep_cm = mLengthWalkSingleStep_cm;
        this.mLengthRunSingleStep_cm = mLengthRunSingleStep_cm;
    }

    /**
     * Shared by toPacket and parsePacket; toPacket returns this same object on every call, so a
     * list obtained earlier is cleared and rewritten by the next call.
     */
    private ArrayList<Byte>
            packet;

    private int mHeight_cm = 0;          // 身高cm
    private int mWeight_kg = 0;          // 体重kg
    private int mAge = 0;                // 年龄
    private int mSex = 0;                // 性别

    public static final int SEX_MALE = 0x01;
    public static final int SEX_FEMALE = 0x02;
    private int mLengthWalkSingleStep_cm = 0;    // （预留） 走一步长cm
    private int mLengthRunSingleStep_cm = 0;     // （预留） 跑一步长cm

    /**
     * Each profile value keeps only its low 8 bits, so a height of 300 cm is sent as 300 - 256 =
     * 44.
     */
    ArrayList<Byte> toPacket() {
        if(packet == null) {
            packet = new ArrayList<Byte>();
        } else {
            packet.clear();
        }
        // 头
        packet.add((byte) 0xaa);
        // TYPE
        packet.add((byte) 0x05);
        // 长度
        packet.add((byte) 14);
        // 身高
        packet.add((byte) (mHeight_cm & 0xff));
        // 体重
        packet.add((byte) (mWeight_kg & 0xff));
        // 年龄
        packet.add((byte) (mAge & 0xff));

        // Not masked, but the byte cast keeps the same low 8 bits, so SEX_FEMALE is sent as 0x02.
        packet.add((byte) mSex);

        packet.add((byte) (mLengthWalkSingleStep_cm & 0xff));

        packet.add((byte) (mLengthRunSingleStep_cm & 0xff));

        // From here on the bytes are constants that do not depend on this object's fields.
        packet.add((byte) 60);          // 最大心率
        packet.add((byte) 50);          // 最小心率
        packet.add((byte) 1);           // 计步灵敏度 0 不开启 1 高 2 中 3 低
        packet.add((byte) 23);
        packet.add((byte) 112);         // 安静心率值
        packet.add((byte) 255);         // 校准值
        packet.add((byte) 10);          // 血压测量时间间隔
        packet.add((byte) 0);           // 0 不显示时间  1 显示
        return packet;
    }

    /**
     * Rejects null or any list whose size is not exactly 18, leaving the fields unchanged; the
     * header bytes and positions after 8 are not checked. The & 0xff turns each signed byte into
     * 0..255, e.g. byte -56 becomes 200.
     */
    boolean parsePacket(ArrayList<Byte> packet) {

        if(packet == null || packet.size() != 18) return false;
        // After this, a later toPacket call clears and refills the caller's own list.
        this.packet = packet;

        // 身高
        mHeight_cm = packet.get(3) & 0xff;
        // 体重
        mWeight_kg = packet.get(4) & 0xff;
        // 年龄
        mAge = packet.get(5) & 0xff;
        // 性别
        mSex = packet.get(6) & 0xff;
        // 走1步长
        mLengthWalkSingleStep_cm = packet.get(7) & 0xff;
        // 跑1步长
        mLengthRunSingleStep_cm = packet.get(8) & 0xff;
        return true;
    }

    public int getmHeight_cm() {
        return mHeight_cm;
    }

    public void setmHeight_cm(int mHeight_cm) {
        this.mHeight_cm = mHeight_cm;
    }

    public int getmWeight_kg() {
        return mWeight_kg;
    }

    public void setmWeight_kg(int mWeight_kg) {
        this.mWeight_kg = mWeight_kg;
    }

    public int getmAge() {
        return mAge;
    }

    public void setmAge(int mAge) {
        this.mAge = mAge;
    }

    public int getmSex() {
        return mSex;
    }

    public void setmSex(int mSex) {
        this.mSex = mSex;
    }

    public int getmLengthWalkSingleStep_cm() {
        return mLengthWalkSingleStep_cm;
    }

    public void setmLengthWalkSingleStep_cm(int mLengthWalkSingleStep_cm) {
        this.mLengthWalkSingleStep_cm = mLengthWalkSingleStep_cm;
    }

    public int getmLengthRunSingleStep_cm() {
        return mLengthRunSingleStep_cm;
    }

    public void setmLengthRunSingleStep_cm(int mLengthRunSingleStep_cm) {
        this.mLengthRunSingleStep_cm = mLengthRunSingleStep_cm;
    }

    @Override
    public String toString() {
        // Only four fields are printed; the step lengths are left out.
        return new StringBuffer()
                .append("[mHeight_cm]:").append(mHeight_cm)
                .append("\t[mWeight_kg]:").append(mWeight_kg)
                .append("\t[mAge]:").append(mAge)
                .append("\t[mSex]:").append(mSex).toString();
    }

    /**
     * Returns null for null input; the cached packet is not carried over to the copy.
     */
    public static BSUserInfo copy(BSUserInfo origInfo) {
        if(origInfo == null) return null;
        return new BSUserInfo(origInfo.getmHeight_cm(), origInfo.getmWeight_kg(), origInfo.getmAge(),
                origInfo.getmSex(), origInfo.getmLengthWalkSingleStep_cm(), origInfo.getmLengthRunSingleStep_cm());
    }

}
