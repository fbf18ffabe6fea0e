package com.linecorp.game.cache.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import javax.annotation.Nullable;

import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * SQLite 을 이용해 디스크에 cache 를 저장하는 구현체.
 * 
 * 데이터 쓰기는 별도 쓰레드에서 1초 간격으로 비동기로 일어난다.
 */
public class AsyncSqlCacheManager implements CacheManager {
	public static final String TAG = "AsyncSqlCacheManager";

	/**
	 * Hashed key for "LoginInfo". isExpiredRecord never reports a row with this key as expired, so
	 * it survives reads and clearExpiredCache.
	 */
	public final String unExpiredCacheKey;
	/**
	 * Static, so every instance shares it. 60*60*24*3 = 259200 s. The writer reads it when it
	 * writes a row, so a change affects only rows written afterwards.
	 */
	public static long cacheLifeTimeInterval_s = 60 * 60 * 24 * 3; // 기본값 - 3일로 설정함.
	public static final int ASYNC_WRITER_PERIOD_s = 1;
	public static final int ENCRYPTION_SEED = 85417641;
	
	public static final String LocalCachingDataPrefix = "LocalCacheManager";
	
	public static final String TABLE_NAME = "kvstore";
	public static final String KEY_COLUMN = "key";
	public static final String VALUE_COLUMN = "value";
	public static final String VALUE_COLUMN2 = "value2";
	public static final String [] PROJECTION = { VALUE_COLUMN, VALUE_COLUMN2 };
	public static final String [] EXPIRED_PROJECTION = { KEY_COLUMN, VALUE_COLUMN, VALUE_COLUMN2 };
	public static final String PK_WHERE_CLAUSE = KEY_COLUMN + " = ?";
	
	public final Context mContext;
	public SQLiteDatabase db;
	/**
	 * Pending writes keyed by hashed key. This object is also the lock that the read, write and
	 * clear paths hold around their queue and database work.
	 */
	public final Cache<String, Object> waiting_write = CacheBuilder.newBuilder().<String, Object>build();
	/**
	 * The writer notifies this after every cycle, even an empty one. sync() waits on it.
	 */
	public Object signal_safe_point = new Object();
	public Gson gson = new Gson();
	
	public AsyncSqlCacheManager(Context context) {
		LGEnsure.logParams(TAG, "new AsyncSqlCacheManager", "context", context);
		
		this.mContext = context;
		// Opening the writable database runs CacheDBHelper.onCreate or onUpgrade on the
		// constructing thread when needed.
		db = new CacheDBHelper(context).getWritableDatabase();
		
		unExpiredCacheKey = makeCacheKey("LoginInfo");
		
		// Every instance starts its own writer thread, and that thread loops forever.
		AsyncCacheWriterThread writer = new AsyncCacheWriterThread();
		writer.start();
	}
	
	/**
	 * 접두어를 붙인 이름의 MD5 값으로 캐시 키를 만든다.
	 */
	private String makeCacheKey(String baseName){
		String alias = LocalCachingDataPrefix + "_" + baseName;
		// The same base name always maps to the same 32-hex-digit key, which is what the rows are
		// stored under.
		return makeMD5(alias.intern());
	}
	
	/**
	 * source 문자열을 MD5 16진수 문자열로 변환해준다.
	 */
	private String makeMD5(String source) {
		
		byte[] digest = null;
		StringBuffer hash = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			digest = md.digest(source.getBytes());
			
			for (int i = 0; i < digest.length; i++) {
				// High nibble, then low nibble, one hex digit each, so leading zeros are kept. For
				// example, byte 0x0a gives "0a", and 16 bytes give 32 characters.
				hash.append(Integer.toString((digest[i] & 0xf0) >> 4, 16));
				hash.append(Integer.toString(digest[i] & 0x0f, 16));
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Fail MD5", e);
		}

		return hash.toString();
	}
	
