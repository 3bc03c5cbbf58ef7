package com.solvodor.watchmanager.contact;

import android.net.Uri;

/**
 * The SMS provider that SmsService observes and PhoneService writes to.
 */
public class SMS {
    /**
     * The whole SMS provider, not one folder such as the inbox.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
