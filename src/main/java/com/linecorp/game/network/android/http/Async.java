/*
 * Runs a request that yields a Future, waits a bounded time for its result, and returns a value to
 * the caller while reporting the outcome to a CacheDecisionCallback on a separate executor. If a
 * response arrives within async_timeout_ms, the caller gets it and the callback's boolean result
 * decides whether it is cached. On failure or timeout the caller gets the cached value for the
 * key, and the callback later receives the late response, an error value or a timeout value. req
 * and reqWith take the same steps and differ only in how they read and write the cache.
 */
package com.linecorp.game.network.android.http;

import javax.annotation.Nullable;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 비동기로 HTTP 요청을 하고, 그 결과를 콜백 한다.
 */
public class Async {
    public static final String TAG = Async.class.getName();
    /**
     * Every listener call made by req and reqWith, and the second wait after a timeout, run on
     * this executor, so the calling thread never blocks on the listener.
     */
    public final ExecutorService callback_executor;
    /**
     * How long req and reqWith block the caller on the future before falling back to the cache; it
     * is also the base that safe_timeout multiplies.
     */
    public final long async_timeout_ms;
    /**
     * Lower bound, in milliseconds, for the second wait that follows a timeout.
     */
    public static final long MINIMUM_SAFE_TIMEOUT = 10 * 1000L;
    /**
     * Read when a fallback value is returned, and written when the listener accepts a response.
     */
    public final CacheManager cacheManager;

    public Async(CacheManager cacheManager,
                 final ExecutorService callback_executor,
                 final long async_timeout_ms)   {
        this.callback_executor = callback_executor;
        this.async_timeout_ms = async_timeout_ms;
        this.cacheManager = cacheManager;
    }

    private <V> void execAsyncCallback(final CacheDecisionCallback<V> callback, final V response){
        callback_executor.submit(new Runnable() {
            @Override
            public void run() {
                callback.recv(response);
            }
        });

    }

