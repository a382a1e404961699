/*
 * Records incoming audio, video and notification events into an FLV file. Each onAudioData,
 * onVideoData and onNotify call is wrapped in a task that dispatch runs either inline or on the
 * configured executor. The task stamps the event, appends a Tag to the audio or video queue and
 * calls flushQueues. flushQueues merges the two queues by timestamp and hands tags to writeTag,
 * which opens the file on first use through openOutput and writes the FLV tag header, body and
 * trailer. The queues, the timestamp offsets and the output stream are shared by every task, and
 * release drains both queues before closing the file.
 */
package com.quanoria.uv.stream.recorder;

import com.quanoria.io.ByteArrayOutputStream;
import com.quanoria.uv.amf.support.AmfContext;
import com.quanoria.uv.core.amf.AmfCodec;
import com.quanoria.uv.core.notify.Notification;
import com.quanoria.uv.core.video.VideoTagParser;
import com.quanoria.uv.fformat.Flv;
import com.quanoria.uv.stream.IMediaStreamAcceptor;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * FLV file recorder.
 */

public final class FlvFileRecorder implements IMediaStreamAcceptor
{
	/**
	 * Receives write and close failures as exceptions, and receives the file path once release has
	 * closed the file.
	 */
	public static interface ErrorHandler
	{
		void onError(Exception e);

		void onError(String path);
	}

	/**
	 * Ignores both callbacks; it is installed whenever no handler is set.
	 */
	public static class NullErrorHandler implements ErrorHandler
	{
		@Override
		public void onError(Exception e)
		{
		}

		@Override
		public void onError(String path)
		{
		}
	}

	private final String path;
	private final boolean append;

	/**
	 * Size of the BufferedOutputStream wrapped around the file; zero or less writes to the file
	 * stream directly.
	 */
	private final int bufferSize;

	/**
	 * Media time of the first non-empty audio or video packet, or -1 until one arrives; each
	 * stream's offset starts from its negation.
	 */
	private long firstTimestamp  = -1;
	/**
	 * Running output timestamp of the audio stream, replaced on each packet by the result of
	 * adjustTimestamp; it is -1 until the first audio packet.
	 */
	private long audioOffset     = -1;
	private long videoOffset     = -1;

	private final long audioBase;
	private final long videoBase;

	private OutputStream        output       = null;
	private Executor            executor     = null;
	private ErrorHandler        errorHandler = null;

	/**
	 * Tags waiting to be written, in arrival order; a tag stays queued until flushQueues can order
	 * it against the other stream.
	 */
	private LinkedList<Tag>     audioQueue   = null;
	private LinkedList<Tag>     videoQueue   = null;

	public FlvFileRecorder(final File outputFile, final int bufferSize)
	{
		this(outputFile.getAbsolutePath(), false, bufferSize);
	}

	public FlvFileRecorder(final File outputFile, final boolean append, final int bufferSize)
	{
		this(outputFile.getAbsolutePath(), append, bufferSize);
	}

	public FlvFileRecorder(final String outputFilePath, final int bufferSize)
	{
		this(outputFilePath, false, bufferSize);
	}

	public FlvFileRecorder(final String outputFilePath, final boolean append, final int bufferSize)
	{
		this.path = outputFilePath;
		this.append = append;

		this.bufferSize = bufferSize;

		this.errorHandler = new NullErrorHandler();

		if (this.append)
		{
			this.audioBase = 0;
			this.videoBase = 0;
		}
		else
		{
			this.audioBase = 0;
			this.videoBase = 0;
		}

		this.audioQueue = new LinkedList<Tag>();
		this.videoQueue = new LinkedList<Tag>();
	}

	/**
	 * Returns null for an empty queue, where removeFirst would throw.
	 */
	private final Tag pollQueue(final LinkedList<Tag> queue)
	{
		return queue.isEmpty() ? null : queue.removeFirst();
	}

	/**
	 * The thresholds are how many tags to keep back in each queue. When both queues hold tags, the
	 * heads are written in timestamp order, video first on ties, until one queue is down to its
	 * threshold. When one queue is empty, the other is drained outright if its threshold is 0.
	 * Otherwise a video queue needs at least 8 tags and an audio queue at least 16, and then half
	 * is written, so 10 video tags with no audio write 5.
	 */
	private void flushQueues(final int audioThreshold, final int videoThreshold)
	{
		int size1 = this.audioQueue.size();
		int size2 = this.videoQueue.size();
		if      (size1 == 0)
		{
			if (videoThreshold != 0)
			{
				size2 = (size2 < 8) ? 0 : size2 / 2;
			}

			for (int i = 0; i < size2; i++)
			{
				writeTag(pollQueue(this.videoQueue));
			}
		}
		else if (size2 == 0)
		{
			if (audioThreshold != 0)
			{
				size1 = (size1 < 16) ? 0 : size1 / 2;
			}

			for (int i = 0; i < size1; i++)
			{
				writeTag(pollQueue(this.audioQueue));
			}
		}
		else
		{
			// With thresholds of 0 this stops as soon as either queue empties, leaving the rest of
			// the other queue for a later call.
			while (this.audioQueue.size() > audioThreshold && this.videoQueue.size() > videoThreshold)
			{
				final Tag audioHead = this.audioQueue.getFirst();
				final Tag videoHead = this.videoQueue.getFirst();

				final Tag tag = pollQueue((videoHead.timestamp <= audioHead.timestamp) ? this.videoQueue : this.audioQueue);
				writeTag(tag);
			}
		}
	}

