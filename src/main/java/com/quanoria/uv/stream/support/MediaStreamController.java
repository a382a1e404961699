/*
 * Plays an IMediaStream in real time through listener events. play schedules a poll task every 50
 * ms that pulls tags from the stream into a DelayedListener while the play limit allows and less
 * than bufferTime of media is scheduled ahead. DelayedListener re-stamps each frame from its own
 * start and schedules delivery at the configured audio or video delay past that timestamp. When
 * the last scheduled delivery has run with no error or stall, the poll task cancels itself and
 * fires onStop. Switching streams chains a new DelayedListener to the old one so the timestamps
 * continue.
 */
package com.quanoria.uv.stream.support;

import com.quanoria.uv.stream.IMediaStream;
import com.quanoria.uv.stream.MediaData;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Media stream controller.
 * Features: play from media stream with configurable delay and/or buffer time, time limit, timeouts and released-notification.
 */
public final class MediaStreamController extends AbstractMediaStreamController
{
	/**
	 * Highest media timestamp that is still pulled; play stores Long.MAX_VALUE for a negative
	 * limit.
	 */
	private AtomicLong                 playLimit        = new AtomicLong(0);
	/**
	 * Milliseconds of media that may be scheduled ahead of the current time before polling stops
	 * pulling.
	 */
	private AtomicInteger              bufferTime       = new AtomicInteger(500);
	private AtomicInteger              audioDelay       = new AtomicInteger(0);
	private AtomicInteger              videoDelay       = new AtomicInteger(0);
	private AtomicInteger              timeout          = new AtomicInteger(5000);
	/**
	 * rtime given to the first frame of each stream after a stream switch.
	 */
	private AtomicInteger              firstFrameRtime  = new AtomicInteger(100);

	private ScheduledExecutorService   scheduler        = null;
	/**
	 * True only when this controller created the scheduler, so release shuts down only a scheduler
	 * it owns.
	 */
	private boolean                    ownsScheduler    = false;

	private long                       startTime        = 0;
	private ScheduledFuture<?>         pollTask         = null;

	private IMediaStream               stream           = null;
	private DelayedListener            delayedListener  = null;

	/**
	 * Uses a 500 ms buffer and a 1000 ms delay for both audio and video.
	 */
	public MediaStreamController()
	{
		this(500, 1000, 1000);
	}

	public MediaStreamController(final int bufferTime, final int audioDelay, final int videoDelay)
	{
		this(bufferTime, audioDelay, videoDelay, null);
	}

	public MediaStreamController(final int bufferTime, final int audioDelay, final int videoDelay, final ScheduledExecutorService scheduler)
	{
		this.bufferTime.set(bufferTime);
		setAudioDelay(audioDelay);
		setVideoDelay(videoDelay);
		setScheduler(scheduler);
	}

	/**
	 * Milliseconds since the first play call, or 0 before it.
	 */
	private final long elapsedTime()
	{
		return this.startTime > 0 ? System.currentTimeMillis() - this.startTime : 0;
	}

	/**
	 * Pulling stops once either stream's timestamp passes the limit, or once the last scheduled
	 * frame is due bufferTime or more after now. With the default 500 ms buffer, a frame due 499
	 * ms ahead lets one more tag be pulled, and one due 500 ms ahead stops pulling.
	 */
	private final boolean canDeliver(final DelayedListener delayedListener, final long playLimit, final long bufferTime, final long currentTime)
	{
		if (delayedListener.getAudioTimestamp() > playLimit)
		{
			return false;
		}

		if (delayedListener.getVideoTimestamp() > playLimit)
		{
			return false;
		}

		if ((delayedListener.getDueTime() - currentTime) >= bufferTime)
		{
			return false;
		}

		return true;
	}

	private synchronized void cancelPollTask()
	{
		final ScheduledFuture<?> pollTask = this.pollTask;
		if (pollTask != null)
		{
			pollTask.cancel(false);
		}

		this.pollTask = null;
	}

