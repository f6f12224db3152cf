/*
 * Sends log4j events to Android logcat, using the logger's category name as the tag and the
 * supplied layout for the message text. Each event's log4j level is first mapped to an app log
 * level, and that level is compared by ordinal with AppLogger's current threshold. The event is
 * written only if the threshold's ordinal is not greater than the mapped level's ordinal. It is
 * then written through the logcat call that matches its log4j integer level, with the throwable
 * attached when the event carries one.
 */
package com.symerex.client.connect.core.log;

import android.util.Log;

import com.symerex.client.connect.core.log.event.EventConstants;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public final class LogcatAppender extends org.apache.log4j.AppenderSkeleton
{
	public final PatternLayout tagLayout;

	public LogcatAppender(PatternLayout layout)
	{
		super();
		name = "d";
		// The "%c" pattern renders only the event's category (logger name), so every logcat tag is
		// the logger name; the message itself comes from the layout passed in.
		this.tagLayout = new PatternLayout("%c");
		this.layout = layout;
	}

	@Override
	public boolean requiresLayout()
	{
		// Returning true tells log4j this appender formats through a layout, which the append path
		// relies on when it calls layout.format.
		return true;
	}

	@Override
	public void close()
	{
	}

	@Override
	public void append(LoggingEvent event)
	{
		// DEBUG is the fallback for any level not matched below, such as a custom log4j level.
		EventConstants.LogLevel level = EventConstants.LogLevel.DEBUG;
		Level logLevel = event.getLevel();

		// Map the log4j level to the app's log level
		if (logLevel == Level.ALL || logLevel == Level.TRACE)
		{
			level = EventConstants.LogLevel.VERBOSE;
		}
		else if (logLevel == Level.DEBUG)
		{
			level = EventConstants.LogLevel.DEBUG;
		}
		else if (logLevel == Level.INFO)
		{
			level = EventConstants.LogLevel.INFO;
		}
		else if (logLevel == Level.WARN)
		{
			level = EventConstants.LogLevel.WARN;
		}
		else if (logLevel == Level.ERROR || logLevel == Level.FATAL)
		{
			level = EventConstants.LogLevel.ERROR;
		}

		// The threshold filter runs before any formatting, so suppressed events never pay for
		// building tag and message strings.
		if (AppLogger.getInstance().logLevel.ordinal() <= level.ordinal())
		{
			// These cases are log4j's standard integer values: 50000 FATAL, 40000 ERROR, 30000
			// WARN, 20000 INFO, 10000 DEBUG and 5000 TRACE. An ALL event maps to VERBOSE above,
			// but its integer value matches no case, so the default branch writes nothing.
			switch (event.getLevel().toInt())
			{
			// FATAL is written with Log.wtf, while the mapping above treats it as ERROR for the
			// threshold check.
			case 50000:
				if (event.getThrowableInformation() != null)
					Log.wtf(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
				else
					Log.wtf(tagLayout.format(event), layout.format(event));
				break;
			case 40000:
				if (event.getThrowableInformation() != null)
					Log.e(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
				else
					Log.e(tagLayout.format(event), layout.format(event));
				break;
			case 30000:
				if (event.getThrowableInformation() != null)
					Log.w(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
				else
					Log.w(tagLayout.format(event), layout.format(event));
				break;
			case 20000:
				if (event.getThrowableInformation() != null)
					Log.i(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
				else
					Log.i(tagLayout.format(event), layout.format(event));
				break;
			case 10000:
				if (event.getThrowableInformation() != null)
					Log.d(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
				else
					Log.d(tagLayout.format(event), layout.format(event));
				break;
			case 5000:
				if (event.getThrowableInformation() != null)
					Log.v(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
				else
					Log.v(tagLayout.format(event), layout.format(event));
				break;
			default:
				break;
			}
		}
	}

	public static final int DEFAULT_FLAGS = 0;
}
