/*
 * Tracks device location through the Android LocationManager's GPS and network providers and
 * forwards fixes and provider changes to native code. Callers use the static wrappers on the
 * single instance from getInstance. initialize must run first: it fetches the LocationManager and
 * creates the lock. start then seeds a fix from the last known location and registers listeners on
 * the UI thread, and pause or stop removes them. Each listener fix is checked by isBetterLocation
 * against m_kCurrentLocation; if accepted, updateLocation stores it and onLocationChanged posts it
 * to the GL thread for lockationChangedKallBacqk, while provider events refresh the usable flags
 * and call the matching native callback there.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BQGeoLocationHeloper
{
	/**
	 * Single shared instance, created lazily by getInstance; every static method in this class
	 * works on it.
	 */
	public static BQGeoLocationHeloper self=null;
	public static final boolean DEFAULT_USE_LAST_KNOWN_LOCATION=true;

	/**
	 * These flags are rewritten only by checkAndUpdateProviderStatus; m_bLocationUsable is true
	 * when at least one of GPS or network is enabled.
	 */
	public boolean m_bGpsUsable=false;
	public boolean m_bNetUsable=false;
	/**
	 * Set by initInternal once the LocationManager is obtained; until then isAvailable returns
	 * false, which also makes start and pause return false.
	 */
	public boolean m_bInitialized=false;
	public boolean m_bLocationUsable = false;
	/**
	 * Listeners are created once by initListeners and reused across start and stop cycles.
	 */
	public LocationListener m_kGpsListener = null;
	public LocationListener m_kNetListener = null;
	/**
	 * Created in initInternal, so initialize must succeed before any fix reaches
	 * onLocationChanged.
	 */
	public Lock m_kLock;
	public LocationManager m_kLocationMgr = null;
	public boolean useLastKnownLocation=DEFAULT_USE_LAST_KNOWN_LOCATION;
	public float m_zMinDistance;
	public long m_zMinTime;
	/**
	 * Age gap in milliseconds, 120000 by default, beyond which isBetterLocation decides on time
	 * alone and ignores accuracy.
	 */
	public long m_significantlyNewer=1000L * 60 * 2;
	/**
	 * Best fix accepted so far; startInternal clears it, so the first fix after a start is always
	 * taken.
	 */
	public Location m_kCurrentLocation;

	/**
	 * GPSが使用可能か
	 * @return 使用可能か
	 */
	public static boolean isGpsUsable()
	{
		return getInstance().m_bGpsUsable;
	}

	/**
	 * ネットワークが使用可能か
	 * @return 使用可能か
	 */
	public static boolean isNetUsable()
	{
		return getInstance().m_bNetUsable;
	}

	/**
	 * Providerが使用可能な状態にあるか
	 * 一つでも使用可能状態があれば「利用可能状態」であると見なす
	 * ※GPS,Networkのどちらも使用不可の時点で使用不可となる
	 * @return true:利用可、false:利用不可
	 */
	public static boolean isAvailable()
	{
		// The flag guarantees m_kLocationMgr is set; the live provider query below does not change
		// m_bGpsUsable or m_bNetUsable.
		if (false == getInstance().m_bInitialized)return false;
		
		// Passing true accepts a single provider, so this is true if either GPS or network is
		// enabled.
		return getInstance().checkProviderStatus(true);
	}
	
	public static boolean initialize()
	{
		if( BQJNIHelper.isInitialized() == false)
		{
			return false;
		}
		else
		{
			return getInstance().initInternal();	
		}
	}

	public static boolean start()
	{
		if (false==isAvailable())
		{
			return false;
		}
		return getInstance().startInternal();
	}

	/**
	 * Unlike stop, pause returns false without removing listeners when neither provider is enabled
	 * or initialize has not succeeded.
	 */
	public static boolean pause()
	{
		if (false==isAvailable())
		{
			return false;
		}
		return getInstance().stopInternal();
	}
	
	public static boolean stop()
	{
		// No availability check here, so listeners are removed even after both providers were
		// turned off; it still returns false before initialize.
		return getInstance().stopInternal();
	}
	
	public static BQGeoLocationHeloper getInstance()
	{
		if (null == self)
		{
			self = new BQGeoLocationHeloper();
		}
		return self;
	}
	
    public void handleProviderNotAvailable()
    {
        
    }
    
    /**
     * This handler, handleProviderEnabled and handleStatusChanged re-read the provider flags and
     * then notify native code, both on the GL thread; the provider name and status are not passed
     * to the native side.
     */
    public void handleProviderDisabled(final String provider)
    {
        class ProviderDisabled implements Runnable 
        {
            public void run() 
            {
                checkAndUpdateProviderStatus();
                providerDisabledKallBacqk();
            }
        };
        HandlerJava.m_instance.runOnGLThread(new ProviderDisabled());
	}
    
    public void handleProviderEnabled(final String provider)
    {
        class ProviderEnabled implements Runnable 
        {
            public void run() 
            {
                checkAndUpdateProviderStatus();
                providerEnabledKallBacqk();
            }
        };
        HandlerJava.m_instance.runOnGLThread(new ProviderEnabled());
        
	}
    
    public void handleStatusChanged(final String provider, final int status, final Bundle extras)
    {
        class StatusChanged implements Runnable 
        {
            public void run() 
            {
                checkAndUpdateProviderStatus();
                statusChangedKallBacqk();
            }
        };
        HandlerJava.m_instance.runOnGLThread(new StatusChanged());
    }
    
    /**
     * Reached from updateLocation for each accepted fix; the Location is captured by the Runnable
     * and read later on the GL thread.
     */
    public void onLocationChanged(final Location location)
    {
        try
        {
            // 現在座標をGLスレッド経由で通知する
            m_kLock.lock(); 
            class LocationChanged implements Runnable 
            {
                public void run() {
                  lockationChangedKallBacqk(location.getLatitude(), location.getLongitude(), location.getAccuracy());
                }
            };
            HandlerJava.m_instance.runOnGLThread(new LocationChanged());

        }
        finally
        {
            m_kLock.unlock();
        }
    }
    
    /**
     * Stores the enabled state of both providers and returns whether at least one is enabled;
     * before initialize it returns false and leaves the flags untouched.
     */
    private boolean checkAndUpdateProviderStatus()
    {
        if (null == m_kLocationMgr)
        {
            return false;
        }
        
        // 使用可能かをチェック
        m_bGpsUsable=m_kLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        m_bNetUsable=m_kLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        if( false == m_bGpsUsable  && false == m_bNetUsable)
        {
            m_bLocationUsable = false;
            return false;
        }
        else
        {
            m_bLocationUsable = true;
            return true;
        }
        
    }
    
    
    /**
     * Reads provider state without storing it: with true one enabled provider suffices, with false
     * both GPS and network must be enabled.
     */
    private boolean checkProviderStatus(boolean a_bAllowSingleProvider)
    {
        if (null == m_kLocationMgr)
        {
            return false;
        }
        
        // 使用可能かをチェック
        boolean gpsUsable=m_kLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netUsable=m_kLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        if (true == a_bAllowSingleProvider)
        {
        	if (gpsUsable==true)
        	{
        		return true;
        	}
        	if (netUsable==true)
        	{
        		return true;
        	}
        	return false;
        }
        
        if (gpsUsable==false)return false;
        if (netUsable==false)return false;
        
        return true;
    }
    
	public BQGeoLocationHeloper()
	{
		super();
	}
	
    // ネイティブ側への通知
    public native static void lockationChangedKallBacqk(double latitude,double longitud, float hAccurasy);    
    public native static void providerDisabledKallBacqk();
    public native static void providerEnabledKallBacqk();
    public native static void statusChangedKallBacqk();
    
    public Location getLastKnownLocation()
    {
        // GPS is tried before network; the network fix replaces the GPS one only if
        // isBetterLocation prefers it.
        return getLastKnownLocation(new String[]{LocationManager.GPS_PROVIDER,LocationManager.NETWORK_PROVIDER});
    }
    
    public void initListeners()
    {        
        // Flags are refreshed first and a listener is built only for a provider enabled right now,
        // so a provider enabled later gets its listener on the next start.
        if (true != checkAndUpdateProviderStatus())
        {
            // 利用できる状態でないのでリスナー生成しない
            return;
        }
        
        if( true == m_bGpsUsable )
        {
            if( null == m_kGpsListener )
            {
                m_kGpsListener = new LocationListener()
                {
                    
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras)
                    {
                        BQGeoLocationHeloper.this.handleStatusChanged( provider,  status,  extras);
                    }
                    
                    @Override
                    public void onProviderEnabled(String provider)
                    {
                        BQGeoLocationHeloper.this.handleProviderEnabled(provider);
                    }
                    
                    @Override
                    public void onProviderDisabled(String provider)
                    {
                        BQGeoLocationHeloper.this.handleProviderDisabled(provider);
                    }
                    
                    @Override
                    public void onLocationChanged(Location loc)
                    {
                        // Rejected fixes are dropped here and never reach native code.
                        if( BQGeoLocationHeloper.this.isBetterLocation(loc, m_kCurrentLocation) == true ) {
                            updateLocation(loc, false);
                        }
                    }
                    
                };  
            }
        }
        
        if (true == m_bNetUsable)
        {
            if( null == m_kNetListener )
            {
                // Same callbacks as the GPS listener, so fixes from both providers compete through
                // one isBetterLocation check against m_kCurrentLocation.
                m_kNetListener = new LocationListener()
                {
                    
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras)
                    {
                        BQGeoLocationHeloper.this.handleStatusChanged( provider,  status,  extras);
                    }
                    
                    @Override
                    public void onProviderEnabled(String provider)
                    {
                        BQGeoLocationHeloper.this.handleProviderEnabled(provider);
                    }
                    
                    @Override
                    public void onProviderDisabled(String provider)
                    {
                        BQGeoLocationHeloper.this.handleProviderDisabled(provider);
                    }
                    
                    @Override
                    public void onLocationChanged(Location loc)
                    {
                        if( BQGeoLocationHeloper.this.isBetterLocation(loc, m_kCurrentLocation) == true ) {
                            updateLocation(loc, false);
                        }
                    }
                    
                };  
            }
        }
    }

    private boolean initInternal()
	{
		// Repeat calls return true without fetching the manager again.
		if (true == m_bInitialized)
		{
			return true;
		}
		
        m_kLocationMgr = (LocationManager) BQJNIHelper.getSystemServiceWXP(Context.LOCATION_SERVICE);
		if (null == m_kLocationMgr)
		{
			return false;
		}

		// Marked initialized even when both providers are off; start then returns false through
		// isAvailable until one is enabled.
		m_bInitialized=true;
		
		m_kLock = new ReentrantLock();
		if( false == checkAndUpdateProviderStatus())
		{
		    // 利用不可な状態
		    handleProviderNotAvailable();
		}
		
		return true;
	}
	public boolean startInternal()
	{
		// オブジェクトの有効性を確認
		if (null == m_kLocationMgr)
		{
			return false;
		}
		
	    // With no current best, isBetterLocation accepts the next fix unconditionally.
	    m_kCurrentLocation = null;
	    if(useLastKnownLocation)
        {
            final Location lastKnownLocation = getLastKnownLocation();
            if( null != lastKnownLocation)
            {
                // Seeds the best fix and forwards it to native code at once, before any listener
                // is registered.
                updateLocation(lastKnownLocation,true);
            }
        }

	    
		// Setup runs on the UI thread because requestLocationUpdates with a listener needs a
		// Looper thread, and callbacks arrive on that Looper; start returns true before this runs.
		BQJNIHelper.getActivity().runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
			    initListeners();
			    if(null != m_kNetListener )
                {
                    
                    // Updates at most every 5000 ms and only after 10 m of movement; network is
                    // registered before GPS.
                    m_kLocationMgr.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            5000L,
                            10.0F,
                            m_kNetListener);
                }
			    if(null != m_kGpsListener )
                {
                    m_kLocationMgr.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            5000L,
                            10.0F,
                            m_kGpsListener);
                    
                }
			}
		});
		return true;
	}
	
	public boolean stopInternal()
	{
		// オブジェクトの有効性を確認
		if (null == m_kLocationMgr)
		{
			return false;
		}
		
		// Listeners are kept after removal, so a later start registers the same objects again.
		BQJNIHelper.getActivity().runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// 更新を止めておく
			    if( null != m_kGpsListener)
                    m_kLocationMgr.removeUpdates(m_kGpsListener);
			    if( null != m_kNetListener)
                    m_kLocationMgr.removeUpdates(m_kNetListener);
			}
		});
	
		return true;
	}
	
    /**
     * Null-safe comparison in which two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
      }

    public Location getLastKnownLocation(String[] providers)
    {
        Location result = null;
        if( null == m_kLocationMgr)
        {
            return null;
        }
        if( null == providers )
        {
            return null;
        }
        // Null or disabled providers are skipped, and a null last-known location is rejected by
        // isBetterLocation, so the result is null if nothing qualifies, including for an empty
        // array.
        for(String provider : providers) 
        {
            if( null != provider )
            {
                boolean usable = m_kLocationMgr.isProviderEnabled(provider);
                if( usable == false)
                {
                    continue;
                }
                
                Location location = m_kLocationMgr.getLastKnownLocation(provider);
                if( isBetterLocation( location, result ) )
                {
                    result =location;
                }

            }
        }
        return result;
    }

    public boolean isBetterLocation(Location location, Location currentBestLocation)
    {
        if (location == null) {
            return false;
        }

        if( null ==currentBestLocation)
        {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > m_significantlyNewer;
        boolean isSignificantlyOlder = timeDelta < -m_significantlyNewer;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
            // If the new location is significantly older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }
        
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(
            location.getProvider(),
            currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }


    public boolean isUseLastKnownLocation()
    {
        return useLastKnownLocation;
    }

    public void setUseLastKnownLocation(boolean useLastKnownLocation)
    {
        this.useLastKnownLocation = useLastKnownLocation;
    }

    public long getSignificantlyNewer()
    {
        return m_significantlyNewer;
    }

    public void setSignificantlyNewer(long significantlyNewer)
    {
        this.m_significantlyNewer = significantlyNewer;
    }

    public void updateLocation(Location loc, boolean usale)
    {
       
        // Stores the fix as the new best before forwarding it, so the next listener fix is
        // compared against it.
        m_kCurrentLocation = loc;
        onLocationChanged(m_kCurrentLocation);
     }

	
}
