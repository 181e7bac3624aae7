/*
 * Callback that receives a fragment's new hidden state as one boolean.
 */
package com.bramevel.since.juka.framwork.listener;

public interface OnFragmentHideStateChangeListener {
    void onChanged(boolean isHidden);
}
