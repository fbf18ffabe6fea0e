/*
 * Reads and writes plain text on the system clipboard through the ClipboardManager taken from the
 * stored Context, as the BQClipboardDispatcher implementation.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.text.ClipboardManager;

public class BQClipboard implements BQClipboardDispatcher
{
	public Context context;

	public BQClipboard(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the clipboard service is missing or holds no text; otherwise returns that
	 * text converted with toString.
	 */
	public String getStringFromClipboard() {
        ClipboardManager clipboard =
                (ClipboardManager)this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == clipboard) {
            return null;
        }

        if (null == clipboard.getText()) {
            return null;
        }

        return clipboard.getText().toString();
    }
	
	public void setStringToClipboard(String _string) {
        ClipboardManager clipboard =
                (ClipboardManager)this.context.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setText(_string);
    }
}