	/**
	 * If any step throws, the exception goes to the error handler and the tag is lost.
	 */
	private void writeTag(final Tag tag)
	{
		try
		{
			final OutputStream os = openOutput();

			switch (tag.type)
			{
			// FLV audio (8) and video (9) tags carry the MediaData payload as it is.
			case  8:
			case  9:
				final MediaData mediaData = (MediaData) tag.data;
				final int datasize = mediaData.size();
				Flv.writeTagHeader(os, tag.type, tag.timestamp, datasize);
				mediaData.write(os, 0, datasize);
				Flv.writeTagTrailer(os, datasize);
				break;

			// For script data (18), the notification is AMF-encoded into a fixed 16 KiB buffer
			// first, because the tag header needs the encoded size.
			case 18:
				final Notification notification = (Notification) tag.data;

				final byte[] data = new byte[16 * 1024];
				final ByteArrayOutputStream bos = new ByteArrayOutputStream(data);
				AmfCodec.encode(bos, notification, new AmfContext(), null);
				final int datasize2 = bos.getWritten();
				Flv.writeTagHeader(os, tag.type, tag.timestamp, datasize2);
				os.write(data, 0, datasize2);
				Flv.writeTagTrailer(os, datasize2);
				break;

			// Tags of any other type are dropped without writing anything.
			default:
				break;
			}
		}
		catch (Exception e)
		{
			this.errorHandler.onError(e);
		}
	}

	/**
	 * The lock serialises the inline runs and the hand-offs to the executor.
	 */
	private synchronized void dispatch(final Runnable task)
	{
		if (this.executor == null)
		{
			task.run();
		}
		else
		{
			this.executor.execute(task);
		}
	}

	/**
	 * Absolute timestamps are used unchanged. A relative rtime replaces base when it is larger and
	 * is added to base otherwise: with base 100, rtime 20 gives 120 and rtime 150 gives 150.
	 */
	private static long adjustTimestamp(final long base, final MediaData mediaData)
	{
		return mediaData.hasAbsoluteTimestamp() ? mediaData.timestamp : ((mediaData.rtime > base) ? mediaData.rtime : (base + mediaData.rtime));
	}

	/**
	 * Later calls return the same stream. The first call opens the file, in append mode when so
	 * configured, and writes the FLV header before any tag.
	 */
	public final OutputStream openOutput() throws IOException
	{
		if (this.output == null)
		{
			this.output = new FileOutputStream(this.path, this.append);
			this.output = (this.bufferSize > 0) ? new BufferedOutputStream(this.output, this.bufferSize) : this.output;
			Flv.writeHeader(this.output, new Flv.Header(true, true));
		}
		return this.output;
	}

	public void setErrorHandler(final ErrorHandler errorHandler)
	{
		// A null argument restores the no-op handler, so the handler is never null before release.
		this.errorHandler = (errorHandler == null) ? new NullErrorHandler() : errorHandler;
	}

	public void setExecutor(final Executor executor)
	{
		this.executor = executor;
	}

	@Override
	public void onAudioData(final MediaData mediaData)
	{
		dispatch(new Runnable()
		{
			@Override
			public void run()
			{
				// Empty packets are skipped without touching any timestamp.
				if (mediaData.size() <= 0)
				{
					return;
				}

				// The first packet of either stream sets the shared start time. Audio that first
				// arrives after video starts its offset from that same time, so both streams share
				// one origin.
				if      (FlvFileRecorder.this.firstTimestamp < 0)
				{
					FlvFileRecorder.this.firstTimestamp = mediaData.rtime;
					FlvFileRecorder.this.audioOffset    = -mediaData.rtime;
				}
				else if (FlvFileRecorder.this.audioOffset < 0)
				{
					FlvFileRecorder.this.audioOffset    = -FlvFileRecorder.this.firstTimestamp;
				}

				// The result is kept as the new offset, so each relative time builds on the
				// previous audio timestamp.
				FlvFileRecorder.this.audioOffset = adjustTimestamp(FlvFileRecorder.this.audioOffset, mediaData);
				FlvFileRecorder.this.audioQueue.add(new Tag(8, FlvFileRecorder.this.audioBase + FlvFileRecorder.this.audioOffset, mediaData));

				// Keeping one tag back in each queue lets a later tag from the other stream still
				// be written before it.
				flushQueues(1, 1);
			}
		});
	}