	/**
	 * A null stream only changes the limit. A new stream gets a fresh DelayedListener chained to
	 * the previous one. In every other case the poll task is cancelled and rescheduled to start at
	 * once.
	 */
	@Override
	public synchronized void play(final IMediaStream stream, final long playLimit)
	{
		if (this.startTime == 0)
		{
			this.startTime = System.currentTimeMillis();
		}

		this.playLimit.set(playLimit < 0 ? Long.MAX_VALUE : playLimit);

		if (stream == null)
		{
			return;
		}

		// The first stream is preceded by an onStart with no stream.
		if (this.stream == null)
		{
			fireOnStart(elapsedTime(), null);
		}

		if (this.stream != stream)
		{
			cancelPollTask();

			this.stream = stream;
			this.delayedListener = new DelayedListener(this.delayedListener);
			fireOnStart(elapsedTime(), stream);
		}

		cancelPollTask();

		final IMediaStream source = stream;
		// Holds the task's own future, so that when it finishes it cancels only itself and not a
		// task scheduled by a later play call.
		final AtomicReference<ScheduledFuture<?>> self = new AtomicReference<ScheduledFuture<?>>();

		this.pollTask = this.scheduler.scheduleAtFixedRate(new Runnable()
		{
			@Override
			public void run()
			{
				final long currentTime = System.currentTimeMillis();
				// One pass may pull several tags, and every check in it uses the time read at the
				// start of the pass.
				while (
					MediaStreamController.this.canDeliver(MediaStreamController.this.delayedListener, MediaStreamController.this.playLimit.get(), MediaStreamController.this.bufferTime.get(), currentTime) &&
					source.retrieve(MediaStreamController.this.delayedListener)
				) ;

				// Frames are still waiting to be delivered.
				if (!MediaStreamController.this.delayedListener.isTaskDone())
				{
					return;
				}

				// the last scheduled frame has been delivered: stop unless an error or a timeout was reported
				if (
					MediaStreamController.this.delayedListener.hasError() ||
					MediaStreamController.this.delayedListener.isStalled(MediaStreamController.this.timeout.get())
				)
				{
					return;
				}

				synchronized (MediaStreamController.this)
				{
					// This is checked under the lock, because play may have replaced the task in
					// the meantime.
					if (MediaStreamController.this.pollTask != self.get())
					{
						return;
					}
					cancelPollTask();
				}
				fireOnStop(elapsedTime(), source);
			}
		}, 0L, 50, TimeUnit.MILLISECONDS);
		self.set(this.pollTask);
	}

	@Override
	public void release()
	{
		cancelPollTask();

		// An external scheduler is left running for its owner.
		if (this.ownsScheduler && this.scheduler != null)
		{
			this.scheduler.shutdown();
		}

		fireOnStop   (elapsedTime(), null);
		fireOnRelease(elapsedTime());

		super.release();
	}

	public void setAudioDelay(final int audioDelay)
	{
		this.audioDelay.set(audioDelay);
	}

	public void setFirstMediaFrameRtime(final int firstFrameRtime)
	{
		this.firstFrameRtime.set(firstFrameRtime);
	}

	/**
	 * A null argument creates a single-thread scheduler owned by this controller.
	 */
	public void setScheduler(final ScheduledExecutorService scheduler)
	{
		this.scheduler = (scheduler == null) ? Executors.newSingleThreadScheduledExecutor() : scheduler;
		this.ownsScheduler = (scheduler == null);
	}

	public void setTimeout(final int timeout)
	{
		this.timeout.set(timeout);
	}

	public void setVideoDelay(final int videoDelay)
	{
		this.videoDelay.set(videoDelay);
	}

	/**
	 * Turns relative tag times into a per-stream timeline and schedules delivery of each frame.
	 * audioTimestamp and videoTimestamp are the running positions. dueTime is the wall-clock due
	 * time of the last scheduled frame without its delay. pendingTask is the latest scheduled
	 * delivery, and previous is the listener of the prior stream.
	 */
	private class DelayedListener extends IMediaStream.ListenerAdapter implements IMediaStream.IListener
	{
		private final DelayedListener       previous;

		private long                        audioStart     = 0;
		private long                        audioTimestamp = 0;
		private long                        videoStart     = 0;
		private long                        videoTimestamp = 0;

		private long                        dueTime        = 0;
		private ScheduledFuture<?>          pendingTask    = null;

		private Exception                   error          = null;
		private long                        lastActivity   = 0;

		public DelayedListener(final DelayedListener previous)
		{
			this.previous = previous;
		}

		public final long getAudioTimestamp()
		{
			return this.audioTimestamp;
		}

		/**
		 * lastActivity is set only by onTimeout, so a timeout reported more than timeout ms after
		 * the last due time counts as a stall.
		 */
		public boolean isStalled(final long timeout)
		{
			return (this.dueTime + timeout) < this.lastActivity;
		}

