/*
 * Converts between a list of per-screen on/off choices and the pair of 64-bit masks that hold
 * them. getEnableMask and getDisableMask each set bit i for every entry at index i whose flag
 * matches. fromLongs rebuilds the entries by scanning bits 0 to 63 of both masks. Null entries and
 * indexes outside 0..63 are dropped when building masks.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备显示界面选择
 * 每个界面对应64位掩码中的一位：开启的界面置于开启掩码，关闭的界面置于关闭掩码
 */
public class BSDeviceDisplay {

    /**
     * 单个显示界面
     */
    public static class ScreenDisplay {
        private int index;      // 界面序号（掩码位 0~63）
        private boolean enable; // 是否显示

        public ScreenDisplay(int index, boolean enable) {
            this.index = index;
            this.enable = enable;
        }

        public int getIndex() {
            return index;
        }

        public boolean isEnable() {
            return enable;
        }
    }

    private int mScreenType;
    private ScreenDisplay[] mDisplays;

    public BSDeviceDisplay(int screenType, ScreenDisplay[] displays) {
        this.mScreenType = screenType;
        this.mDisplays = displays;
    }

    public int getmScreenType() {
        return mScreenType;
    }

    public ScreenDisplay[] getmDisplays() {
        return mDisplays;
    }

    /**
     * Sets bit `index` for each enabled entry; for example, enabled indexes 0 and 3 give binary
     * 1001, which is 9. A null array gives 0.
     */
    static long getEnableMask(ScreenDisplay[] displays) {
        long mask = 0;
        if (displays == null) {
            return mask;
        }
        for (ScreenDisplay display : displays) {
            // The range check matters because Java keeps only the low 6 bits of a long shift
            // count, so an index of 64 would otherwise set bit 0.
            if (display != null && display.enable && display.index >= 0 && display.index < 64) {
                mask |= 1L << display.index;
            }
        }
        return mask;
    }

    static long getDisableMask(ScreenDisplay[] displays) {
        long mask = 0;
        if (displays == null) {
            return mask;
        }
        for (ScreenDisplay display : displays) {
            if (display != null && !display.enable && display.index >= 0 && display.index < 64) {
                mask |= 1L << display.index;
            }
        }
        return mask;
    }

    /**
     * Entries come out in ascending index order. A bit set in both masks becomes a single enabled
     * entry because the enable test runs first: enableMask 1 with disableMask 3 gives (0, true)
     * and (1, false).
     */
    static ScreenDisplay[] fromLongs(long enableMask, long disableMask) {
        List<ScreenDisplay> list = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            if (((enableMask >> i) & 1L) != 0) {
                list.add(new ScreenDisplay(i, true));
            } else if (((disableMask >> i) & 1L) != 0) {
                list.add(new ScreenDisplay(i, false));
            }
        }
        return list.toArray(new ScreenDisplay[list.size()]);
    }
}
