/*
 * Routes analytics calls from static methods to a replaceable IGrowthyPolicy held by the lazily
 * created singleton. The constructor installs RealGrowthyPolicy, which forwards each call to a
 * GrowthyManager obtained from the activity's application context, while SimpleLogGrowthyPolicy
 * implements the same interface by only writing verbose log lines. With the real policy,
 * initialize or login must run before any other call, because its manager starts as null.
 * getInstance also checks that the four GrowthyManager.LoginType values are 0 to 3, the integers
 * that login passes through unchanged.
 */
package jp.co.zenledex.bisque.lib;

import android.util.Log;

import com.linecorp.common.android.growthy.GrowthyManager;

public class BQGrowthyHelper
{
	public static final String TAG = "BQGrowthyHelper";
	/**
	 * Created on the first getInstance call; all static wrappers reach it through getPolicy.
	 */
	public static BQGrowthyHelper instance = null;
	/**
	 * Public and replaceable; each static wrapper dispatches to whatever policy is stored here at
	 * call time.
	 */
	public IGrowthyPolicy policy = null;
	
	public static BQGrowthyHelper getInstance()
	{
		if (instance == null)
		{
			instance = new BQGrowthyHelper();
			
			// Because instance is assigned first, these checks run only on the first call; a
			// mismatch throws AssertionError out of that call. They pin the int codes login
			// forwards, e.g. loginType 1 must mean GUEST_LOGIN.
			if (GrowthyManager.LoginType.LINE_LOGIN.getValue() != 0)
			{
				throw new AssertionError("check login type enum");
			}

			if (GrowthyManager.LoginType.GUEST_LOGIN.getValue() != 1)
			{
				throw new AssertionError("check login type enum");
			}
			if (GrowthyManager.LoginType.OTHER_LOGIN.getValue() != 2)
			{
				throw new AssertionError("check login type enum");
			}
			if (GrowthyManager.LoginType.BEFORE_LOGIN.getValue() != 3)
			{
				throw new AssertionError("check login type enum");
			}
		}
		return instance;
	}
	
	public static IGrowthyPolicy getPolicy()
	{
		return BQGrowthyHelper.getInstance().policy;
	}
	
	/**
	 * Each method matches one GrowthyManager call; loginType uses the 0 to 3 codes checked in
	 * getInstance.
	 */
	public interface IGrowthyPolicy
	{

		void flushAllEvents();

		void flushCustomEvents();

		void flushPresentReceivedEvents();

		void flushPresentSentEvents();

		void flushSequentialEvents();

		void initialize();

		void login(String mid, int loginType);

		void sendProfile(String json, boolean isOverwrite);

		void start();

		void stop();

		void trackCustomEvent(String eventName, String valuesJSONStructureAsString);

		void trackPresentReceivedEventFromAdmin(String content,String tag);
		
		void trackPresentReceivedEventFromUser(String fromMid,String content,String tag);

		void trackPresentSentEvent(String toMid,String content,String tag);

		void trackSequentialEvent(String sequentialEventName, String valueAsString);

	}
	
	/**
	 * Logs each call's arguments under the SimpleLogGrowthy tag at verbose level and does nothing
	 * else; as an inner class it needs an enclosing BQGrowthyHelper to be constructed.
	 */
	public class SimpleLogGrowthyPolicy implements IGrowthyPolicy
	{

		public static final String TAG = "SimpleLogGrowthy";

		@Override
		public void flushAllEvents()
        {
		    Log.v(TAG, "flushAllEvents");
		}

		@Override
		public void flushCustomEvents()
		{
		    Log.v(TAG, "flushCustomEvents");
		}

		@Override
		public void flushPresentReceivedEvents()
		{
		    Log.v(TAG, "flushPresentReceivedEvents");
		}

		@Override
		public void flushPresentSentEvents()
		{
		    Log.v(TAG, "flushPresentSentEvents");
		}

		@Override
		public void flushSequentialEvents()
		{
		    Log.v(TAG, "flushSequentialEvents");
		}

		@Override
		public void initialize()
		{
		    Log.v(TAG, "initialize");
		}

		@Override
		public void login(String mid, int loginType)
		{
			Log.v(TAG, "login "
						+ "userId=" + mid + "/"
						+ "type=" + Integer.toString(loginType));
		}

		@Override
		public void sendProfile(String json, boolean isUpdate)
		{
			Log.v(TAG, "sendProfile "
					+ "json=" + json + "/"
					+ "isUpdate=" + Boolean.toString(isUpdate));
		}

		@Override
		public void start()
		{
		    Log.v(TAG, "start");
		}

		@Override
		public void stop()
		{
		    Log.v(TAG, "stop");
		}

		@Override
		public void trackCustomEvent(String eventName, String valuesJSONStructureAsString)
		{
			Log.v(TAG,  "trackCustomEvent "
						+ "eventName=" + eventName + "/"
						+ "json=" + valuesJSONStructureAsString);
		}

		@Override
		public void trackPresentReceivedEventFromAdmin(String content, String tag)
		{
			Log.v(TAG, "trackPresentReceivedEventFromAdmin "
						+"content="+content+"/"
						+ "tag=" + tag);
		}

		@Override
		public void trackPresentReceivedEventFromUser(String fromMid, String content, String tag)
		{
			Log.v(TAG, "trackPresentReceivedEventFromUser "
						+ "fromMid=" +fromMid + "/"
						+ "content="+content+"/"
						+ "tag=" + tag);
		}

