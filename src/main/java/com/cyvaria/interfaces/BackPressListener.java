/*
 * Callback pair a background task calls before it starts and then with its success flag.
 */
package com.cyvaria.interfaces;

public interface BackPressListener {
    void onPreExecute();

    void onComplete(Boolean val);
}