	@Override
	public void onNotify(final Object notification)
	{
		// Objects that are not Notification instances are never queued.
		if (!(notification instanceof Notification))
		{
			return;
		}

		dispatch(new Runnable()
		{
			@Override
			public void run()
			{
				// The notification joins whichever queue is longer, the video queue on a tie. Its
				// timestamp is the later of the current audio and video positions, clamped to 0
				// while both offsets are still -1.
				final LinkedList<Tag> targetQueue = (FlvFileRecorder.this.audioQueue.size() > FlvFileRecorder.this.videoQueue.size()) ? FlvFileRecorder.this.audioQueue : FlvFileRecorder.this.videoQueue;
				targetQueue.add(new Tag(18, Math.max(0, Math.max(FlvFileRecorder.this.audioBase + FlvFileRecorder.this.audioOffset, FlvFileRecorder.this.videoBase + FlvFileRecorder.this.videoOffset)), notification));

				flushQueues(1, 1);
			}
		});
	}

	@Override
	public void onVideoData(final MediaData mediaData)
	{
		dispatch(new Runnable()
		{
			@Override
			public void run()
			{
				if (mediaData.size() <= 0)
				{
					return;
				}

				if      (FlvFileRecorder.this.firstTimestamp < 0)
				{
					FlvFileRecorder.this.firstTimestamp = mediaData.rtime;
					FlvFileRecorder.this.videoOffset    = -mediaData.rtime;
				}
				else if (FlvFileRecorder.this.videoOffset < 0)
				{
					FlvFileRecorder.this.videoOffset    = -FlvFileRecorder.this.firstTimestamp;
				}

				final int tag      = mediaData.tag();

				final int codec    = VideoTagParser.getCodec(tag);
				final int frameType= VideoTagParser.getFrameType(tag);

				// Frames whose frame type is 5 or higher are dropped.
				if (frameType >= 5)
				{
					return;
				}

				// AVC key frame: only packet types 0 and 1 are recorded
				if (codec == 7 && frameType == 1)
				{
					int avcPacketType = 0;

					// The packet type is the second payload byte; byte-array data is indexed
					// directly, while other data is read through its stream.
					if (mediaData instanceof MediaDataByteArray)
					{
						final MediaDataByteArray mdba = (MediaDataByteArray) mediaData;
						avcPacketType = mdba.payload.array[mdba.payload.offset + 1];
					}
					else
					{
						final byte[] b = new byte[2];
						try
						{
							// If the read fails, the packet type stays 0 and the frame is kept.
							mediaData.read().read(b);
							avcPacketType = b[1];
						}
						catch (IOException e)
						{
						}
					}
					// Masking makes the signed byte 0–255, so a byte of -1 becomes 255 and the
					// frame is dropped.
					avcPacketType &= 0xff;
					if (avcPacketType > 1)
					{
						return;
					}
				}

				FlvFileRecorder.this.videoOffset = adjustTimestamp(FlvFileRecorder.this.videoOffset, mediaData);
				FlvFileRecorder.this.videoQueue.add(new Tag(9, FlvFileRecorder.this.videoBase + FlvFileRecorder.this.videoOffset, mediaData));

				flushQueues(1, 1);
			}
		});
	}

	@Override
	public void release()
	{
		// Without an open file nothing was written, so no task is dispatched.
		if (this.output == null)
		{
			return;
		}

		dispatch(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The first pass can stop as soon as one queue empties; the second pass drains
					// what is left of the other queue.
					flushQueues(0, 0);
					flushQueues(0, 0);

					FlvFileRecorder.this.output.flush();
					FlvFileRecorder.this.output.close();

					// A successful close is reported through the path overload of the error
					// handler.
					FlvFileRecorder.this.errorHandler.onError(FlvFileRecorder.this.path);

					// Once output is null, a later release returns at once.
					FlvFileRecorder.this.output       = null;
					FlvFileRecorder.this.executor     = null;
					FlvFileRecorder.this.errorHandler = null;
				}
				catch (Exception e)
				{
					FlvFileRecorder.this.errorHandler.onError(e);
				}
			}
		});
	}

	/**
	 * One queued FLV tag: its type code, its output timestamp, and either a MediaData or a
	 * Notification depending on the type.
	 */
	private final class Tag
	{
		public final int  type;
		public final long timestamp;
		public final Object data;

		public Tag(final int type, final long timestamp, final Object data)
		{
			this.type      = type;
			this.timestamp = timestamp;
			this.data      = data;
		}
	}
}
