/*
 * Stand-in for the watch SDK's ConnectFailedReason: why a ServiceClient could not connect.
 */
package com.solvodor.iwds.common.api;

public class ConnectFailedReason {

    private final int mReasonCode;

    public ConnectFailedReason(int reasonCode) {
        mReasonCode = reasonCode;
    }
}