	/**
	 * expirationTime is epoch milliseconds as a decimal string. Null or empty means the row is not
	 * expired. Any other non-numeric text makes Long.parseLong throw NumberFormatException.
	 */
	private boolean isExpiredRecord(String key, String expirationTime){
		if(TextUtils.isEmpty(expirationTime)){
			// 만료 시간이 없으면 검사하지 않음.
			Log.d(TAG, "pass to check expire record.");
			return false;
		}else if( unExpiredCacheKey.equals(key) ){
			// 언제나 유효한 데이터가 있다면 이것들만 예외로 처리함.
			Log.d(TAG, "skip expiration check. key:" + key);
			return false;
		}
		 
		
		//***********************************************************************************
		// 이곳 까지 왔다면 캐시의 만료 여부를 조사한다.
		//***********************************************************************************
		boolean isDeleted = false;

		long expirationMillisec = Long.parseLong(expirationTime);
		Date currentDate = new Date(System.currentTimeMillis());
		Date expirationDate = new Date(expirationMillisec);
		
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		Log.d(TAG, "expirationDate:" + sdFormat.format(expirationDate));
		Log.d(TAG, "currentDate:" + sdFormat.format(currentDate));
		
		// currentDate 가 현재 시간. expirationDate는 파기될 시간.
		// 현재 시간보다 파기될 시간이 더 이전이라면 (> 0) 레코드는 삭제되어야 한다. 
		long timeDiff = currentDate.getTime() - expirationDate.getTime();
		// A row is expired only when now is strictly past its expiration. Equal milliseconds still
		// count as valid.
		if(timeDiff > 0){
			Log.d(TAG, "need to delete this record. expirationTime is over. timeDiff:" + timeDiff);
			isDeleted = true;
		}else{
			isDeleted = false;
		}
		return isDeleted;
	}
	
	@Override
	public void clearExpiredCache(){
		Log.d(TAG, "clearExpiredCache.");
		
		synchronized (waiting_write) {
			try {
				// Pending writes are fresh values and stay queued; only expired rows are deleted.
				db.beginTransaction();

				List<String> deleteList = new ArrayList<String>();
				
				// 일단 키만 모아 놓고 삭제할 레코드만 목록을 뽑아 놓습니다.
				String selection = null;
				String[] selectionArgs = null;
				Cursor cursor = db.query(
				    TABLE_NAME,			//The table to query
				    EXPIRED_PROJECTION, //The columns to return
				    selection, 			//The columns for the WHERE clause
				    selectionArgs, 		//The values for the WHERE clause
				    null, 				//don't group the rows
				    null, 				//don't filter by row groups
				    null				//The sort order
				    );
				
				// 만료된 레코드의 키를 모은다.
				if (cursor.moveToFirst()) {
					do {
						// VALUE_COLUMN2 holds the expiration time, not a second value.
						if( isExpiredRecord(cursor.getString(cursor.getColumnIndex(KEY_COLUMN)), 
								cursor.getString(cursor.getColumnIndex(VALUE_COLUMN2))) ){
							deleteList.add(cursor.getString(cursor.getColumnIndex(KEY_COLUMN)));
							Log.d(TAG, "expired record key:" + cursor.getString(cursor.getColumnIndex(KEY_COLUMN)));
						}
						
					} while (cursor.moveToNext());
				}
				cursor.close();
				Log.d(TAG, "selected expired cache rows: " + deleteList.size());
				
				// 실제로 모인 목록만 삭제한다.
				if( deleteList.size() > 0 ){
					int deleteCount = 0;
					
					String [] keaArray = deleteList.toArray( new String[deleteList.size()] );
					// Builds one placeholder per key. With 3 keys, new char[2] is two '\0'
					// characters, which become "?,?," and then "?,?,?)". The size > 0 check
					// matters: with 0 keys, new char[-1] would throw.
					String deleteWhere = KEY_COLUMN + " IN ("
					        + new String(new char[keaArray.length - 1]).replace("\0", "?,")
					        + "?)";
					deleteCount = db.delete(TABLE_NAME, deleteWhere, keaArray);
				    Log.d(TAG, "deleteCount: " + deleteCount );
				}
				
				// Commits only when nothing above threw. Otherwise endTransaction rolls back, and
				// no rows are deleted.
				db.setTransactionSuccessful();

			} catch (Exception e) {
				Log.e(TAG, "Could not get and delete target records. e:" + e.toString());
			}finally{
				db.endTransaction();
			}
		}
	}

