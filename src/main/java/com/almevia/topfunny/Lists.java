package com.almevia.topfunny;

/**
 * Names shared by the screens.
 */
public class Lists {
    // the app's folder on external storage, also used as the log tag
    static final String DIR = "TopFunny";
}
