package com.symerex.client.connect.core.log;

import android.util.Log;

import com.symerex.client.connect.core.log.event.EventConstants;

import org.apache.log4j.Level;
import org.apache.log4j.n_2;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Sends log4j events to Android logcat. The tag comes from tagLayout, built with the pattern "%c".
 * The message text comes from the layout passed to the constructor.
 */
public final class LogcatAppender extends org.apache.log4j.b_2
{
	public final n_2 tagLayout;

	public LogcatAppender(n_2 layout)
	{
		super();
		b = "d";
		this.tagLayout = new n_2("%c");
		this.a = layout;
	}

	@Override
	public boolean c()
	{
		return true;
	}

	@Override
	public void close()
	{
	}

	@Override
	public void h(LoggingEvent event)
	{
		// A level matched by none of the branches below stays DEBUG and is filtered as DEBUG.
		EventConstants.LogLevel level = EventConstants.LogLevel.DEBUG;
		Level logLevel = event.c;

		// Map the log4j level to the app's log level
		if (logLevel == Level.t || logLevel == Level.s)
		{
			level = EventConstants.LogLevel.VERBOSE;
		}
		else if (logLevel == Level.r)
		{
			level = EventConstants.LogLevel.DEBUG;
		}
		else if (logLevel == Level.q)
		{
			level = EventConstants.LogLevel.INFO;
		}
		else if (logLevel == Level.p)
		{
			level = EventConstants.LogLevel.WARN;
		}
		else if (logLevel == Level.o)
		{
			level = EventConstants.LogLevel.ERROR;
		}

		// An event is emitted only when its level is declared at or after the AppLogger threshold
		// in LogLevel, so the filter depends on the declaration order of that enum.
		if (AppLogger.getInstance().logLevel.ordinal() <= level.ordinal())
		{
			// Numeric values not listed here fall to the default branch and log nothing, even when
			// they passed the threshold above.
			switch (event.c.b)
			{
			case 50000:
				if (event.h() != null)
					Log.wtf(tagLayout.a(event), a.a(event), event.h().b);
				else
					Log.wtf(tagLayout.a(event), a.a(event));
				break;
			case 40000:
				if (event.h() != null)
					Log.e(tagLayout.a(event), a.a(event), event.h().b);
				else
					Log.e(tagLayout.a(event), a.a(event));
				break;
			case 30000:
				if (event.h() != null)
					Log.w(tagLayout.a(event), a.a(event), event.h().b);
				else
					Log.w(tagLayout.a(event), a.a(event));
				break;
			case 20000:
				if (event.h() != null)
					Log.i(tagLayout.a(event), a.a(event), event.h().b);
				else
					Log.i(tagLayout.a(event), a.a(event));
				break;
			case 10000:
				if (event.h() != null)
					Log.d(tagLayout.a(event), a.a(event), event.h().b);
				else
					Log.d(tagLayout.a(event), a.a(event));
				break;
			case 5000:
				if (event.h() != null)
					Log.v(tagLayout.a(event), a.a(event), event.h().b);
				else
					Log.v(tagLayout.a(event), a.a(event));
				break;
			default:
				break;
			}
		}
	}

	public static final int DEFAULT_FLAGS = 0;
}
