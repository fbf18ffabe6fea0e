/*
 * Builds URL query strings from parameter maps and URL-encodes single values as UTF-8.
 * makeParamString joins pairs unencoded, while makeRequestURLString appends them to a URL and
 * encodes each value with getUrlEncodedString; neither method encodes keys.
 */
package com.linecorp.game.authadapter.android.util;


import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils
{
    /** このクラスを示すタグ */
    public static final String	TAG					= LGEnsure.notNull(HttpUtils.class.getName(),
														"");

    public static final String	DEFAULT_CHARSET	= "UTF-8";

    /**
     * URLエンコードします。
     * 
     * @param str 文字列
     * @return URLエンコードした文字列
     */
    public static String getUrlEncodedString(String str)
    {
        Log.d(TAG, "is called. str:" + str);

        try
        {
            // Uses form encoding, so spaces become '+' and reserved characters become percent
            // escapes; for example "a b&c" becomes "a+b%26c".
            String encodedStr = URLEncoder.encode(str, DEFAULT_CHARSET);
            LGEnsure.assertNotNull(encodedStr);
            return encodedStr;
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, e.toString(), e);
            // On failure the input is returned unencoded rather than null.
            return str;
        }
    }

    public static String makeParamString(Map<String, String> paramMap)
    {
        LGEnsure.logParams(TAG, "makeParamString", "paramMap", paramMap);

        StringBuilder sb = new StringBuilder();

        boolean isFirst = true;
        // Pairs follow the map's iteration order and are joined with '&' without any encoding; for
        // {a=1, b=2} in that order the result is "a=1&b=2", and an empty map produces no pairs.
        for (Map.Entry<String, String> entry : paramMap.entrySet())
        {
            if (isFirst)
            {
                isFirst = false;
            }
            else
            {
                sb.append('&');
            }

            sb.append(entry.getKey());
            sb.append('=');

            String value = LGEnsure.notNull(entry.getValue(), "");
            sb.append(value);
        }
        String resultString = sb.toString();
        LGEnsure.assertNotNull(resultString);
        return resultString;
    }

    public static String makeRequestURLString(String url,
            Map<String, String> paramMap)
    {
        LGEnsure.logParams(TAG, "makeRequestURLString", "url", url, "paramMap",
                paramMap);

        StringBuilder sb = new StringBuilder();
        sb.append(url);

        boolean isFirst = true;
        for (Map.Entry<String, String> entry : paramMap.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            if (isFirst)
            {
                // The first pair uses '?' unless the URL already contains one, then '&'. For
                // "/p?x=1" and {a="b c"} the result is "/p?x=1&a=b+c", and an empty map returns
                // the URL unchanged.
                sb.append(url.contains("?") ? '&' : '?');
                isFirst = false;
            }
            else
            {
                sb.append('&');
            }
            sb.append(key);
            sb.append('=');

            sb.append(getUrlEncodedString(LGEnsure.notNull(value, "")));
        }

        String resultString = sb.toString();
        LGEnsure.assertNotNull(resultString);
        return resultString;
    }

}