	/*
	**************************************************************************************
	* writer queue 로 모으고 1초 간격으로 데이터를 DB에 날리는 thread
	**************************************************************************************
	*/
	private class AsyncCacheWriterThread extends Thread {
		public static final String TAG = AsyncSqlCacheManager.TAG + "#AsyncWriter";
		public final Gson gson = new Gson();

		@Override
        public void run() {
			// 무조건 1초를 기다린 후, 현재 waiting_write에 쌓인 오브젝트들을 재빨리 빼낸다.
			// 모인 오브젝트들은 하나씩 각 키에 대응되도록 DB에 적절한 형태로 변환 후 저장.
			while( true ){	
				// 과도한 CPU 점유를 막기 위해 1초 sleep을 적용합니다.
				try {
					Thread.sleep(ASYNC_WRITER_PERIOD_s * 1000);	
				} catch (InterruptedException e) {
					// 인터럽트는 무시하고 계속 진행한다.
				}
				
				Map<String, Object> copyOfAll;
				synchronized (waiting_write) {
					// The snapshot, clear and database write all happen under the lock, so a read or a
					// clear never finds a value taken from the queue but not yet in the table.
					copyOfAll = ImmutableMap.copyOf(waiting_write.asMap());
					waiting_write.invalidateAll();
				
					if(copyOfAll.size() != 0){
						db.beginTransaction();

						// 꺼낸 데이터를 한번에 DB에 기록합니다.
						for (Map.Entry<String, Object> entry : copyOfAll.entrySet()) {
							String key = entry.getKey();
							Object object = entry.getValue();
						
							// 그 사이에 같은 키로 새 값이 들어왔다면 이번에는 기록하지 않습니다.
							if( waiting_write.getIfPresent(key) != null)
							{
								Log.d(TAG, "skipping writing cache for key: " + key + " (new value appeared)");
								continue;
							}

							try {
								//***************************************************************************
								// cache data : value
								//***************************************************************************	
								String json = gson.toJson(object);
						
								Log.i(TAG, "value key:(" + key + ")");
								// 암호화에 실패하면 평문 그대로 저장된다.
								String encryptData = json;
								try {
									// An empty JSON string is stored as "" without encryption. The read
									// path treats "" as no data.
									if(TextUtils.isEmpty(json)){
										encryptData = "";	
									}else{
										encryptData = AES128.encrypt(mContext, ENCRYPTION_SEED, json);
									}
								} catch (Exception e) {
									Log.e(TAG, "Could not encrypt target data. e:" + e.toString());
								}
						
								ContentValues values = new ContentValues();
		
								values.put(KEY_COLUMN, key);
								values.put(VALUE_COLUMN, encryptData);
						
								//***************************************************************************
								// cache data : expriation date
								//***************************************************************************	
								long currentMillisec = System.currentTimeMillis();
								Date currentDate = new Date(currentMillisec);
						
								SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								Log.d(TAG, "writing cache for key: " + key + ", with current date: " + sdFormat.format(currentDate));
						
								Date expirationDate = new Date( currentDate.getTime() + (cacheLifeTimeInterval_s * 1000) );
								Log.d(TAG, "expiration date: " + sdFormat.format(expirationDate));
						
								// Stored as a decimal string of epoch milliseconds because the column is
								// TEXT. With the default 259200 s, this is now + 259,200,000 ms.
								values.put(VALUE_COLUMN2, String.valueOf(currentDate.getTime() + (cacheLifeTimeInterval_s * 1000)));
		
					            try
					            {
					            	// 키 충돌이 발생하면 replace 한다.
					            	db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
					            }
					            catch(SQLiteFullException e)
					            {
					        		// Only this row is lost. The transaction is still committed with the
					        		// other rows.
					        		Log.i(TAG, "SQLiteFullException:" + e.toString());
					            }
							} catch (Exception e) {
								// A value that cannot be serialized or stored is lost alone; the others are
								// still committed and the writer goes on.
								Log.e(TAG, "Could not write cache for key: " + key + ", e:" + e.toString());
							}
			            
						}

						db.setTransactionSuccessful();
						db.endTransaction();
					}
				}
	
				// sync() 에서 기다리는 쓰레드를 깨웁니다.
				synchronized (signal_safe_point) {
					// Wakes every waiter, but only those already waiting. A sync() that starts
					// after this point waits for the next cycle.
					signal_safe_point.notifyAll();
				}
			}
		}

	}

