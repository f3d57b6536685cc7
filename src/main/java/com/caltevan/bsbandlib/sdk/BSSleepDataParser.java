/*
 * Decodes sleep samples from a newer protocol payload or from saved text lines into Data entries,
 * then runs SleepAlgoManager over them. parseData reads a four-byte big-endian start time in
 * seconds and splits the rest into fixed-size frames, each 120 seconds after the previous one.
 * parseSleepFile reads lines in the form that Data.toString prints. Both fill dataList and then
 * call computeAlgoData, whose result getAlgoData returns; origData, expectedLength, receivedLength
 * and tag come from BSNewProtocolDataParser.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.b.SleepAlgoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class BSSleepDataParser extends BSNewProtocolDataParser {
    protected static final int SLEEP_DATA_TYPE = 0x02;
    /**
     * Seconds between consecutive samples in parseData.
     */
    private static int SAMPLE_INTERVAL_SECONDS = 120;

    /**
     * -1 means not yet read; parseData sets it from the header only in that case and advances it
     * by one interval per sample, so a later call continues from where the previous one ended
     * rather than reading the header again.
     */
    private int baseTimestamp = -1;
    private List<Data> dataList = new ArrayList<>();
    private BSSleepAlgoData algoData;
    /* package */ BSSleepDataParser(EnumCmdStatus receivedState) { super(receivedState, SLEEP_DATA_TYPE); }

    public List<Data> getData() {
        return dataList;
    }
    public BSSleepAlgoData getAlgoData() { return algoData; }

    @Override
    public byte[] getOrigData() {
        return origData;
    }
    @Override
    protected int getOrigDataLength() {
        return null == origData ? 0 : origData.length;
    }

    /* package */
    boolean parseSleepFile(List<String> datas) {
        LogUtil.d(tag, "parseFile--->");
        if(null == datas || datas.isEmpty()) {
            return false;
        }

        try {
            for(String line : datas) {
                dataList.add(parseSleepLine(line));
            }

            computeAlgoData();
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected boolean parseData(int singleLength) {
        int origDataLength = getOrigDataLength();
        // An empty payload with nothing expected counts as success and leaves dataList and
        // algoData as they were; a payload shorter than expected fails.
        if(origDataLength == 0 && expectedLength == 0) {
            return true;
        } else if(expectedLength > origDataLength) {
            return false;
        }

        // The first four bytes are the start time, and the rest must split evenly into samples.
        // Example: 10 bytes with singleLength 2 give three samples at T, T+120 and T+240 seconds.
        int dataLength = origDataLength - 4;
        if(dataLength % singleLength != 0) {
            return false;
        }

        if(!dataList.isEmpty()) {
            dataList.clear();
        }
        try {
            if(baseTimestamp < 0) {
                // Big-endian; each byte is masked after shifting so that sign extension of
                // negative bytes does not spill into higher bits.
                baseTimestamp = (origData[0] << 24) & 0xFF000000;
                baseTimestamp |= (origData[1] << 16) & 0x00FF0000;
                baseTimestamp |= (origData[2] << 8 ) & 0x0000FF00;
                baseTimestamp |= origData[3] & 0xFF;
            }
            int count = dataLength / singleLength;
            for(int i = 0 ; i < count ; i++) {
                byte[] frame = new byte[singleLength];
                System.arraycopy(origData, 4 + i*singleLength, frame, 0, singleLength);
                Data data = parseSleepFrame(frame, baseTimestamp, singleLength);
                dataList.add(data);
                baseTimestamp += SAMPLE_INTERVAL_SECONDS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        computeAlgoData();
        return true;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss|posture|quantity", the Data.toString form. The time is read in
     * the default time zone and stored as whole seconds, and posture keeps only its low four bits,
     * so 18 becomes 2.
     */
    private static Data parseSleepLine(String data) throws Exception{
        LogUtil.d(tag, "parseData--->" + data);
        String[] sub = data.split("\\|");
        String time = sub[0];
        int posture = Integer.parseInt(sub[1]);
        int quantity = Integer.parseInt(sub[2]);

        sub = time.split(" ");
        String date = sub[0];
        time = sub[1];

        sub = date.split("-");
        int year = Integer.parseInt(sub[0]);
        int month = Integer.parseInt(sub[1]);
        int day = Integer.parseInt(sub[2]);

        sub = time.split(":");
        int hour = Integer.parseInt(sub[0]);
        int minute = Integer.parseInt(sub[1]);
        int second = Integer.parseInt(sub[2]);

        GregorianCalendar gcal = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        gcal.set(GregorianCalendar.MILLISECOND, 0);
        int timestamp = (int)(gcal.getTimeInMillis() / 1000);

        return new Data().setTimestamp(timestamp).setPosture((byte)(posture & 0x0F)).setQuantity(quantity);
    }

    /**
     * Returns null for a null array, a wrong length or a zero timestamp. Example: bytes 0x21 0x05
     * form 0x2105, giving posture 2 (POSTURE_SCREEN_DOWN) and quantity 0x105 = 261.
     */
    private static Data parseSleepFrame(byte[] data, int timestamp, int singleLength) {
        LogUtil.d(tag, "parseData--->" + LogUtil.formatBytes(data, "[origPkg]"));
        if(null == data || data.length != singleLength || timestamp == 0) {
            return null;
        }

        // high 4 bits: posture, low 12 bits: quantity
        int posture_quantity = ((data[0] << 8) & 0xFF00) | (data[1] & 0xFF);

        Data temp = new Data();
        temp.setTimestamp(timestamp);
        temp.setPosture((byte) ( (posture_quantity >> 12) & 0x0F));
        temp.setQuantity(posture_quantity & 0xFFF);

        return temp;
    }

    private void computeAlgoData() {
        if(null == dataList || dataList.isEmpty()) {
            algoData = null;
        }

        // The manager is built with receivedLength from the parent class and analyses the whole
        // current dataList.
        SleepAlgoManager sleepAlgoManager = new SleepAlgoManager(receivedLength);
        algoData = sleepAlgoManager.analyzeSleep(dataList);
    }

    /**
     * 睡眠数据。
     *
     */
    public static class Data {
        private int timestamp = 0;
        private byte posture = 0;
        private int quantity = 0;

        public static final byte POSTURE_SCREEN_UNKNOW                   = 0x00;
        public static final byte POSTURE_SCREEN_UP                       = 0x01;
        public static final byte POSTURE_SCREEN_DOWN                     = 0x02;
        public static final byte POSTURE_SCREEN_LEFT                     = 0x03;
        public static final byte POSTURE_SCREEN_RIGHT                    = 0x04;
        public static final byte POSTURE_SCREEN_NORMAL_DISPLAY           = 0x05;
        public static final byte POSTURE_SCREEN_OPPOSITE_DISPLAY         = 0x06;

        /** Constructor */
        public Data() {}

        public int getTimestamp() {
            return timestamp;
        }
        private  Data setTimestamp(int timestamp) {
            this.timestamp = timestamp;
            return this;
        }
        public byte getPosture() {
            return posture;
        }
        private Data setPosture(byte posture) {
            this.posture = posture;
            return this;
        }
        public int getQuantity() {
            return quantity;
        }
        private Data setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        @Override
        public String toString() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Multiplying by 1000L widens to long, since an int product of seconds would overflow;
            // the output is the line format that parseSleepLine reads.
            String data = sdf.format(new Date(timestamp * 1000L))
                    + "|" + posture
                    + "|" + quantity;
            return data;
        }
        public String toStringInner() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuffer sb = new StringBuffer("[" + getClass().getSimpleName() + "]:");
            sb.append("\t[time]:" + sdf.format(new Date(timestamp * 1000L)));
            sb.append("\t[posture]:" + posture);
            sb.append("\t[quantity]:" + quantity);

            return sb.toString();
        }
    }
}
