/*
 * Stand-in for the watch SDK's SlptNumView: the base of the low-power (SLPT) number views. Each
 * view names its type and how many digit pictures it holds.
 */
package com.solvodor.iwds.slpt.view.core;

public abstract class SlptNumView {
    public static final short SVIEW_TIME_NUM = 11;
    public static final short SVIEW_WEEK = 12;
    public static final short SVIEW_MINUTE_L = 13;
    public static final short SVIEW_SECOND_L = 14;

    protected abstract short initType();

    protected abstract int initCapacity();
}