	@Override
	public <T> void writeLocalCachingData(String key, @Nullable T object)
	{
		String cacheKey = makeCacheKey(key);
		
		synchronized (waiting_write) {
			// 어차피 put 메소드를 이용하면 이전 키에 해당하는 데이터가 있다면 무시되고 새로운 객체가 그 값을 대체하기 때문에 필요한 데이터를 빠른 시간에 쌓을 수 있습니다.
			// 다만 아직 디스크로 내리가는 작업이 지연되면 일정 시간이 지난 후 어차피 가장 최신의 객체가 캐시로 사용됩니다.
			Object oldVal = waiting_write.getIfPresent(cacheKey);
			// When the queued value equals the new one, nothing changes. Otherwise put replaces
			// the older queued value.
			if(oldVal != null && object.equals(oldVal)){
				// 기존에 waiting_write에 대기 중인 데이터와 같에 기록할 데이터가 같다면 그냥 무시한다.
				Log.d(TAG, "waiting_write cache with cacheKey: " + key + ", key:" + cacheKey + ". skip same object.");
				return;
			}
			
			Log.d(TAG, "write cache with cacheKey: " + key + ", key:" + cacheKey + ". local db.");
			waiting_write.put(cacheKey, object);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
    @Nullable
	public <T> T readLocalCachingData(String key, Class<T> dstClzz)
	{
		Log.d(TAG, "read cache with key: " + key + ", lifeTime:" + cacheLifeTimeInterval_s);
		String cacheKey = makeCacheKey(key);
		
		// 1. waiting_write 에 데이터가 있다면 우선순위로 쌓여 있는 대상이 가장 우선입니다.
		// 2. 디스크에 직접 접근해서 데이터를 읽습니다.
		synchronized (waiting_write) {
			//***************************************************************************
			// 1. Waiting write data key check
			//***************************************************************************	
			Object object = waiting_write.getIfPresent(cacheKey);
			if(object != null){
				Log.d(TAG, "read through in waiting_write cache for cacheKey: " + key + ", key: " + cacheKey);
				// A pending value is returned as the same instance, not round-tripped through
				// JSON. The cast throws ClassCastException if dstClzz does not match the queued
				// type.
				return dstClzz.cast(object);
			}
			
			//***************************************************************************
			// 2. SQLite database direct access
			//***************************************************************************
			Log.d(TAG, "read through sqlite db for cacheKey: " + key + ", key: " + cacheKey);
			T retObj = null;
			String encryptData = "";
	
			String selection = PK_WHERE_CLAUSE;
			String[] selectionArgs = {cacheKey};
			
			String expirationTime = "";
			Cursor cursor = db.query(
			    TABLE_NAME,  //TABLE
			    PROJECTION, //PROJECTION
			    selection, //selection
			    selectionArgs, 
			    null, 
			    null, 
			    null
			    );
	
			if (cursor.moveToFirst()) {
				//값을 가져옵니다.
				encryptData = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN));
				expirationTime = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN2));
			}
			cursor.close();
			
			//*************************************************************************************************
			// 일단 cache를 읽기 전에 만료된 record 인 경우에는 ttl를 초과된 key 또는 레코드라면.. 폐기 처리를 한다.
			//*************************************************************************************************
			if( isExpiredRecord(cacheKey, expirationTime) ){
				try{
					// 사용기간이 지난 레코드를 지운다.
					db.beginTransaction();
	
					int deletedRows = -1;
					deletedRows = db.delete(TABLE_NAME, PK_WHERE_CLAUSE, selectionArgs);
				    Log.d(TAG, "deleteCount: " + deletedRows );
	
					db.setTransactionSuccessful();
					
				} catch (Exception e) {
					Log.e(TAG, "Could not delete target records. e:" + e.toString());
				}finally{
					db.endTransaction();
				}
				
				// 기간이 만료되었으므로 데이터를 비운다.
				encryptData = "";
				Log.d(TAG, "deleted cacheKey: " + key + ", key: " + cacheKey);
			}
	
