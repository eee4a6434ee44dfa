/*
 * Callback that reports a cart change together with a result string.
 */
package com.cyvaria.interfaces;

public interface ICartOperation {

    void onCartChanged(String result);
}
