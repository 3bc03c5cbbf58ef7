package com.solvodor.watchmanager.remotecamera;

/**
 * Static state shared by the service and the camera activity.
 */
public class PhoneStates {
	//When activity start,the main need to get screen width and height from watch
	public static int wathcScreenWidth=0;
	public static int watchScreenHeight=0;
	
	//Tag for method which takes effect on all the app when activity start.
	public static boolean isStartedCamera=false;


}