			try {
				if(TextUtils.isEmpty(encryptData)){ 
					encryptData = "";
				}else{
					// If decrypting throws, encryptData still holds the stored text, and that text
					// is what gets handed to Gson below.
					encryptData = AES128.decrypt(mContext, ENCRYPTION_SEED, encryptData);
				}
				
				Log.d(TAG, "raw data: key("+ cacheKey +"), expirationTime("+ expirationTime +")");
			} catch (Exception e) {
				Log.e(TAG, "Could not decrypt target data. e:" + e.toString());
			}
			
			// 1. 디스크에 저장되어 있는게 아무 정보가 없는 경우 (캐시를 완전 비운 경우 등..)
			// 2. 최초 앱 실행으로 인하여 아직 디스크에 저장하지 않은 경우.
			// 3. 정상적인 캐시 데이터가 있는 경우..
			if(encryptData != null && encryptData.length() > 0){
				try {
					// Text that is not valid JSON is logged and gives null.
					retObj = gson.fromJson(encryptData, dstClzz);
				} catch (JsonSyntaxException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			
			// null when there is no row, the row is expired or empty, or the text could not be
			// parsed.
			return retObj;
		}
	}

	
	@Override
	public void setCacheLifeTimeInterval(long cacheLifeTimeInterval_s) {
		Log.d(TAG, "setCacheLifeTimeInterval. old:" + AsyncSqlCacheManager.cacheLifeTimeInterval_s + ", new:" + cacheLifeTimeInterval_s);
		// Zero or negative values are ignored and the old interval is kept. Because the field is
		// static, this applies to every instance.
		if(cacheLifeTimeInterval_s > 0){
			AsyncSqlCacheManager.cacheLifeTimeInterval_s = cacheLifeTimeInterval_s; 
		}else{
			Log.d(TAG, "setCacheLifeTimeInterval. skip input paramter. using old one:" + AsyncSqlCacheManager.cacheLifeTimeInterval_s);
		}		
	}

	/**
	 * writer 쓰레드가 한 주기를 마칠 때까지 기다린다.
	 */
	@Override
	public void sync() throws InterruptedException {
		synchronized (signal_safe_point) {
			// Blocks with no timeout until the writer's next notify. A notify sent before this
			// wait starts is not seen here. Each cycle wakes every sync() caller.
			signal_safe_point.wait();
		}
	}
	
	@Override
	public void clearCacheAll() {
		Log.d(TAG, "clearCacheAll.");
		
		synchronized (waiting_write) {
			try {
				// Pending writes are dropped so that queued values are not written into the table
				// after it is emptied.
				waiting_write.invalidateAll();
				db.beginTransaction();

				//*************************************************************************************************
				// 다음과 같이 테이블 전체를 비우기
				//*************************************************************************************************
				String sql = MessageFormat.format("DELETE FROM {0}", TABLE_NAME);
				db.execSQL(sql);
				db.setTransactionSuccessful();

			} catch (Exception e) {
				Log.e(TAG, "Could not delete target table records. e:" + e.toString());
			}finally{
				db.endTransaction();
			}
		}
	}

	static class CacheDBHelper extends SQLiteOpenHelper {
		
		// Database Version : 새 버전으로 업그레이드 하는 경우 이 값을 올린다
		public static final int DATABASE_VERSION = 2;
		// 베이스 테이블 생성 이름과 버전 
		public static final String DATABASE_NAME = "lgc-cache.db";
		
		public CacheDBHelper(Context context)
		{
			// Raising DATABASE_VERSION triggers onUpgrade on existing installs.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "onCreate> ");
			
			// 표준 SQL 의 캐시 테이블 생성문
			db.execSQL(MessageFormat.format("CREATE TABLE {0} ( " +
                    "{1} TEXT PRIMARY KEY, " +
                    "{2} TEXT, " +
                    "{3} TEXT)", 
                    TABLE_NAME, KEY_COLUMN, VALUE_COLUMN, VALUE_COLUMN2
                    ));

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "onUpgrade> oldVersion:" + oldVersion + ", newVersion:" + newVersion);
			
			// 이전 버전을 폐기하고 새로운 버전을 새로 생성한다.
			String sql = MessageFormat.format("DROP TABLE IF EXISTS {0}", TABLE_NAME);
			// Every cached row is discarded when the version changes. Nothing is migrated.
			db.execSQL(sql);
			onCreate(db);
			
		}
	}
}
