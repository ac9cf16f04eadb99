/*
 * Holds the ticker, title, body text and repeat period of a reminder notification, with setters
 * that return the same object so calls can be chained; ReminderScheduler.saveConfig reads every
 * field and stores it in shared preferences.
 */
package com.mirarex.unlimited.vpn.unblock.websites.open_me;

public class NotificationContent {

    private String ticker;
    private String title;
    private String content;
    /**
     * Repeat interval in days, which ReminderScheduler multiplies by AlarmManager.INTERVAL_DAY; a
     * period never set stays 0.
     */
    private int period;

    public String getTicker() {
        return ticker;
    }

    public NotificationContent setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public NotificationContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public NotificationContent setContent(String content) {
        this.content = content;
        return this;
    }

    public int getPeriod() {
        return period;
    }

    public NotificationContent setPeriod(int period) {
        this.period = period;
        return this;
    }
}
