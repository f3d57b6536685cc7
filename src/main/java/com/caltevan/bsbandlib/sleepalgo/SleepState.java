package com.caltevan.bsbandlib.sleepalgo;

/**
 * 睡眠算法中的睡眠状态
 */
public enum SleepState {
    WAKE_S,             // 清醒
    GOTO_SLEEP_ENSURE,  // 确认入睡
    GOTO_SLEEP,         // 入睡
    LOW_SLEEP,          // 浅睡
    DEEP_SLEEP,         // 深睡
    NIGHT_MOVE,         // 夜间活动
    WAKEUP,             // 醒来
    NO_WEAR             // 未佩戴
}
