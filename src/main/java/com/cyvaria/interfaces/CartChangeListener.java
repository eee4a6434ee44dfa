/*
 * Callback with no arguments, raised when the cart has changed.
 */
package com.cyvaria.interfaces;

public interface CartChangeListener {
    void onCartChanged();
}
