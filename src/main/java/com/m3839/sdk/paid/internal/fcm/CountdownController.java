/*
 * Singleton one-second ticker that reports elapsed time every interval seconds and fires
 * FcmPopupConfig items when a separate countdown reaches their moment value. startTicking sets
 * the interval and posts tickTask only once; each run reschedules itself after 1000 ms until
 * finished is set or stopTicking removes it.
 */
package com.m3839.sdk.paid.internal.fcm;

import android.os.Handler;

import com.m3839.sdk.paid.internal.util.Logger;
import com.m3839.sdk.paid.internal.fcm.model.FcmPopupConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现字段 moment 的“倒计时事件回调”与字段 interval 的“逝去（周期）事件回调”
 */
public class CountdownController {
	// 计时间隔时间
	private int interval;
	private int elapsedSeconds = 0;
	// 总的倒计时时间
	private int remainingSeconds = -1;
	private List<FcmPopupConfig> items = new ArrayList<>();
	private TickListener listener;
	/**
	 * The Handler is created on the first getInstance call, so ticks run on that thread's Looper.
	 */
	private Handler handler = new Handler();
	private boolean finished = false;
	private boolean running = false;

	public static CountdownController getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		private static final CountdownController INSTANCE = new CountdownController();
	}

	private CountdownController() {}

	public void setFinished(boolean finished) {
		this.finished = finished;
		// Clearing the flag restarts ticking by posting tickTask again.
		if (!finished) {
			handler.removeCallbacks(tickTask);
			handler.post(tickTask);
		}
	}

	public void setListener(TickListener listener) {
		this.listener = listener;
	}

	// 设置计数间隔并开始任务
	public void startTicking(int sec) {
		interval = sec;
		if (!running) {
			handler.post(tickTask);
			this.running = true;
		}
	}

	public void setCountdown(int sec, List<FcmPopupConfig> newItems) {
		remainingSeconds = sec;
		// Items are appended, so repeated calls accumulate them.
		if (newItems != null) this.items.addAll(newItems);
	}

	// 停止任务
	public void stopTicking() {
		handler.removeCallbacks(tickTask);
		this.running = false;
	}

	public int getElapsedSeconds() {
		return elapsedSeconds;
	}

	// 定义任务
	private Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			if (interval > 0) {
				elapsedSeconds++;

				// With an interval of 60, onElapsed fires at 60, 120 and 180 elapsed seconds.
				if (elapsedSeconds >= interval && elapsedSeconds % interval == 0) {
					if(listener != null)
						listener.onElapsed(elapsedSeconds);
				}

				// A value of -1 marks that no countdown is set, and it is not decremented.
				boolean counting = remainingSeconds != -1;
				if(counting) remainingSeconds--;

				for(int i = 0;i < items.size();i++){
					FcmPopupConfig item = items.get(i);
					if (item == null) continue;
					// Only the first matching item fires on each tick, and only when a listener is
					// set.
					if (item.moment == remainingSeconds) {
						if (listener != null) {
							Logger.log("m3839", "倒计时 -->" + remainingSeconds);
							listener.onItemDue(item);
							break;
						}
					}
				}

				// When the countdown reaches zero, the listener gets a final onElapsed and ticking
				// stops.
				if (counting && remainingSeconds <= 0 && listener != null) {
					listener.onElapsed(elapsedSeconds);
					handler.removeCallbacks(tickTask);
					finished = true;
				}

				if (!finished) handler.postDelayed(this, 1000);
			} else {
				// 间隔无效时停止计时
				handler.removeCallbacks(tickTask);
				finished = true;
			}
		}
	};

	// 监听器接口：提供时间倒计时和逝去时间的回调
	public interface TickListener {
		void onElapsed(int elapsedSeconds);
		void onItemDue(FcmPopupConfig config);
	}
}
