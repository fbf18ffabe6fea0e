package jp.co.zenledex.bisque.lib;

/**
 * Native bridge of the background tasks: DRBackgroundTaskReceiver reports a finished task here.
 */
public class DRBackgroundTaskHelper {
    public static native void nativeCallbackFuncForFinish(String uuid);
}
