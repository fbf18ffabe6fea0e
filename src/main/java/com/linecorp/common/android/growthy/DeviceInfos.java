/*
 * Collects app, OS, device, locale, carrier and SDK-version facts about the running install. It
 * packs them either into a GrowthyClientInfo object or into one semicolon-separated user-agent
 * string. Free-form values go through replaceString, which swaps spaces, dots, semicolons, commas
 * and slashes for "_", so they cannot clash with the ";" and "/" delimiters of that string. The
 * version read from bundled assets is cached in static fields under sInstanceLock. The UTC offset
 * string is cached against the time zone's raw offset.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceInfos {

    /**
     * The network-operator string starts with a 3-digit MCC; everything after it is the MNC.
     */
    public static final int MCC_LENGTH = 3;

    /**
     * Guards sHasReadFile and sLGCVersion inside getLGCVersion.
     */
    public static final Object sInstanceLock = new Object();
    /**
     * When true, getLGCVersion returns sLGCVersion without opening any asset.
     */
    public static boolean sHasReadFile;
    public static String sLGCVersion = "";
    public static String sUserAgentPrefix;
    public static String sCachedOffsetStringLocalTimeFromUTC;
    /**
     * Long.MIN_VALUE never equals a real raw offset, so it acts as "nothing cached yet" alongside
     * the null string check.
     */
    public static long sLastRawOffsetInTimeZone = Long.MIN_VALUE;

    /**
     * Looks up this app's own package. Returns "" when the package is not found or when
     * versionName is null, so callers never get null.
     */
    public static String getApplicationVersion(Context context) {
        String versionName = "";
        try {
            String packageName = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            versionName = manager.getPackageInfo(packageName, 0).versionName;
            if (versionName == null) {
                versionName = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // never mind
        }
        return versionName;
    }

    /**
     * Splits the operator code at MCC_LENGTH, e.g. "44010" becomes "440/10". An empty or too-short
     * code makes substring throw, and the catch turns that, or a null TelephonyManager, into "".
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = manager.getNetworkOperator();
            if (carrier == null) {
                carrier = "";
            }
            String mcc = carrier.substring(0, MCC_LENGTH);
            String mnc = carrier.substring(MCC_LENGTH);
            return mcc + '/' + mnc;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fills one report object. The free-form text fields are sanitized with replaceString, while
     * appId, deviceId, marketCode and the MCC/MNC are stored as given. platformType 2 matches the
     * literal "2" that getGrowthyUa writes in the same position.
     */
    public static GrowthyClientInfo getClientInfo(Context context, String appId, String deviceId, String mid, int loginType, String marketCode) {
        GrowthyClientInfo clientInfo = new GrowthyClientInfo();
        clientInfo.sdkVersion = Constants.getVersion();
        clientInfo.applicationIdentifier = appId;
        clientInfo.applicationVersion = DeviceInfos.replaceString(DeviceInfos.getApplicationVersion(context));
        clientInfo.platformType = 2;
        clientInfo.platformVersion = DeviceInfos.replaceString(Build.VERSION.RELEASE);
        clientInfo.terminalIdentifier = deviceId;
        clientInfo.deviceName = DeviceInfos.replaceString(Build.MODEL);
        clientInfo.countryCode = DeviceInfos.replaceString(DeviceInfos.getCountryCode(context));
        clientInfo.languageCode = DeviceInfos.replaceString(DeviceInfos.getLanguage());
        clientInfo.mid = DeviceInfos.replaceString(mid);
        clientInfo.networkStatus = NetworkReachability.getCurrentNetworkType();
        clientInfo.loginType = loginType;
        clientInfo.marketCode = marketCode;
        clientInfo.mobileCountryCode = DeviceInfos.getMCC(context);
        clientInfo.mobileNetworkCode = DeviceInfos.getMNC(context);
        // A fixed Locale.UK keeps the digits and field text independent of the user's locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK);
        clientInfo.clientTimestamp = sdf.format(new Date());
        clientInfo.lineGameSdkVersion = DeviceInfos.getLGCVersion(context);
        return clientInfo;
    }

    /**
     * <p>
     * get ISO 3166-1 alpha-2 country code according to the following order:<br>
     * (1) SIM<br>
     * (2) Application Configuration<br>
     * (3) Default Locale that the Android System holds<br>
     * </p>
     * 
     * <p>
     * return "ZZ" if the country code cannot be retrieved from the above order<br>
     * </p>
     * 
     * @param context
     *            Context
     * @return ISO 3166-1 alpha-2 country code
     */
    public static String getCountryCode(Context context) {
        try {
            // Each source sits in its own try, so an exception from one (for example a null
            // TelephonyManager or SIM ISO) just falls through to the next source.
            String countryCode = getCountryCodeBySim(context);
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (Exception e) {
            // FALLTHROUGH: never mind
        }

        try {
            String countryCode = getCountryCodeByConfig(context);
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (Exception e) {
            // FALLTHROUGH: never mind
        }

        try {
            String countryCode = getCountryCodeByLocale();
            if (isValidCountryCode(countryCode)) {
                return countryCode;
            }
        } catch (Exception e) {
            // FALLTHROUGH: never mind
        }

        return "ZZ";
    }

    /**
     * Upper-casing with Locale.ENGLISH avoids locale-specific case rules, so "tr" always becomes
     * "TR".
     */
    public static String getCountryCodeByConfig(Context context) {
        return context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ENGLISH);
    }

    public static String getCountryCodeByLocale() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Without a SIM this is typically empty, which isValidCountryCode rejects so the caller moves
     * on.
     */
    public static String getCountryCodeBySim(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimCountryIso().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Field order: Growthy/sdkVersion; appId/appVersion; 2/osRelease; device UUID; model; country;
     * language; userId; network type; login type; carrier; market code; userId again; timestamp;
     * LGC version; session GUID; sequence UUID; instance GUID. The carrier passes through
     * replaceString, so "440/10" appears as "440_10".
     */
    public static String getGrowthyUa(GrowthyContext context) {
        StringBuffer ua = new StringBuffer();

        ua.append("Growthy/").append(Constants.getVersion());
        ua.append(';');
        ua.append(context.getAppId());
        ua.append('/');
        ua.append(DeviceInfos.replaceString(DeviceInfos.getApplicationVersion(context.getApplicationContext())));
        ua.append(';');
        ua.append("2");
        ua.append('/');
        ua.append(DeviceInfos.replaceString(Build.VERSION.RELEASE));
        ua.append(';');
        ua.append(UUIDManager.get(context.getApplicationContext()));
        ua.append(';');
        ua.append(DeviceInfos.replaceString(Build.MODEL));
        ua.append(';');
        ua.append(DeviceInfos.replaceString(DeviceInfos.getCountryCode(context.getApplicationContext())));
        ua.append(';');
        ua.append(DeviceInfos.replaceString(DeviceInfos.getLanguage()));
        ua.append(';');
        ua.append(DeviceInfos.replaceString(context.getUserId()));
        ua.append(';');
        ua.append(NetworkReachability.getCurrentNetworkType());
        ua.append(';');
        ua.append(context.getLoginType());
        ua.append(';');
        ua.append(DeviceInfos.replaceString(DeviceInfos.getCarrier(context.getApplicationContext())));
        ua.append(';');
        ua.append(context.getMarketCode());
        ua.append(';');
        ua.append(DeviceInfos.replaceString(context.getUserId()));
        ua.append(';');
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK);
        ua.append(sdf.format(new Date()));
        ua.append(';');
        ua.append(DeviceInfos.getLGCVersion(context.getApplicationContext()));
        ua.append(';');
        ua.append(context.getSessionGuid());
        ua.append(';');
        // The UUID is generated from the current sequence index before the index is advanced.
        ua.append(UUIDManager.generateUUID(context.getApplicationContext(), context.getSequenceIndex()));
        // Each call advances the context's sequence index by one, so the next call passes the next
        // index to UUIDManager.generateUUID.
        context.setSequenceIndex(context.getSequenceIndex() + 1);
        ua.append(';');
        ua.append(context.getInstanceGuid());

        return ua.toString();
    }

    /**
     * Resolves the version as "LGC" plus a suffix, e.g. "LGC" + "3.1.0" gives "LGC3.1.0". It first
     * tries the sdk_version key of sdk_versions/LGCore.json, then the sdkVersion property of
     * LGCore.properties. With no context the result stays "LGC".
     */
    public static String getLGCVersion(Context context) {
        synchronized (sInstanceLock) {
            if (sHasReadFile) {
                return sLGCVersion;
            }

            // Assigns the interned literal so that the identity check below can tell whether any
            // suffix was appended.
            sLGCVersion = "LGC";

            // (2) read version from json
            if (context != null) {
                AssetManager res = null;
                InputStream ins = null;
                try {
                    res = context.getAssets();
                    ins = res.open("sdk_versions/LGCore.json");

                    String jsonString = "";
                    BufferedReader br = new BufferedReader(new InputStreamReader(ins));

                    String line = "";
                    while ((line = br.readLine()) != null) {
                        // The lines are rejoined with "\n" only so JSONObject can parse the whole
                        // asset as one string.
                        jsonString += line + "\n";
                    }

                    JSONObject json = new JSONObject(jsonString);
                    // getString throws when the key is missing. The append below is the last step,
                    // so any failure leaves sLGCVersion as exactly "LGC".
                    String version = json.getString("sdk_version");
                    sLGCVersion += version;
                    // read is succeeded
                } catch (Exception e) {
                    // FALLTHROUGH: never mind
                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            // never mind
                        }
                    }
                }
            }

            // Reference comparison: it is true only when neither append ran, because string
            // concatenation at runtime creates a new object even when the appended version is
            // empty.
            if (sLGCVersion == "LGC") {
                // (1) read version from properties
                if (context != null) {
                    AssetManager res = null;
                    InputStream ins = null;
                    try {
                        res = context.getAssets();
                        ins = res.open("LGCore.properties");
                        Properties properties = new Properties();
                        properties.load(ins);
                        // A missing key yields "", so the result is a fresh "LGC" string.
                        String version = properties.getProperty("sdkVersion", "");
                        sLGCVersion += version;
                        // read is succeeded
                        return sLGCVersion;
                    } catch (Exception e) {
                        // FALLTHROUGH: never mind
                    } finally {
                        if (ins != null) {
                            try {
                                ins.close();
                            } catch (IOException e) {
                                // never mind
                            }
                        }
                    }
                }
            }

            // Reached after a successful JSON read, or when both assets failed; later calls then
            // return this value directly.
            sHasReadFile = true;
            return sLGCVersion;
        }
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language == null) {
            // "zz" is the lowercase counterpart of the "ZZ" unknown-country fallback.
            language = "zz";
        }
        return language;
    }

    public static String getMCC(Context context) {
        String match = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null operator string or one shorter than MCC_LENGTH throws, and the catch leaves
            // "".
            match = manager.getNetworkOperator().substring(0, MCC_LENGTH);
        } catch (Exception e) {
            // FALLTHROUGH: never mind
        }
        return match;
    }

    public static String getMNC(Context context) {
        String match = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns everything after the MCC, e.g. "310260" gives "260". A null operator string
            // makes this throw, which leaves "".
            match = manager.getNetworkOperator().substring(MCC_LENGTH);
        } catch (Exception e) {
            // FALLTHROUGH: never mind
        }
        return match;
    }

    /**
     * Formats the default zone's raw offset, which ignores daylight saving, as sign, hours, ":"
     * and two-digit minutes. For example, -12600000 ms gives "-", then 12600000/3600000 = 3 and
     * 1800000/60000 = 30, so "-3:30". Hours are not zero-padded, so UTC+9 gives "+9:00".
     */
    public static String getOffsetStringLocalTimeFromUTC() {
        long rawOffset = TimeZone.getDefault().getRawOffset();
        // The cached string is reused until the default zone's raw offset changes.
        if (sCachedOffsetStringLocalTimeFromUTC != null && sLastRawOffsetInTimeZone == rawOffset) {
            return sCachedOffsetStringLocalTimeFromUTC;
        }

        sLastRawOffsetInTimeZone = rawOffset;

        StringBuilder sb = new StringBuilder();
        if (rawOffset < 0) {
            sb.append("-");
            rawOffset *= -1;
        } else {
            sb.append("+");
        }

        sb.append(rawOffset / 3600000);
        sb.append(":");
        long minute = rawOffset % 3600000 / 60000;
        if (minute < 10) {
            sb.append("0");
        }

        sb.append(minute);

        sCachedOffsetStringLocalTimeFromUTC = sb.toString();

        return sCachedOffsetStringLocalTimeFromUTC;
    }

    /**
     * Accepts any non-empty code of at most two characters, so one-letter codes pass and
     * three-letter codes fail.
     */
    public static boolean isValidCountryCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }
        return countryCode.length() <= 2;
    }

    /**
     * With no tokens given, all five ReplacedToken values are replaced, each with "_".
     */
    public static String replaceString(String source, ReplacedToken... tokens) {
        return replaceString(source, "_", tokens);
    }

    /**
     * Replaces each token literally, in the order given, e.g. "Nexus 5.1" becomes "Nexus_5_1". A
     * null source yields "" and a null rep falls back to "_".
     */
    public static String replaceString(String source, String rep, ReplacedToken... tokens) {
        String result = source;
        if (source == null) {
            return "";
        }

        if (rep == null) {
            rep = "_";
        }

        if (tokens.length == 0) {
            tokens = ReplacedToken.values();
        }

        for (ReplacedToken token : tokens) {
            result = result.replace(token.getValue(), rep);
        }
        return result;
    }

    /**
     * The characters that would clash with the user-agent delimiters or show up inside free-form
     * values.
     */
    private enum ReplacedToken {
        SPACE(" "), DOT("."), SEMICOLON(";"), COMMMA(","), SLASH("/");

        public String value;

        private ReplacedToken(String value) {
            this.value = value;
        }

        private String getValue() {
            return this.value;
        }
    }

}
