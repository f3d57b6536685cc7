package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.staging.SleepAlgoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.caltevan.bsbandlib.sdk.BandLink.await;
import static com.caltevan.bsbandlib.sdk.BandLink.ok;
import static com.caltevan.bsbandlib.sdk.BandLink.withSum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the band jobs rest on: the frame, the alarm packets, the sleep stages. */
@RunWith(RobolectricTestRunner.class)
public class BandRulesTest {

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (byte) v[i];
        }
        return r;
    }

    @Test
    public void framesAreEscapedChecksummedAndChunked() {
        BandLink link = new BandLink().bound();
        // a payload holding both delimiter bytes, longer than one 20-byte write
        byte[] payload = b(0x52, 0x20, 0x05, 0xC0, 0xDB, 0xC0, 0xDC, 0xDB, 0xDD, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
        ArrayList<Byte> cmd = new ArrayList<>();
        for (byte x : payload) {
            cmd.add(x);
        }
        // The reply carries 0xC0 and 0xDB, which travel escaped. It must still arrive as these
        // four bytes, printed signed as [82, -96, -64, -37].
        link.band.reply(ok(0x52, 0xA0, 0xC0, 0xDB));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.sendCmd(cmd, (s, reply) -> got.set(s.name() + ":" + reply));
        // the band's reply came back whole through its escapes
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:[82, -96, -64, -37]", await(got));
        // The band's record holds each frame with escapes undone and the 20-byte writes joined, so
        // the raw payload can be compared directly.
        byte[] f = link.band.frames().get(link.band.frames().size() - 1);
        // [cmd 01, sub 0, seq(2), flags|protocol, param3 04, len(2), payload, xor of the six header bytes]
        assertEquals(8 + payload.length + 1, f.length);
        assertArrayEquals(b(0x01, 0x00), Arrays.copyOf(f, 2));
        assertEquals(0x04, f[5]);
        // The length is big-endian: 24 payload bytes give 0x00 0x18.
        assertEquals(payload.length, (f[6] & 0xFF) << 8 | f[7] & 0xFF);
        assertArrayEquals(payload, Arrays.copyOfRange(f, 8, 8 + payload.length));
        // The check byte covers bytes 0 to 5 only, not the length or the payload.
        assertEquals((byte) (f[0] ^ f[1] ^ f[2] ^ f[3] ^ f[4] ^ f[5]), f[f.length - 1]);
    }

    @Test
    public void alarmPacketsBothWays() {
        BandLink link = new BandLink().bound();
        // written: [AA 06 0D BCD(h) BCD(m) open<<7|week sitFrom sitTo interval open<<7|week battery 0×5 sum]
        BSBandInfo info = new BSBandInfo();
        info.setAlarmHour(6);
        info.setAlarmMinute(50);
        info.setAlarmOpen(true);
        info.setAlarmRepeat(new boolean[]{true, false, true, false, true, false, false});
        info.setSitStartHour(9);
        info.setSitEndHour(18);
        info.setSitInterval(60);
        info.setSitOpen(false);
        info.setSitRepeat(new boolean[]{false, false, false, false, false, true, true});
        link.band.reply(ok(0xAA, 0x86, 0x0D));
        AtomicReference<String> got = new AtomicReference<>();
        link.core.setAlarm(info, true, s -> got.set(s.name()));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED", await(got));
        // 6:50 goes as BCD 0x06 0x50. Repeat flags at indexes 0, 2 and 4 give 0x15, and 0x80 for
        // open makes 0x95. Sit hours and interval go as plain binary. Sit days 5 and 6 give 0x60,
        // with bit 7 clear for closed. 0x0D is 13, the bytes between it and the sum.
        int[] sent = withSum(0xAA, 0x06, 0x0D, 0x06, 0x50, 0x80 | 0x15, 9, 18, 60, 0x60, 0, 0, 0, 0, 0, 0);
        byte[] expected = new byte[sent.length];
        for (int i = 0; i < sent.length; i++) {
            expected[i] = (byte) sent[i];
        }
        assertArrayEquals(expected, link.lastPayload());

        // read: the band's packet [AA 88 0D …] back into the same fields
        link.band.reply(ok(withSum(0xAA, 0x88, 0x0D, 0x23, 0x59, 0x7F, 8, 20, 90, 0x81, 55, 0, 0, 0, 0, 0)));
        got.set(null);
        link.core.getAlarm(true, (s, a) -> got.set(s.name() + ":" + a.getAlarmHour() + ":" + a.getAlarmMinute() + ":" + a.isAlarmOpen()
                + ":" + Arrays.toString(a.getAlarmRepeat()) + ":" + a.getSitStartHour() + "-" + a.getSitEndHour() + "/" + a.getSitInterval()
                + ":" + a.isSitOpen() + ":" + Arrays.toString(a.getSitRepeat())));
        assertEquals("CMD_STATUS_CMD_EXECUTE_SUCCEED:23:59:false:[true, true, true, true, true, true, true]:8-20/90:true:"
                + "[true, false, false, false, false, false, false]", await(got));

        // a packet of another type or length is not an alarm packet
        link.band.reply(ok(withSum(0xAA, 0x88, 0x0C, 0x23, 0x59)));
        got.set(null);
        link.core.getAlarm(true, (s, a) -> got.set(s.name() + ":" + a));
        assertFalse(await(got).startsWith("CMD_STATUS_CMD_EXECUTE_SUCCEED"));
    }

    private static List<String> nightLines(boolean worn) {
        List<String> lines = new ArrayList<>();
        Calendar c = Night.start();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 330 samples two minutes apart cover eleven hours from Night.start(). An unworn band
        // gives posture 3 and quantity 0 throughout.
        for (int i = 0; i < 330; i++, c.add(Calendar.MINUTE, 2)) {
            lines.add(f.format(c.getTime()) + "|" + (worn ? Night.posture(c, i) : 3) + "|" + (worn ? Night.quantity(c, i) : 0));
        }
        return lines;
    }

    /** The worn night with the sample at hh:mm given another "|posture|quantity". */
    private static List<String> nightLines(String hhmm, String sample) {
        List<String> lines = nightLines(true);
        // Characters 11 to 16 are HH:mm and 0 to 19 the full timestamp. Eleven hours never repeat
        // a clock time, so exactly one sample changes.
        lines.replaceAll(l -> l.substring(11, 16).equals(hhmm) ? l.substring(0, 19) + sample : l);
        return lines;
    }

    /** The same lines as the old protocol (movement only) records them. */
    private static List<BSSleepDataOld> oldLines(List<String> lines) {
        List<BSSleepDataOld> old = new ArrayList<>();
        for (String line : lines) {
            String[] p = line.split("\\|");
            BSOldProtocolDataParser one = new BSOldProtocolDataParser();
            // Each line is parsed on its own in the old text form, so the posture is dropped and
            // only the movement quantity is kept.
            assertTrue(one.parseSleepFile(java.util.Collections.singletonList("[" + p[0] + "] quantity: " + p[2])));
            old.addAll(one.getSleepDataList());
        }
        return old;
    }

    private static String wornStages(List<String> lines) {
        BSSleepDataParser worn = new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
        assertTrue(worn.parseSleepFile(lines));
        return stages(worn.getAlgoData());
    }

    private static String stagesC(List<String> lines) {
        return stages(new SleepAlgoManager(SleepAlgoManager.VERSION_TYPE_C).analyzeSleepData(oldLines(lines)));
    }

    private static String stages(BSSleepAlgoData d) {
        // Prints sleep start-get up:light/deep/wake in minutes, or null when no sleep was found.
        return d == null ? null : Night.hm(d.getGotoSleepPoint()) + "-" + Night.hm(d.getGetUpPoint()) + ":" + d.getLightSleepTime() / 60000
                + "/" + d.getDeepSleepTime() / 60000 + "/" + d.getWakeupTime() / 60000;
    }

    @Test
    public void sleepStagesFromANightOfMovement() {
        // new protocol (2-minute samples with posture): asleep from the quiet after 23:00 to the busy morning
        BSSleepDataParser worn = new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
        assertTrue(worn.parseSleepFile(nightLines(true)));
        BSSleepAlgoData d = worn.getAlgoData();
        // 23:02 to 06:36 is 454 minutes, all of it split 180 light, 274 deep, 0 awake, as the next
        // line requires.
        assertEquals("23:02-06:36:180/274/0", stages(d));
        assertEquals(d.getGetUpPoint() - d.getGotoSleepPoint(), d.getLightSleepTime() + d.getDeepSleepTime() + d.getWakeupTime());
        // a band left on the table all night: no sleep at all
        BSSleepDataParser table = new BSSleepDataParser(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED);
        assertTrue(table.parseSleepFile(nightLines(false)));
        assertNull(table.getAlgoData());

        // old protocol (movement only), the staging algorithm of the band's sleep header (FD → 2003)
        List<BSSleepDataOld> old = oldLines(nightLines(true));
        assertEquals("23:02-06:36:180/274/0", stages(new SleepAlgoManager(SleepAlgoManager.VERSION_TYPE_C).analyzeSleepData(old)));
        assertEquals(stages(new SleepAlgoManager(SleepAlgoManager.VERSION_TYPE_A).analyzeSleepData(old)),
                stages(new SleepAlgoManager(SleepAlgoManager.VERSION_TYPE_C).analyzeSleepData(old)));

        // a sample with a posture code past the last one (11) is left out, not the whole night
        assertEquals("23:02-06:36:180/274/0", wornStages(nightLines("23:10", "|11|10")));
        // a night ending in deep sleep (no turn at 06:30): each interval counts for the stage it follows
        assertEquals("23:02-06:36:174/280/0", wornStages(nightLines("06:30", "|6|5")));
        // The old protocol agrees: 174 + 280 is still 454, with 6 minutes moved from light to
        // deep.
        assertEquals("23:02-06:36:174/280/0", stagesC(nightLines("06:30", "|6|5")));
        // a big movement in deep sleep is a move in the night, not light sleep
        assertEquals("23:02-06:36:180/268/6", wornStages(nightLines("03:14", "|3|1000")));
        // Here 6 deep minutes become wake instead: 268 + 6 = 274.
        assertEquals("23:02-06:36:180/268/6", stagesC(nightLines("03:14", "|3|1000")));
    }
}