		public final long getVideoTimestamp()
		{
			return this.videoTimestamp;
		}

		public final long getDueTime()
		{
			return this.dueTime;
		}

		/**
		 * True when nothing has been scheduled yet, or when the latest delivery has run or been
		 * cancelled.
		 */
		public boolean isTaskDone()
		{
			return this.pendingTask == null ? true : this.pendingTask.isDone();
		}

		public boolean hasError()
		{
			return this.error != null;
		}

		@Override
		public void onAudioData(final MediaData mediaData)
		{
			final long currentTime = System.currentTimeMillis();
			final int audioDelayL  = MediaStreamController.this.audioDelay.get();
			// The first audio frame fixes the start time at timestamp 0. After a stream switch,
			// its rtime becomes firstFrameRtime plus any lead that video had over audio in the
			// previous stream: 100 with previous video at 5000 and audio at 4800 gives 300.
			if (this.audioStart == 0)
			{
				this.audioStart     = currentTime;
				this.audioTimestamp = 0;

				if (this.previous != null)
				{
					mediaData.rtime = MediaStreamController.this.firstFrameRtime.get();
					if (this.previous.videoTimestamp > this.previous.audioTimestamp)
					{
						mediaData.rtime += this.previous.videoTimestamp - this.previous.audioTimestamp;
					}
				}
			}
			else
			{
				this.audioTimestamp += mediaData.rtime;
			}
			mediaData.timestamp = this.audioTimestamp;
			// The delivery delay runs to start + delay + timestamp, less 1 ms and never negative.
			// With delay 1000, start T, timestamp 600 and now T+100, that gives 1499 ms.
			final long dueTime  = Math.max(audioDelayL + this.audioStart + mediaData.timestamp - currentTime - 1, 0);

			this.pendingTask = MediaStreamController.this.scheduler.schedule(new Runnable()
			{
				@Override
				public void run()
				{
					fireOnAudioData(MediaStreamController.this.elapsedTime(), mediaData);
				}
			}, dueTime, TimeUnit.MILLISECONDS);

			// Taking the delay off again leaves the frame's due time on the undelayed timeline,
			// T+599 in the example, which canDeliver compares with bufferTime.
			this.dueTime = currentTime + ((int) dueTime - audioDelayL);
		}

		/**
		 * End of stream needs no action here; the poll task decides when to stop.
		 */
		@Override
		public void onEnd(final long timestamp)
		{
		}

		@Override
		public void onException(final long timestamp, final Exception exception)
		{
			// A recorded error stops the poll task from cancelling itself and firing onStop.
			this.error = exception;
			fireOnException(timestamp, MediaStreamController.this.stream, exception);
		}

		@Override
		public void onTimeout(final long timestamp, final long idleTime)
		{
			this.lastActivity = System.currentTimeMillis();
			fireOnTimeout(timestamp, MediaStreamController.this.stream, idleTime);
		}

		@Override
		public void onVideoData(final MediaData mediaData)
		{
			final long currentTime = System.currentTimeMillis();
			final int videoDelayL  = MediaStreamController.this.videoDelay.get();
			// Follows the same steps as onAudioData, but adds the previous stream's audio lead
			// over video instead.
			if (this.videoStart == 0)
			{
				this.videoStart     = currentTime;
				this.videoTimestamp = 0;

				if (this.previous != null)
				{
					mediaData.rtime = MediaStreamController.this.firstFrameRtime.get();
					if (this.previous.videoTimestamp < this.previous.audioTimestamp)
					{
						mediaData.rtime += this.previous.audioTimestamp - this.previous.videoTimestamp;
					}
				}
			}
			else
			{
				this.videoTimestamp += mediaData.rtime;
			}
			mediaData.timestamp = this.videoTimestamp;
			final long dueTime  = Math.max(videoDelayL + this.videoStart + mediaData.timestamp - currentTime - 1, 0);

			this.pendingTask = MediaStreamController.this.scheduler.schedule(new Runnable()
			{
				@Override
				public void run()
				{
					fireOnVideoData(MediaStreamController.this.elapsedTime(), mediaData);
				}
			}, dueTime, TimeUnit.MILLISECONDS);

			this.dueTime = currentTime + ((int) dueTime - videoDelayL);
		}
	}
}
