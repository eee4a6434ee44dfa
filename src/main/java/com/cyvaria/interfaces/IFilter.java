/*
 * Callback that receives a sort id, a filter id and an Intent for filtering products.
 */
package com.cyvaria.interfaces;

import android.content.Intent;

public interface IFilter {

    void FilterProduct(int sort_id, int filter_id, Intent i);

}