		@Override
		public void trackPresentSentEvent(String mid,String content,String tag)
		{
			Log.v(TAG, "trackPrsentSentEvent "
						+"mid=" + mid + "/"
						+ "content=" + content + "/"
						+ "tag=" + tag);
		}

		@Override
		public void trackSequentialEvent(String sequentialEventName, String valueAsString)
		{
			Log.v(TAG, "trackSequentialEvent "
						+ "seqName=" + sequentialEventName + "/"
						+ "seqValue=" + valueAsString);
		}
	}

	public class RealGrowthyPolicy implements IGrowthyPolicy
	{
		/**
		 * Null until initialize or login runs; every other method dereferences it directly.
		 */
		public GrowthyManager mgr = null;

		@Override
		public void flushAllEvents()
		{
			mgr.flushAllEvents();
		}

		@Override
		public void flushCustomEvents()
		{
			mgr.flushCustomEvents();
		}

		@Override
		public void flushPresentReceivedEvents()
		{
			mgr.flushPresentReceivedEvents();
		}

		@Override
		public void flushPresentSentEvents()
		{
			mgr.flushPresentSentEvents();
		}

		@Override
		public void flushSequentialEvents()
		{
			mgr.flushSequentialEvents();
		}

		@Override
		public void initialize()
		{
			// Obtains a manager without user details; login later replaces it with one built from
			// the user id and login type.
			mgr = GrowthyManager.getInstance(BQJNIHelper.getActivity().getApplicationContext());
		}

		@Override
		public void login(String mid, int loginType)
		{
			// Reassigns mgr on each login, so later calls go to the manager returned for the
			// latest mid and loginType.
			mgr = GrowthyManager.getInstance(BQJNIHelper.getActivity().getApplicationContext(), mid, loginType);
		}

		@Override
		public void sendProfile(String json, boolean isUpdate)
		{

			mgr.sendProfile(json, isUpdate);
		}

		@Override
		public void start()
		{
			mgr.start();
		}

		@Override
		public void stop()
		{
			mgr.stop();
		}

		@Override
		public void trackCustomEvent(String eventName, String valuesJSONStructureAsString)
		{

			mgr.trackCustomEvent(eventName, valuesJSONStructureAsString);
		}

		@Override
		public void trackPresentReceivedEventFromAdmin(String content,String tag)
		{
			mgr.trackPresentReceivedEventFromAdmin(content, tag);
		}

		@Override
		public void trackPresentReceivedEventFromUser(String fromMid, String content, String tag)
		{
			mgr.trackPresentReceivedEventFromUser(fromMid, content, tag);
		}

		@Override
		public void trackPresentSentEvent(String mid, String content,String tag)
		{
			mgr.trackPresentSentEvent(mid, content, tag);
		}

		@Override
		public void trackSequentialEvent(String sequentialEventName, String valueAsString)
		{
			mgr.trackSequentialEvent(sequentialEventName, valueAsString);
		}
	}

	public BQGrowthyHelper()
	{
		// The real policy is the default; another policy takes effect only when assigned to policy
		// after getInstance.
		policy = new RealGrowthyPolicy();
	}

	public static void flushAllEvents()
	{
		// Each wrapper resolves the policy on every call, creating the singleton on first use.
		getPolicy().flushAllEvents();
	}

	public static void flushCustomEvents()
	{
		getPolicy().flushCustomEvents();
	}

	public static void flushPresentReceivedEvents()
	{
		getPolicy().flushPresentReceivedEvents();
	}

	public static void flushPresentSentEvents()
	{
		getPolicy().flushPresentSentEvents();
	}

	public static void flushSequentialEvents()
	{
		getPolicy().flushSequentialEvents();
	}

	/**
	 * With the real policy this or login must come before the other wrappers.
	 */
	public static void initialize()
	{
		getPolicy().initialize();
	}

	/**
	 * loginType is passed through unchanged; e.g. 2 corresponds to OTHER_LOGIN according to the
	 * checks in getInstance.
	 */
	public static void login(String mid, int loginType)
	{
		getPolicy().login(mid, loginType);
	}

	public static void sendProfile(String json, boolean isOverwrite)
	{
		// isOverwrite reaches the policy as its isUpdate argument.
		getPolicy().sendProfile(json, isOverwrite);
	}


	public static void start()
	{
		getPolicy().start();
	}

	public static void stop()
	{
		getPolicy().stop();
	}

	public static void trackCustomEvent(String eventName, String valuesJSONStructureAsString)
	{
		getPolicy().trackCustomEvent(eventName, valuesJSONStructureAsString);
	}

	public static void trackPresentReceivedEventFromAdmin(String content, String tag)
	{
		getPolicy().trackPresentReceivedEventFromAdmin( content, tag);
	}

	public static void trackPresentReceivedEventFromUser(String fromMid,String content,String tag)
	{
		getPolicy().trackPresentReceivedEventFromUser(fromMid, content,tag);
	}

	public static void trackPresentSentEvent(String toMid, String content,String tag)
	{
		getPolicy().trackPresentSentEvent(toMid, content,tag);
	}

	public static void trackSequentialEvent(String sequentialEventName, String valueAsString)
	{
		getPolicy().trackSequentialEvent(sequentialEventName, valueAsString);
	}
}
