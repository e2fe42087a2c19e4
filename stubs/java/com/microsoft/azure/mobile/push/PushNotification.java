// Stand-in for Mobile Center Push (not served by any registry): a received notification's title, message and custom data.
package com.microsoft.azure.mobile.push;

import java.util.Map;

public class PushNotification {
    private final String title;
    private final String message;
    private final Map<String, String> customData;

    public PushNotification(String title, String message, Map<String, String> customData) {
        this.title = title;
        this.message = message;
        this.customData = customData;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
