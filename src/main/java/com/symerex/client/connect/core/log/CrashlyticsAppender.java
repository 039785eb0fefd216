/*
 * Bridges log4j events to the Crashlytics class. append maps each event's log4j level onto a
 * LOG_TYPES constant, and report forwards it only when that type has been switched on through
 * addEnabledTypes. Events carrying a throwable are sent as exceptions, and all others are sent as
 * text formatted by the layout given to the constructor.
 */
package com.symerex.client.connect.core.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;

import com.symerex.client.crashlytics.Crashlytics;

import java.util.EnumSet;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j appender that forwards events of the enabled levels to Crashlytics.
 */
public class CrashlyticsAppender extends AppenderSkeleton
{
	/**
	 * Stays null until addEnabledTypes first matches a name, and while it is null report sends
	 * nothing.
	 */
	public EnumSet<LOG_TYPES> enabledTypes;
	public enum LOG_TYPES
	{
		/**
		 * Each constant's string is the name that addEnabledTypes compares against, ignoring case.
		 */
		TRACE("TRACE"), DEBUG("DEBUG"), INFO("INFO"), WARN("WARN"), ERROR("ERROR"), FATAL("FATAL");

		public String mEnumName;
		private LOG_TYPES(String enumName)
		{
			this.mEnumName = enumName;
		}

	}

	public CrashlyticsAppender(Layout logFormat)
	{
		// Stored in the inherited layout field, which report uses to turn events without a
		// throwable into text.
		layout = logFormat;
	}

	@Override
	public void append(LoggingEvent loggingEvent)
	{
		// Levels outside the six listed ones, such as OFF, ALL or custom levels, reach the default
		// branch and are dropped.
		switch (loggingEvent.getLevel().toInt())
		{
			case Level.TRACE_INT:
				report(loggingEvent, LOG_TYPES.TRACE);
				break;
			case Level.DEBUG_INT:
				report(loggingEvent, LOG_TYPES.DEBUG);
				break;
			case Level.INFO_INT:
				report(loggingEvent, LOG_TYPES.INFO);
				break;
			case Level.WARN_INT:
				report(loggingEvent, LOG_TYPES.WARN);
				break;
			case Level.ERROR_INT:
				report(loggingEvent, LOG_TYPES.ERROR);
				break;
			case Level.FATAL_INT:
				report(loggingEvent, LOG_TYPES.FATAL);
				break;
			default:
			break;
		}
	}

	@Override
	public void close()
	{
		// not implemented
	}

	@Override
	public boolean requiresLayout()
	{
		return false;
	}

	public final void report(LoggingEvent loggingEvent, LOG_TYPES type)
	{
		if (enabledTypes != null && enabledTypes.contains(type))
		{
			if (loggingEvent.getThrowableInformation() != null)
			{
				Crashlytics.logException(loggingEvent.getThrowableInformation().getThrowable());
			}
			else
			{
				Crashlytics.log(layout.format(loggingEvent));
			}
		}
	}

	public void addEnabledTypes(String enabledTypes)
	{
		for (LOG_TYPES each : LOG_TYPES.values())
		{
			// For example, "warn" and "Warn" both match WARN, while a string matching no constant
			// leaves the set unchanged; at most one type is added per call.
			if (each.mEnumName.equalsIgnoreCase(enabledTypes))
			{
				if (this.enabledTypes == null)
				{
					// EnumSet.of creates the set on the first match, and later calls add to that
					// same set.
					this.enabledTypes = EnumSet.of(each);
				}
				else
				{
					if (!this.enabledTypes.contains(each))
					{
						this.enabledTypes.add(each);
					}
				}
			}
		}
	}

}
