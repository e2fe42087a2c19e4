package com.valsarex.limeiptw;

/**
 * Subject and text of the "share the app" message, as the playlist gives them.
 */
public class ShareApp {
    private static final ShareApp ourInstance = new ShareApp();
    private String subject = null;
    private String text = null;

    public static ShareApp getInstance() {
        return ourInstance;
    }

    private ShareApp() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
