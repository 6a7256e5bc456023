/*
 * Holds a lock notice: a code plus title, message, extra info and two button labels.
 */
package com.alterex.eagle.model;

public class AccountLock extends BaseViewModel
{
    public int code;
    public String title;
    public String left_btn;
    public String right_btn;
    public String message;
    public String more_info;
}
