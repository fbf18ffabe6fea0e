package jp.co.zenledex.bisque.lib;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AwaitInvoker implements Runnable
{
	public Runnable m_runnable;
	public CountDownLatch m_signal;
	
	public AwaitInvoker()
	{
		m_runnable = null;
		m_signal = null;
	}

	public boolean invokeAndWait(Handler handler, Runnable runnable, int timeoutMsec)
	{
		// Each call posts its own invoker, so a run left over from a timed-out call keeps its own
		// runnable and latch.
		AwaitInvoker call = new AwaitInvoker();
		call.m_runnable = m_runnable = runnable;
		call.m_signal = m_signal = new CountDownLatch(1);
		handler.post(call);
		boolean result = false;
		try {
			// False on timeout or interruption; the posted runnable may still run later and
			// overwrite nothing the caller holds.
			result = call.m_signal.await(timeoutMsec, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}

	@Override
	public void run()
	{
		try {
			m_runnable.run();
		} finally {
			// In finally so a throwing runnable still releases the waiting thread instead of
			// leaving it blocked until timeout.
			m_signal.countDown();
		}
	}
}
