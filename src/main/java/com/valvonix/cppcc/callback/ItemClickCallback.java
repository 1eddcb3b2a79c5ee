/*
 * Callback through which a list adapter reports the tapped row's position.
 */
package com.valvonix.cppcc.callback;

public interface ItemClickCallback
{
    void onItemClickCallback(int position);
}
