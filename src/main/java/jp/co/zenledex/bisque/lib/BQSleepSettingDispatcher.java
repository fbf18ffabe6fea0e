package jp.co.zenledex.bisque.lib;

/**
 * An interface for dispatcher which sets whether the device may sleep.
 */
public interface BQSleepSettingDispatcher {
    public void setDeviceSleep(boolean enable);
}
