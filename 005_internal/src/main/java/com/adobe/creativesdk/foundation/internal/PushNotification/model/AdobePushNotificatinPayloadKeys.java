/*
 * Collects the string keys for the fields of a push notification payload, such as type, timestamp,
 * sub-type, notification id, state, asset, user name parts, folder and target id. Every key is a
 * public static final constant, so code that reads or builds payloads can share one spelling of
 * each field name.
 */
package com.adobe.creativesdk.foundation.internal.PushNotification.model;

public class AdobePushNotificatinPayloadKeys {
    public static final String ADOBE_PUSH_NOTIFICATION_TYPE = "type";
    public static final String ADOBE_PUSH_NOTIFICATION_TIMESTAMP = "timestamp";
    /**
     * This key is hyphenated as "sub-type", unlike the camel-case user keys below, so it must be
     * matched exactly.
     */
    public static final String ADOBE_PUSH_NOTIFICATION_SUB_TYPE = "sub-type";
    public static final String ADOBE_PUSH_NOTIFICATION_PAYLOAD = "payload";
    public static final String ADOBE_PUSH_NOTIFICATION_NOTIFICATION_ID = "notification-id";
    public static final String ADOBE_PUSH_NOTIFICATION_STATE = "state";
    public static final String ADOBE_PUSH_NOTIFICATION_ASSET = "asset";
    public static final String ADOBE_PUSH_NOTIFICATION_REGION = "region";
    public static final String ADOBE_PUSH_NOTIFICATION_RESOURCE_NAME = "name";
    public static final String ADOBE_PUSH_NOTIFICATION_URL = "url";
    public static final String ADOBE_PUSH_NOTIFICATION_USER = "user";
    public static final String ADOBE_PUSH_NOTIFICATION_FIRSTNAME = "firstName";
    public static final String ADOBE_PUSH_NOTIFICATION_LASTNAME = "lastName";
    public static final String ADOBE_PUSH_NOTIFICATION_DISPLAYNAME = "displayName";
    public static final String ADOBE_PUSH_NOTIFICATION_USERID = "userId";
    public static final String ADOBE_PUSH_NOTIFICATION_FOLDER = "folder";
    public static final String ADOBE_PUSH_NOTIFICATION_TARGET_ID = "targetId";

    public AdobePushNotificatinPayloadKeys() {
    }
}
