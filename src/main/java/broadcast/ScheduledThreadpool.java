/*
 * Provides static helpers that run a ListenMethod callback periodically, each call on its own
 * one-thread scheduler. One runs it once a day from a given time of day; the other runs it at a
 * fixed interval in seconds.
 */
package broadcast;

import android.annotation.SuppressLint;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tools.TimeStampTool;

@SuppressLint("SimpleDateFormat")
/* 定时线程池一天执行一次 */
public class ScheduledThreadpool {

	/**
	 * 每天在指定时间执行一次
	 *
	 * @param timeTemp 从夜间某个时间开始，执行定时任务
	 * @param listen
	 *            要定时执行的方法接口回调
	 */
	public static void executeEightAtNightPerDay(String timeTemp, final ListenMethod listen) {
		final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

		final long oneDay = 24L * 60 * 60 * 1000;// 一天的毫秒数
		// The delay is the target instant minus now, and if that is not in the future one day is
		// added. For example, a target of 20:00 at 21:00 gives −1 h, which becomes 23 h.
		long initDelay = TimeStampTool.getTimeMillis(timeTemp) - System.currentTimeMillis();

		// 设定的时间已过，则推迟一天
		if (initDelay <= 0)
			initDelay = initDelay + oneDay;
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				listen.methodExecut();
			}
		}, initDelay, oneDay, TimeUnit.MILLISECONDS);// 延迟initDelay后执行一次方法，然后每隔oneDay执行一次
	}

	public interface ListenMethod {
		/**
		 * 要执行的方法
		 */
		void methodExecut();
	}

	/**
	 * startTime is an initial delay in seconds, not a clock time, and secondsDelay is the period
	 * between runs.
	 */
	public static void repeatExecution(long startTime, long secondsDelay, final ListenMethod listen) {
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				listen.methodExecut();
			}
		}, startTime, secondsDelay, TimeUnit.SECONDS);
	}
}
