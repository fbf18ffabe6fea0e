package jp.co.zenledex.bisque.lib.WebView;

/**
 * Bridge to native code, with views addressed by integer tag. BQWebView calls the three callback
 * methods from its WebViewClient. If callbackForWebViewShouldStartLoadWithRequest returns true,
 * the WebView does not load that URL itself. If it returns false, the WebView loads it.
 */
public interface BQWebViewDispatcher
{
    //webView を生成する (url と hashkeyとvalueとデータを指定)
    boolean addWebView(int tag, int x, int y, int height, String url, String[] key, String[] val, int width, int bounces, int memorycache, boolean semitrans, String username, String userpassword);
    //webView を生成する (urlを指定)
    boolean addWebView(int tag, int x, int y, int height, String url, int width, int bounces, int memorycache, boolean semitrans, String username, String userpassword);
    //webView を生成する (url とデータを指定)
    boolean addWebView(int tag, int x, int y, int height, String url, String data, int width, int bounces, int memorycache, boolean semitrans, String username, String userpassword);
    // key、valueを指定してweb ページを取得する
    void requestWebView(String url, String key[], String val[], int tag, boolean memory, String username, String password);
    // 引数でurlを指定してweb ページを取得する
    void requestWebView(String url, int tag, boolean memory, String username, String password);
    // urlとデータを指定してweb ページを取得する
    void requestWebView(String url, String data, int tag, boolean memory, String username, String password);
    
    /**
     * Bounce setting for the view with this tag. Like the other methods here, it identifies the
     * view only by tag.
     */
    void bouncesWebView(boolean bounces, int tag);
    // remove webview
    void removeWebView(int tag);
    // javascript実行
    void executeJsInWebView(String name, int tag);
    // enable or disable play
    void enableWebView(boolean flag, int tag);
    // set rect
    void setRectWebView(int x, int y, int width, int height, int tag);
    //set order 
    void setOrderWebView(int order, int tag);
    //reload webview
    void reloadWebView(int tag);
    // clear cookie
    void clearCookie(int tag);
    // enable or disable cookie
    void enableCookie(boolean flag, int tag);
    // clear cache
    void clearCache(int tag);
    // enable or disable cache
    void enableCache(boolean flag, int tag);

    /**
	 * C の webView delegete 構造体のメソッドを叩く
	 */
	public void callbackForWebViewDidFinishLoad(int tag);
	/**
	 * C の webView delegete 構造体のメソッドを叩く
	 */
	public boolean callbackForWebViewShouldStartLoadWithRequest(String url, int tag);
	
	/**
	 * C の webView delegete 構造体のメソッドを叩く
	 */
	public void callbackForWebViewDidFailLoadWithError(String error);
}
