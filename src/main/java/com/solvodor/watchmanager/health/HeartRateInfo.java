/*
 * Holds one heart-rate reading: its database row id, the rate value and the time it was taken.
 */
package com.solvodor.watchmanager.health;

/**
 * 心率的对象类型
 */
public class HeartRateInfo {

	/**
	 * 条目id
	 */
	public long id;

	/**
	 * 心率值
	 */
	public int rate;

	/**
	 * 心率时间
	 */
	public long time;

	@Override
	public String toString() {
		return "HeartRateInfo[rate=" + rate + ", time=" + time + "]";
	}
}
