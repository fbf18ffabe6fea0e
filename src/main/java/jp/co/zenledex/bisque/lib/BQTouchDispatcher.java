package jp.co.zenledex.bisque.lib;

/**
 * An interface for dispatcher which turns touch handling on or off for the view with a tag.
 */
public interface BQTouchDispatcher {
    public void setUserInteractionEnabled(boolean _b, int _tag);
}
