package com.drarolia.metroshare.languagelib;

/**
 * Event used to notify refresh language
 *
 */
public class OnChangeLanguageEvent {
    /**
     * language type
     */
    public int languageType;

    public OnChangeLanguageEvent(int type) {
        this.languageType = type;
    }
}