    /**
     * The Future is obtained on the calling thread, and the caller gets either the fresh response
     * or the value cached under cacheKey, read as responseClass; the listener is called afterwards
     * on callback_executor.
     */
    public  <V> V  req(final Callable<Future<V>> request,
                                         final String cacheKey,
                                         final CacheDecisionCallback<V> clbk,
                                         Class<? extends V> responseClass,
                                         final V error_client_response,
                                         final V timeout_response) {

        Log.i(TAG, "async_timeout_ms:" + async_timeout_ms);

        final Future<V> _future_response;

        try {
            // request.call() is expected to hand back a Future for work already started; a thrown
            // exception and a null Future are both treated as a client error.
            _future_response = request.call();
        } catch (Exception e) {
            Log.e(TAG, "error while creating future for Async#req execution.", e);
            callback_executor.submit(new Runnable() {
                @Override
                public void run() {
                    clbk.recv(error_client_response);
                }
            });
            return cacheManager.readLocalCachingData(cacheKey, responseClass);
        }

        if (_future_response == null) {
            Log.e(TAG, "received a null value from the future creation procedure in Async#req.");
            callback_executor.submit(new Runnable() {
                @Override
                public void run() {
                    clbk.recv(error_client_response);
                }
            });
            return cacheManager.readLocalCachingData(cacheKey, responseClass);
        }


        final Future<V> future_response = _future_response;

        try {
            Log.d(TAG, "will be called getFuture.");
            // A TimeoutException jumps to the catch below, while interrupt and execution failures
            // come back from getFuture as null.
            final V response = getFuture(future_response, async_timeout_ms, TimeUnit.MILLISECONDS);
            // A failed task and a task whose result is null look the same here, and both are
            // reported as a client error.
            if (response == null) {
                Log.e(TAG, "null response from future! propagating error_client_response to callback!.");
                callback_executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        clbk.recv(error_client_response);
                    }
                });
                return cacheManager.readLocalCachingData(cacheKey, responseClass);
            } else {

                // Wraps the listener so that its return value decides caching: true, with a
                // non-null cacheManager, stores the response under cacheKey. It passes the
                // captured response rather than its argument, and here the two are the same
                // object.
                final CacheDecisionCallback<V> firstCallback = new CacheDecisionCallback<V>() {
                    @Override
                    public boolean recv(V o) {
                        Log.i(TAG, ">>> execAsyncCallback <<< ");

                        boolean isEffectiveCacheData = clbk.recv(response);

                        if (isEffectiveCacheData && cacheManager != null) {
                            cacheManager.writeLocalCachingData(cacheKey, response);
                            return true;
                        }

                        return false;
                    }
                };

                callback_executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        firstCallback.recv(response);
                    }
                });

                // The caller gets the fresh response at once, but the listener and any cache write
                // run later on another thread, so a cache read made right after this return may
                // not yet see the response.
                return response;
            }
        } catch (TimeoutException e) {
            Log.i(TAG, "timeout occurred. async_timeout_ms:" + async_timeout_ms);

            // The second wait runs on callback_executor so the caller is not held past
            // async_timeout_ms. For example, with async_timeout_ms at 3000, it waits up to a
            // further 30000 ms on the same future.
            callback_executor.submit(new Runnable() {
                @Override
                public void run() {
                    long t = safe_timeout();
                    try {
                        Log.d(TAG, "timeout case - getFuture again(safe_timeout:" + String.valueOf(t) + ").");
                        final V resp = getFuture(future_response, t, TimeUnit.MILLISECONDS);
                        Log.d(TAG, "future get - resp:" + (resp == null ? "resp is null." : "resp is not null."));
                        if (resp != null ) {
                            Log.d(TAG, "call execAsyncCallback again.");
                            // Makes the same cache decision as the first callback, but uses its
                            // argument, which is the late response.
                            final CacheDecisionCallback<V> secondCallback = new CacheDecisionCallback<V>() {
                                @Override
                                public boolean recv(V o) {
                                    Log.i(TAG, ">>> [second] execAsyncCallback start<<< ");

                                    boolean isEffectiveCacheData = clbk.recv(o);

                                    Log.i(TAG, ">>> [second] execAsyncCallback end<<< ");

                                    if (isEffectiveCacheData && cacheManager != null) {
                                        cacheManager.writeLocalCachingData(cacheKey, o);
                                        return true;
                                    }

                                    return false;

                                }
                            };


                            callback_executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    secondCallback.recv(resp);
                                }
                            });

                        } else {
                            Log.e(TAG, "resp is null. callback recv with error_client_response.");
                            // Called directly on this worker thread, whereas a late success is
                            // handed to callback_executor again.
                            clbk.recv(error_client_response);
                        }
                        Log.d(TAG, "callback recv called.");
                    } catch (TimeoutException e2) {
                        Log.e(TAG, "Safe timeout (" + String.valueOf(t) + "ms) reached!", e2);
                        // The second wait also ran out: the listener gets timeout_response and
                        // nothing is written to the cache.
                        clbk.recv(timeout_response);
                    } finally {
                        Log.d(TAG, "future response will be stopped.");
                        // Runs on every exit from the second wait. It has no effect if the task
                        // has already finished; otherwise it interrupts the request that is still
                        // running.
                        future_response.cancel(true);
                        Log.d(TAG, "future response stopped.");
                    }
                }
            });
            // Reached right after the follow-up task is submitted, so the caller gets the cached
            // value without waiting for the late result.
            V cachedResponse = cacheManager.readLocalCachingData(cacheKey, responseClass);
            Log.i(TAG, "end of req.");
            return cachedResponse;
        }
    }

    /**
     * HTTP 요청을 하고, 콜백이 유효하다고 판단하면 response를 캐싱 한다.
     * req 함수 변형
     */
    public  <V> V  reqWith(final Callable<Future<V>> request,
                         final String cacheKey,
                         final CacheDecisionCallback<V> clbk,
                         Class<V> responseClass,
                         final V error_client_response,
                         final V timeout_response) {

        // Follows the same steps as req, but every cache read and write goes through a helper
        // built for this call over the same cacheManager, and responseClass must be exactly V.
        final HttpResponseCacheHelper httpResponseCacheHelper = new HttpResponseCacheHelper(cacheManager);

        Log.i(TAG, "async_timeout_ms:" + async_timeout_ms);

        final Future<V> _future_response;

        try {
            _future_response = request.call();
        } catch (Exception e) {
            Log.e(TAG, "error while creating future for Async#req execution.", e);
            callback_executor.submit(new Runnable() {
                @Override
                public void run() {
                    clbk.recv(error_client_response);
                }
            });
            return httpResponseCacheHelper.getCachedResponseWithClassType(cacheKey, responseClass);
        }

        if (_future_response == null) {
            Log.e(TAG, "received a null value from the future creation procedure in Async#req.");
            callback_executor.submit(new Runnable() {
                @Override
                public void run() {
                    clbk.recv(error_client_response);
                }
            });
            return httpResponseCacheHelper.getCachedResponseWithClassType(cacheKey, responseClass);
        }


        final Future<V> future_response = _future_response;

        try {
            Log.d(TAG, "will be called getFuture.");
            final V response = getFuture(future_response, async_timeout_ms, TimeUnit.MILLISECONDS);
            if (response == null) {
                Log.e(TAG, "null response from future! propagating error_client_response to callback!.");
                callback_executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        clbk.recv(error_client_response);
                    }
                });
                return httpResponseCacheHelper.getCachedResponseWithClassType(cacheKey, responseClass);
            } else {


                final CacheDecisionCallback<V> firstCallback = new CacheDecisionCallback<V>() {
                    @Override
                    public boolean recv(V o) {
                        Log.i(TAG, ">>> execAsyncCallback <<< ");

                        boolean isEffectiveCacheData = clbk.recv(response);

                        if (isEffectiveCacheData && cacheManager != null) {
                            // Writes through the helper only when the listener returns true and
                            // cacheManager is non-null.
                            httpResponseCacheHelper.setHttpResponseToCache(cacheKey, response);
                            return true;
                        }

                        return false;
                    }
                };

                callback_executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        firstCallback.recv(response);
                    }
                });

                return response;
            }
        } catch (TimeoutException e) {
            Log.i(TAG, "timeout occurred. async_timeout_ms:" + async_timeout_ms);

            // Mirrors the timeout path of req: one more wait of safe_timeout on callback_executor,
            // then the late response, the error value or the timeout value goes to the listener,
            // and the future is cancelled at the end.
            callback_executor.submit(new Runnable() {
                @Override
                public void run() {
                    long t = safe_timeout();
                    try {
                        Log.d(TAG, "timeout case - getFuture again(safe_timeout:" + String.valueOf(t) + ").");
                        final V resp = getFuture(future_response, t, TimeUnit.MILLISECONDS);
                        Log.d(TAG, "future get - resp:" + (resp == null ? "resp is null." : "resp is not null."));
                        if (resp != null ) {
                            Log.d(TAG, "call execAsyncCallback again.");
                            final CacheDecisionCallback<V> secondCallback = new CacheDecisionCallback<V>() {
                                @Override
                                public boolean recv(V o) {
                                    Log.i(TAG, ">>> [second] execAsyncCallback start<<< ");

                                    boolean isEffectiveCacheData = clbk.recv(o);

                                    Log.i(TAG, ">>> [second] execAsyncCallback end<<< ");

                                    if (isEffectiveCacheData && cacheManager != null) {
                                        httpResponseCacheHelper.setHttpResponseToCache(cacheKey, o);
                                        return true;
                                    }

                                    return false;

                                }
                            };


                            callback_executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    secondCallback.recv(resp);
                                }
                            });

                        } else {
                            Log.e(TAG, "resp is null. callback recv with error_client_response.");
                            clbk.recv(error_client_response);
                        }
                        Log.d(TAG, "callback recv called.");
                    } catch (TimeoutException e2) {
                        Log.e(TAG, "Safe timeout (" + String.valueOf(t) + "ms) reached!", e2);
                        clbk.recv(timeout_response);
                    } finally {
                        Log.d(TAG, "future response will be stopped.");
                        future_response.cancel(true);
                        Log.d(TAG, "future response stopped.");
                    }
                }
            });
            // Returned while the follow-up task may still be waiting, so this is the cached value
            // as it stood before any late response.
            V cachedResponse = httpResponseCacheHelper.getCachedResponseWithClassType(cacheKey,responseClass);
            Log.i(TAG, "end of req.");
            return cachedResponse;
        }
    }



    /**
     * Ten times the first wait, but never below MINIMUM_SAFE_TIMEOUT: 3000 ms gives 30000 ms,
     * while 500 ms gives max(5000, 10000) = 10000 ms.
     */
    private long safe_timeout() {
        return Math.max(async_timeout_ms * 10, MINIMUM_SAFE_TIMEOUT);
    }

    /**
     * Future에서 응답을 가져 오는 메소드.
     */
    @Nullable public static <V> V getFuture(
            final Future<V> _future,
            final Long timeMilliseconds,
            final TimeUnit unit)
            throws TimeoutException {
        // Blocks for up to the given time. Of the checked exceptions, only TimeoutException
        // reaches the caller. An interrupt is logged and the thread's interrupt flag is set again,
        // and a failure inside the task is logged; both end in a null return.
        try {
            return _future.get(timeMilliseconds, unit);
        } catch (InterruptedException ie) {
            Log.e(TAG, "InterruptedException error while getting future", ie);
            Thread.currentThread().interrupt();
        } catch (ExecutionException ee) {
            Log.e(TAG, "ExecutionException error while getting future", ee);
        }
        Log.e(TAG, "error while getting future return null.");
        return null;
    }

    /**
     * Single-method listener for a response that may be null; unlike CacheDecisionCallback, it
     * returns nothing, so it cannot steer caching.
     */
    public interface Receiver<V> {
        public void recv(@Nullable final V response);
    }
}
