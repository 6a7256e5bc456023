/*
 * Declares no fields or methods beyond its serialVersionUID constant.
 */
package com.alterex.eagle.model;

public class MessagePay extends BaseViewModel{

    private static final long serialVersionUID = 1367878952096300617L;
}
