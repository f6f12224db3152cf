package com.symerex.client.util;

/**
 * The clock the app reads "now" from. It runs on the device clock; clockInfo carries the timing of the
 * last NTP request, and stays null until one has been made.
 */
public final class ServerClock {

    private static final ServerClock INSTANCE = new ServerClock();

    public ServerClockInfo clockInfo;

    private ServerClock() {
    }

    public static ServerClock getInstance() {
        return INSTANCE;
    }

    /** The current time in epoch milliseconds. */
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public long getTimeMillis() {
        return currentTimeMillis();
    }

    public long now() {
        return currentTimeMillis();
    }
}
