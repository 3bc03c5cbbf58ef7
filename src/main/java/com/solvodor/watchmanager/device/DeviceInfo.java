package com.solvodor.watchmanager.device;

/**
 * 用于和手表同步时间等信息
 * */
public class DeviceInfo {
		
}
