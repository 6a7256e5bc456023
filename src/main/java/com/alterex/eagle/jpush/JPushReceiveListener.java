/*
 * Declares one no-argument callback for implementers; it passes no data.
 */
package com.alterex.eagle.jpush;

public interface JPushReceiveListener {

    void onCarMsg();

}
