/*
 * Rebuilds sports and sleep records from a fixed number of equal-length frames in the older packet
 * layout, or sleep records from saved text lines. Callers pass frames to addFrame until
 * getRemainingCount reaches zero, then call parseFrames. parseFrames cuts every frame into two
 * halves and routes each half by its six-byte signature: an FE run opens a sports stream, and an
 * FA, FB or FD run opens a sleep stream. Each stream carries a timestamp segment followed by data
 * segments, which are decoded into sportsDataList and sleepDataList. The sleep list is then passed
 * to SleepAlgoManager to fill sleepAlgoData, and all results stay in fields read back through the
 * getters.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.staging.SleepAlgoManager;
import com.caltevan.bsbandlib.utils.AttrUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BSOldProtocolDataParser {
    private final String tag = getClass().getSimpleName();
    /**
     * Number of frames expected; parseFrames runs only when exactly this many have been added.
     */
    private int frameCount = 0;
    /**
     * Every accepted frame must have exactly this length; each half becomes one segment, and the
     * signature checks only match six-byte segments.
     */
    private int singleFrameLength = 0;

    /**
     * Which stream unsigned segments join in separateFrames; 0 means none yet, so such segments
     * are dropped. Because it is a field, it keeps its value between calls.
     */
    private int segmentState = 0;
    private static final int SEGMENT_FIRST = 1;
    private static final int SEGMENT_SECOND = 2;

    // Sleep data versions, selected by the sleep header signature
    private static final int SLEEP_VERSION_A = 2001;
    private static final int SLEEP_VERSION_B = 2002;
    private static final int SLEEP_VERSION_D = 2003;
    /**
     * Set by the most recent sleep header in parseSleepData; it starts as D, which also makes zero
     * quantities be skipped.
     */
    private int sleepVersion = SLEEP_VERSION_D;

    /**
     * Frames in arrival order; parseFrames does not clear them, so a second parse reads the same
     * frames again.
     */
    private List<byte[]> frames = new ArrayList<>();
    /**
     * Recreated by each parseFrames run: firstSegments gets segments from an FE signature onward
     * (sports) and secondSegments gets segments from a sleep header onward (sleep).
     */
    private List<byte[]> firstSegments;
    private List<byte[]> secondSegments;

    private List<BSSportsData> sportsDataList = new ArrayList<>();
    private List<BSSleepDataOld> sleepDataList = new ArrayList<>();
    private BSSleepAlgoData sleepAlgoData;

    private static final byte[] SIGNATURE_F0 = {(byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0};
    private static final byte[] SIGNATURE_FE = {(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE};
    private static final byte[] SIGNATURE_FD = {(byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD};
    private static final byte[] SIGNATURE_FA = {(byte) 0xFA, (byte) 0xFA, (byte) 0xFA, (byte) 0xFA, (byte) 0xFA, (byte) 0xFA};
    private static final byte[] SIGNATURE_FB = {(byte) 0xFB, (byte) 0xFB, (byte) 0xFB, (byte) 0xFB, (byte) 0xFB, (byte) 0xFB};

    BSOldProtocolDataParser() {

    }

    protected BSOldProtocolDataParser(int frameCount, int length) {
        this();
        this.frameCount = frameCount;
        this.singleFrameLength = length;
    }

    protected List<byte[]> getFrames() {
        return frames;
    }

    protected int getFrameCount() {
        return frameCount;
    }

    int getSingleFrameLength() {
        return singleFrameLength;
    }

    protected List<BSSportsData> getSportsDataList() {
        return sportsDataList;
    }

    protected List<BSSleepDataOld> getSleepDataList() {
        return sleepDataList;
    }

    protected BSSleepAlgoData getSleepAlgoData() {
        return sleepAlgoData;
    }

    /**
     * Can go negative, because addFrame does not stop at frameCount; parseFrames then refuses to
     * run.
     */
    protected synchronized int getRemainingCount() {
        return frameCount - frames.size();
    }

    /**
     * Rejects null frames and frames whose length differs from singleFrameLength, returning false
     * without storing them; the log call runs before that check.
     */
    protected synchronized boolean addFrame(byte[] frame) {
        LogUtil.d(tag, "addOriFrame--->[singleFrameLength]:" + singleFrameLength + LogUtil.formatBytes(frame, " [frame]"));
        if(null == frame || frame.length != singleFrameLength) {
            return false;
        }

        return frames.add(frame);
    }

    /**
     * Returns false while frames are missing or surplus; otherwise it decodes both streams and
     * returns true even when either stream is empty.
     */
    protected synchronized boolean parseFrames() {
        if(null == frames) {
            return false;
        }

        if(getRemainingCount() != 0) {
            return false;
        }

        // For a 12-byte frame segLen is 6, giving two six-byte halves in order; with an odd length
        // the last byte is dropped.
        int segLen = singleFrameLength / 2;
        List<byte[]> segments = new ArrayList<byte[]>();
        for(byte[] tempFrame : frames) {
            byte[] first = new byte[segLen];
            byte[] second = new byte[segLen];
            System.arraycopy(tempFrame, 0, first, 0, segLen);
            System.arraycopy(tempFrame, segLen, second, 0, segLen);
            segments.add(first);
            segments.add(second);
        }

        // New lists on each run, so segments from an earlier parse are not mixed in.
        firstSegments = new ArrayList<byte[]>();
        secondSegments = new ArrayList<byte[]>();
        boolean ret = separateFrames(segments);
        if(ret) {
            parseSportsData();
            parseSleepData();
        }else {
            return false;
        }

        // FOR DEBUG
        for(BSSportsData dataSport : sportsDataList) {
            LogUtil.d(tag, dataSport.toString());
        }

        for(BSSleepDataOld dataSleep : sleepDataList) {
            LogUtil.d(tag, dataSleep.toString());
        }

        return true;
    }

    /**
     * A signature segment switches the target list and is stored itself; later segments follow the
     * current target. Example: [x, FE, a, b, FD, c] gives first=[FE, a, b] and second=[FD, c], and
     * x is dropped because it is the leading segment and carries no signature.
     */
    private boolean separateFrames(List<byte[]> data) {
        if(null == data) {
            return false;
        }

        int len = data.size();
        for(int i = 0 ; i < len; i++) {
            // remove(0) empties the passed-in list as it goes; len is read beforehand so the loop
            // still visits every segment.
            byte[] tempSeg = data.remove(0);
            LogUtil.d(tag, "separatOriData--->" + LogUtil.formatBytes(tempSeg, String.format("[%d]", i)));
            // The leading segment is kept only if it is itself a signature; every later segment
            // goes on to the routing below.
            if(i != 0 || isSignatureFE(tempSeg) || isSleepHeader(tempSeg)) {
                if(isSignatureFE(tempSeg)) {
                    segmentState = SEGMENT_FIRST;
                    firstSegments.add(tempSeg);
                }else if (isSleepHeader(tempSeg)) {
                    segmentState = SEGMENT_SECOND;
                    secondSegments.add(tempSeg);
                }else {
                    switch (segmentState) {
                        case SEGMENT_FIRST:
                            firstSegments.add(tempSeg);
                            break;
                        case SEGMENT_SECOND:
                            secondSegments.add(tempSeg);
                            break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Each FE signature is followed by one timestamp segment and then one segment per 10-minute
     * slot. An all-zero or sleep-header segment where the timestamp is expected sends the loop
     * back to waiting for the next FE.
     */
    private void parseSportsData() {
        if(null == firstSegments || firstSegments.isEmpty()) {
            return;
        }

        sportsDataList.clear();
        // segments are skipped until the first FE signature
        boolean timestamp = false;
        boolean findTimestamp = true;
        GregorianCalendar gCal = null;

        for(byte[] temp : firstSegments) {
            if(isSignatureFE(temp)) {
                timestamp = true;
                findTimestamp = false;
                continue;
            }
            if(findTimestamp) { continue; }

            if(timestamp) {
                if(isAllZero(temp) || isSleepHeader(temp)) {
                    findTimestamp = true;
                    continue;
                }
                // The year comes from two bytes: the first BCD2Int result times 100 plus the
                // second.
                int year = AttrUtil.BCD2Int(temp[0]) * 100 + AttrUtil.BCD2Int(temp[1]);
                int month = AttrUtil.BCD2Int(temp[2]);
                int date = AttrUtil.BCD2Int(temp[3]);
                int hour = AttrUtil.BCD2Int(temp[4]);
                int minute = AttrUtil.BCD2Int(temp[5]);
                // The calendar starts 10 minutes before the stamp, relying on GregorianCalendar
                // leniency for a negative minute: hour 8, minute 5 gives 07:55. Each data segment
                // reads the time before advancing it, so the first record is stamped 07:55 and the
                // second 08:05.
                gCal = new GregorianCalendar(year, month-1, date, hour, minute - 10);
                gCal.set(GregorianCalendar.MILLISECOND, 0);
                timestamp = false;
                continue;
            }

            BSSportsData data = new BSSportsData();
            data.setType(BSSportsData.BSSportsType.SPORTS_TYPE_WALK);
            data.setDuration(10 * 60 * 1000);
            // gCal is set by this point, since a data segment is only reached after a timestamp
            // segment.
            long time = gCal.getTimeInMillis();
            data.setTimestamp(time);
            // The clock advances even for an all-zero segment skipped next, so an empty slot still
            // uses up 10 minutes.
            gCal.set(GregorianCalendar.MINUTE, gCal.get(GregorianCalendar.MINUTE) + 10);

            if(isAllZero(temp)) { continue; }

            // Each value is an unsigned big-endian 16-bit pair; bytes 0x01 0x2C give 300.
            int steps = ((temp[0] << 8) & 0xFF00) | (temp[1] & 0xFF);
            int calorie = ((temp[2] << 8) & 0xFF00) | (temp[3] & 0xFF);
            int distance = ((temp[4] << 8) & 0xFF00) | (temp[5] & 0xFF);

            data.setQuantity(steps);
            // Raw calorie is in tenths: 123 becomes 12.3, with the float product rounded half-up
            // to three decimals before it is stored as float.
            data.setkCalorie(new BigDecimal(calorie * 0.1f).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue());
            data.setDistance_m(distance);

            sportsDataList.add(data);
        }
    }

    /**
     * Replaces sleepDataList with one record per text line and runs the sleep algorithm with
     * version D. Any exception, such as a line without brackets or with a non-numeric quantity,
     * returns false, leaves the list partly filled and leaves sleepAlgoData unchanged.
     */
    boolean parseSleepFile(List<String> datas) {
        LogUtil.d(tag, "parseFile--->");
        if(null == datas || datas.isEmpty()) {
            return false;
        }

        sleepDataList.clear();

        try {
            for(String line : datas) {
                sleepDataList.add(parseSleepLine(line));
            }

            SleepAlgoManager sleepAlgoManager = new SleepAlgoManager(SLEEP_VERSION_D);
            sleepAlgoData = sleepAlgoManager.analyzeSleepData(sleepDataList);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads lines in the form printed by BSSleepDataOld.toString: the text between the first '['
     * and the last ']' is the time, and the text from two characters past the last ':' is the
     * quantity. For "[yyyy-MM-dd HH:mm:ss]: 12" the last colon is the one after ']', so qStr is
     * "12". A time that fails to parse yields null; other failures propagate to the caller.
     */
    private BSSleepDataOld parseSleepLine(String data){
        LogUtil.d(tag, "parseSleepDataFromString--->" + data);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            int begin = data.indexOf("[");
            int end = data.lastIndexOf("]");
            int mid = data.lastIndexOf(":");
            String dateStr = data.substring(begin + 1, end).trim();
            String qStr = data.substring(mid + 2, data.length()).trim();
            Date d = format1.parse(dateStr);
            BSSleepDataOld temp = new BSSleepDataOld();
            temp.setmTime(d.getTime());
            temp.setOriginalLine(data);
            temp.setmQuantityOfMotion(Integer.parseInt(qStr));
            return temp;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each sleep header sets sleepVersion and is followed by one timestamp segment, after which
     * every segment holds three motion samples. The list is rebuilt only when secondSegments has
     * entries; otherwise the previous list and algorithm result stay.
     */
    private void parseSleepData() {
        if(null == secondSegments || secondSegments.isEmpty()) {
            return;
        }

        sleepDataList.clear();
        boolean timestamp = false;
        GregorianCalendar gCal = null;

        for(byte[] temp : secondSegments) {
            // A header later in the stream switches the version for the data after it, and the
            // algorithm below uses the last version set.
            if(isSleepHeader(temp)) {
                if(isSleepHeaderA(temp)) {
                    LogUtil.d(tag, "checkSleepHead_A--->");
                    sleepVersion = SLEEP_VERSION_A;
                }else if(isSleepHeaderB(temp)) {
                    LogUtil.d(tag, "checkSleepHead_B--->");
                    sleepVersion = SLEEP_VERSION_B;
                }else if(isSleepHeaderD(temp)) {
                    LogUtil.d(tag, "checkSleepHead_D--->");
                    sleepVersion = SLEEP_VERSION_D;
                }
                timestamp = true;
                continue;
            }

            if(timestamp) {
                int year = AttrUtil.BCD2Int(temp[0]) * 100 + AttrUtil.BCD2Int(temp[1]);
                int month = AttrUtil.BCD2Int(temp[2]);
                int date = AttrUtil.BCD2Int(temp[3]);
                int hour = AttrUtil.BCD2Int(temp[4]);
                int minute = AttrUtil.BCD2Int(temp[5]);
                // As for sports, the clock starts 10 minutes before the stamp.
                gCal = new GregorianCalendar(year, month-1, date, hour, minute - 10);
                gCal.set(GregorianCalendar.MILLISECOND, 0);
                timestamp = false;
                continue;
            }

            // Each data segment holds three unsigned big-endian 16-bit quantities 200 seconds
            // apart, so one segment spans 10 minutes. With version D, values 5, 0, 7 and a start
            // of 22:50:00, records are made at 22:50:00 and 22:56:40; the zero slot at 22:53:20 is
            // skipped but still advances the clock.
            for(int i = 0; i < 3; i++) {
                int quantity = ((temp[2 * i] << 8) & 0xFF00) + (temp[2 * i + 1] & 0xFF);
                if(sleepVersion == SLEEP_VERSION_D && quantity == 0) {
                    gCal.set(GregorianCalendar.SECOND, gCal.get(GregorianCalendar.SECOND) + 200);
                    continue;
                }

                BSSleepDataOld data = new BSSleepDataOld();
                data.setmTime(gCal.getTimeInMillis());
                gCal.set(GregorianCalendar.SECOND, gCal.get(GregorianCalendar.SECOND)+200);
                data.setmQuantityOfMotion(quantity);
                sleepDataList.add(data);
            }
        }

        // Algorithm : Check Sleep
        SleepAlgoManager sleepAlgoManager = new SleepAlgoManager(sleepVersion);
        // Runs even when the loop produced no records; only an empty secondSegments skips it.
        sleepAlgoData = sleepAlgoManager.analyzeSleepData(sleepDataList);
    }

    /**
     * Unlike the other checks, only the high nibble of each byte is compared, so any six bytes in
     * the range 0xF0 to 0xFF match.
     */
    private boolean isSignatureF0(byte[] data) {
        boolean ret = false;
        if(null == data) {
            return ret;
        }
        if(data.length != SIGNATURE_F0.length) {
            return ret;
        }

        int len = SIGNATURE_F0.length;
        for(int i = 0; i < len; i++) {
            if((data[i] & 0xF0) != (SIGNATURE_F0[i] & 0xFF)) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    /**
     * True only for exactly six bytes all equal to 0xFE; null or any other length gives false.
     */
    private boolean isSignatureFE(byte[] data) {
        boolean ret = false;
        if(null == data) {
            return ret;
        }
        if(data.length != SIGNATURE_FE.length) {
            return ret;
        }

        int len = SIGNATURE_FE.length;
        for(int i = 0; i < len; i++) {
            if((data[i] & 0xFF) != (SIGNATURE_FE[i] & 0xFF)) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    /**
     * A segment is a sleep header if it is six identical 0xFA, 0xFB or 0xFD bytes; the three
     * checks below each test one of these with the same length and byte-by-byte rules.
     */
    private boolean isSleepHeader(byte[] data) {
        return isSleepHeaderA(data) || isSleepHeaderB(data) || isSleepHeaderD(data);
    }

    private boolean isSleepHeaderA(byte[] data) {
        boolean ret = false;
        if(null == data) {
            return ret;
        }
        if(data.length != SIGNATURE_FA.length) {
            return ret;
        }

        int len = SIGNATURE_FA.length;
        for(int i = 0; i < len; i++) {
            if((data[i] & 0xFF) != (SIGNATURE_FA[i] & 0xFF)) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    private boolean isSleepHeaderB(byte[] data) {
        boolean ret = false;
        if(null == data) {
            return ret;
        }
        if(data.length != SIGNATURE_FB.length) {
            return ret;
        }

        int len = SIGNATURE_FB.length;
        for(int i = 0; i < len; i++) {
            if((data[i] & 0xFF) != (SIGNATURE_FB[i] & 0xFF)) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    private boolean isSleepHeaderD(byte[] data) {
        boolean ret = false;
        if(null == data) {
            return ret;
        }
        if(data.length != SIGNATURE_FD.length) {
            return ret;
        }

        int len = SIGNATURE_FD.length;
        for(int i = 0; i < len; i++) {
            if((data[i] & 0xFF) != (SIGNATURE_FD[i] & 0xFF)) {
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    /**
     * Null input throws NullPointerException at data.length; an empty array counts as all zero.
     */
    private boolean isAllZero(byte[] data) {
        int len = data.length;
        for(int i = 0; i < len; i++) {
            if((data[i] & 0xFF) != 0) {
                return false;
            }
        }
        return true;
    }
}
