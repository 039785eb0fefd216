/*
 * Builds user-facing date and time labels. TimeUtil supplies calendars and pattern formatting, and
 * Dictionary supplies localized words such as yesterday and tomorrow. Several formats switch
 * patterns when the DictionaryLocale language is French. formatTimeRange compares against the
 * device calendar, while formatRelativeDay uses TimeUtil.serverNowMillis.
 */
package app.content;

import com.symerex.client.connect.core.util.ImmutableMap;

import app.base.AppStrings;
import app.content.dictionary.Dictionary;
import app.content.dictionary.DictionaryLocale;
import app.track.model.StringUtils;
import app.subscribe.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides formatting functions for date/time that are commonly used through the app.
 */
public class TimeFormatter {

  /**
   * Formats a time range in format: "12 - 1 PM Yesterday".
   *
   * @param startTime millis since Jan 1 1970 in UTC representing the start of the program
   * @param endTime millis since Jan 1 1970 in UTC representing the end of the program
   * @return "12 - 1 PM Yesterday" for example
   *     example outputs:
   *     7:30 - 9:30 PM
   *     11 - 11:30 AM Yesterday
   *     12:30 - 1 PM Tomorrow
   *     12:30 - 1 PM Jan 13
   *     12:30 - 1 PM Jan 13, 2016
   */
  public static String formatTimeRange(long startTime, long endTime) {
    final StringBuilder sb = new StringBuilder();
    final Calendar now = Calendar.getInstance();

    // The start omits its minutes when they are zero and never carries the AM/PM marker, which
    // only the end has: 11:00 to 13:00 gives "11 - 1 PM".
    String pattern;
    final Calendar startCal = TimeUtil.calendarOf(startTime);
    if (startCal.get(Calendar.MINUTE) > 0) {
      pattern = "h:mm";
    } else {
      pattern = "h";
    }
    sb.append(TimeUtil.formatDate(pattern, startCal.getTime()));
    sb.append(" - ");
    final Calendar endCal = TimeUtil.calendarOf(endTime);
    if (endCal.get(Calendar.MINUTE) > 0) {
      pattern = "h:mm a";
    } else {
      pattern = "h a";
    }
    sb.append(TimeUtil.formatDate(pattern, endCal.getTime()));

    // The day suffix depends only on the end time; yesterday and tomorrow are checked before the
    // date forms.
    final Calendar yesterdayCal = TimeUtil.calendarOf(now.getTimeInMillis());
    yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);
    final Calendar tomorrowCal = TimeUtil.calendarOf(now.getTimeInMillis());
    tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
    if (TimeUtil.isSameDay(yesterdayCal, endCal)) {
      sb.append(' ').append(Dictionary.getInstance().getString(AppStrings.yesterday_text));
    } else if (TimeUtil.isSameDay(tomorrowCal, endCal)) {
      sb.append(' ').append(Dictionary.getInstance().getString(AppStrings.tomorrow_text));
    } else {
      // In the current year, a different day adds "MMM dd" and today adds nothing; other years
      // also add the year.
      if (now.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
        if (now.get(Calendar.DAY_OF_YEAR) != endCal.get(Calendar.DAY_OF_YEAR)) {
          sb.append(' ').append(TimeUtil.formatDate("MMM dd", endCal.getTime()));
        }
      } else {
        sb.append(' ').append(TimeUtil.formatDate("MMM dd, yyyy", endCal.getTime()));
      }
    }
    return sb.toString();
  }

  public static String formatDate(Date inputDate, String timeZoneId)
  {
    // French uses day/month/year with two-digit parts; other languages use TimeUtil.datePattern.
    String formatString = new DictionaryLocale().getLanguage().equals(Locale.FRENCH.getLanguage()) ? "dd/MM/yy" : TimeUtil.datePattern;
    // Without a zone id, the date is formatted by TimeUtil.formatDate; an unrecognised id makes
    // TimeZone.getTimeZone fall back to GMT.
    if (timeZoneId != null)
    {
      return TimeUtil.formatInZone(formatString, inputDate, TimeZone.getTimeZone(timeZoneId));
    }
    else
    {
      return TimeUtil.formatDate(formatString, inputDate);
    }
  }
  
    public static String formatShortDate(Date inputDate)
    {
      // Same order rule as formatDate, but without leading zeros.
      String formatString = new DictionaryLocale().getLanguage().equals(Locale.FRENCH.getLanguage()) ? "d/M/yy" : "M/d/yy";
      return TimeUtil.formatDate(formatString, inputDate);
    }

  public static String formatRelativeDay(long time) {
    String label;
    long now = TimeUtil.serverNowMillis();
    final Calendar date = TimeUtil.calendarOf(time);
    final Calendar today = TimeUtil.calendarOf(now);
    // today is shifted back one day here, so this first test matches yesterday; today itself is
    // rebuilt from now below.
    today.add(Calendar.DAY_OF_YEAR, -1);
    if (TimeUtil.isSameDay(today, date)) {
      label = Dictionary.getInstance().getString(AppStrings.yesterday_text);
    } else if (TimeUtil.isSameDay(TimeUtil.calendarOf(now), date)) {
      label = Dictionary.getInstance().getString(AppStrings.today_text);
    } else {
      final Calendar tomorrow = TimeUtil.calendarOf(now);
      tomorrow.add(Calendar.DAY_OF_YEAR, 1);
      if (TimeUtil.isSameDay(tomorrow, date)) {
        label = Dictionary.getInstance().getString(AppStrings.tomorrow_text);
      } else {
        final Calendar nextWeek = TimeUtil.calendarOf(now);
        nextWeek.add(Calendar.DAY_OF_YEAR, 7);
        nextWeek.set(Calendar.HOUR_OF_DAY, 0);
        nextWeek.set(Calendar.MINUTE, 0);
        nextWeek.set(Calendar.SECOND, 0);
        nextWeek.set(Calendar.MILLISECOND, 0);

        // startOfTomorrow is now plus one day with the time of day kept. Since tomorrow is already
        // matched, the weekday name covers days two to six ahead, with nextWeek being midnight
        // seven days out.
        final Calendar startOfTomorrow = TimeUtil.calendarOf(now);
        startOfTomorrow.add(Calendar.DAY_OF_YEAR, 1);

        if (startOfTomorrow.before(date) && date.before(nextWeek)) {
          label = TimeUtil.formatDate("EEEE", date.getTime());
        } else {
          // Dates before yesterday and dates a week or more ahead get month and day, with the day
          // first in French.
          String formatString = new DictionaryLocale().getLanguage().equals(Locale.FRENCH.getLanguage()) ? "d MMMM" : "MMMM d";
          label = TimeUtil.formatDate(formatString, date.getTime());
        }
      }
    }
    return label;
  }

  /**
   * Construct a string describing a duration in human readable format using resources
   * specifically for accessibility.
   * e.g. 75s will produce "1 minute 15 seconds"
   * @param durationSeconds - the duration in seconds
   * @return a nice accessible string describing the duration.
   */
  public static String formatDurationForAccessibility(int durationSeconds) {
    // Negative input is clamped to zero. E.g. 3725 s splits into 1 hour, 2 minutes and 5 seconds,
    // using the singular hour key and the plural minute and second keys.
    final int seconds = Math.max(0, durationSeconds);
    final int hours = seconds / (60 * 60);
    final int minutes = (seconds / 60) % 60;
    final int sec = seconds % 60;
    final Dictionary dict = Dictionary.getInstance();

    String result = "";
    // Each part is added only when non-zero, so 3600 s yields only the hour part.
    if (hours > 0) {
      result = StringUtils.join(
          result,
          dict.getFormattedString(
              hours > 1 ? AppStrings.accessibility_time_hours : AppStrings.accessibility_time_hour,
              ImmutableMap.of("{QUANTITY}", Integer.toString(hours))));
    }
    if (minutes > 0) {
      result = StringUtils.join(
          result,
          dict.getFormattedString(
              minutes > 1 ? AppStrings.accessibility_time_minutes : AppStrings.accessibility_time_minute,
              ImmutableMap.of("{QUANTITY}", Integer.toString(minutes))));
    }
    // Zero input reaches this branch with sec 0 and uses the singular second key with quantity 0.
    if (sec > 0 || seconds == 0) {
      // always include the seconds even if they are zero, unless there are also minutes/hours
      result = StringUtils.join(
          result,
          dict.getFormattedString(
              sec > 1 ? AppStrings.accessibility_time_seconds : AppStrings.accessibility_time_second,
              ImmutableMap.of("{QUANTITY}", Integer.toString(sec))));
    }
    return result;
  }
}
