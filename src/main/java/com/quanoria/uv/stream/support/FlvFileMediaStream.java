/*
 * Reads an FLV file one tag per retrieve call and forwards the tag's contents to a listener. The
 * constructor opens the file and consumes the FLV header, which leaves the input at the first tag.
 * retrieve stores the listener and has Flv.readTag pass the next tag to TagReader. TagReader
 * builds MediaDataByteArray objects for audio and video, AMF-decodes script data and skips any
 * other tag. End of file and read failures are reported to the same listener with the last tag
 * timestamp.
 */
package com.quanoria.uv.stream.support;

import com.quanoria.io.ByteArray;
import com.quanoria.io.LimitedInputStream;
import com.quanoria.uv.amf.support.AmfContext;
import com.quanoria.uv.core.amf.AmfCodec;
import com.quanoria.uv.fformat.Flv;
import com.quanoria.uv.stream.IMediaStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides access to the contents of FLV files.
 */

public final class FlvFileMediaStream extends FileMediaStream implements IMediaStream
{
	private InputStream              input        = null;

	/**
	 * Timestamp of the most recent tag of any type, which is passed to onEnd and onException.
	 */
	private long                     lastTimestamp      = 0;
	/**
	 * Timestamps of the previous audio and video tags, used to give each tag its gap from the
	 * previous tag of the same type.
	 */
	private long                     lastAudioTimestamp = 0;
	private long                     lastVideoTimestamp = 0;

	private TagReader                tagReader      = null;
	private IMediaStream.IListener   listener       = null;

	public FlvFileMediaStream(final File file) throws IOException
	{
		super(file);
		this.input        = new FileInputStream(file);
		this.tagReader    = new TagReader();
		Flv.readHeader(this.input);
	}

	public FlvFileMediaStream(final String path) throws IOException
	{
		this(new File(path));
	}

	@Override
	public void release()
	{
		try
		{
			if (this.input != null)
			{
				this.input.close();
				this.input = null;
			}
		}
		catch (final IOException ignore)
		{
		}
		super.release();
	}

	/**
	 * Returns true while a tag was read. It returns false after release, at end of file and after
	 * an error, and in the last two cases the listener is told first.
	 */
	@Override
	public boolean retrieve(final IMediaStream.IListener listener)
	{
		if (this.input == null)
		{
			return false;
		}

		this.listener = listener;

		try
		{
			if (Flv.readTag(this.input, this.tagReader))
			{
				return true;
			}
			listener.onEnd(this.lastTimestamp);
			return false;
		}
		catch (Exception e)
		{
			listener.onException(this.lastTimestamp, e);
			return false;
		}
	}

	private final class TagReader extends Flv.TagProcessorAdapter
	{
		public TagReader()
		{
		}

		@Override
		public void onTag(
			final int                  type,
			final int                  dataSize,
			final long                 timestamp,
			final InputStream          inputStream
		) throws IOException
		{
			FlvFileMediaStream.this.lastTimestamp = timestamp;

			final int available;

			switch (type)
			{
			case  8:
				{
					final ByteArray         data      = new ByteArray(dataSize);
					// The first argument is the gap since the previous audio tag: tags at 40 and
					// 100 give 60, and the first tag's gap is its full timestamp.
					final MediaDataByteArray mediaData= new MediaDataByteArray((int) (timestamp - FlvFileMediaStream.this.lastAudioTimestamp), timestamp, data);
					inputStream.read(data.array, data.offset, data.length);
					FlvFileMediaStream.this.lastAudioTimestamp = timestamp;
					FlvFileMediaStream.this.listener.onAudioData(mediaData);
					return;
				}

			case  9:
				{
					final ByteArray         data      = new ByteArray(dataSize);
					final MediaDataByteArray mediaData= new MediaDataByteArray((int) (timestamp - FlvFileMediaStream.this.lastVideoTimestamp), timestamp, data);
					inputStream.read(data.array, data.offset, data.length);
					FlvFileMediaStream.this.lastVideoTimestamp = timestamp;
					FlvFileMediaStream.this.listener.onVideoData(mediaData);
					return;
				}

			case 18:
				{
					// A failed decode is ignored; whatever the decoder left unread in the tag is
					// skipped below, so the next tag is read from its start.
					final LimitedInputStream bi        = new LimitedInputStream(inputStream, dataSize);
					try
					{
						final Object        data      = AmfCodec.decode(bi, new AmfContext(), null);
						FlvFileMediaStream.this.listener.onNotify(data);
					}
					catch (Exception ignore)
					{
					}
					available = bi.available();
					if (available <= 0)
					{
						return;
					}
					break;
				}

			default:
				{
					// Tags of unknown type are skipped by their full data size.
					final LimitedInputStream bi        = new LimitedInputStream(inputStream, dataSize);
					if (bi.available() <= 0)
					{
						return;
					}
					available = bi.available();
					break;
				}
			}

			inputStream.skip(available);
		}
	}
}
