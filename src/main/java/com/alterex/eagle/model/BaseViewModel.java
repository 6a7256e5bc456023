/*
 * Serializable base for the model beans, adding an int viewPos with getter and setter, default 0.
 */
package com.alterex.eagle.model;

import java.io.Serializable;

public class BaseViewModel implements Serializable {
    private int viewPos;

    public int getViewPos() {
        return viewPos;
    }

    public void setViewPos(int viewPos) {
        this.viewPos = viewPos;
    }
}
