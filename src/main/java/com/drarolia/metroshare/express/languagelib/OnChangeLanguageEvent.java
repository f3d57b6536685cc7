package com.drarolia.metroshare.express.languagelib;

/**
 * Event object carrying a chosen language setting as an int.
 */
public class OnChangeLanguageEvent {

    public int languageType;

    public OnChangeLanguageEvent(int languageType) {
        this.languageType = languageType;
    }
}
