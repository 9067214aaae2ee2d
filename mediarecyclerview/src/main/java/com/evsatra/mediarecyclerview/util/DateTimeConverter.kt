/*
 * Turns epoch-millisecond timestamps into display text: a short relative age, a
 * more-than-an-hour-apart check and a formatted date and time. The functions live in a companion
 * object and keep no state.
 */
package com.evsatra.mediarecyclerview.util

import android.annotation.SuppressLint

import java.text.SimpleDateFormat

class DateTimeConverter {
  companion object {

    /**
     * Splits the age into whole days, then leftover hours and minutes; the first matching branch
     * wins, so 400 days gives "1y ago", 45 days "1 months ago" and 59 seconds "Now". A future
     * createdDate gives negative parts and also falls to "Now".
     */
    fun getElapsedTime(createdDate: Long): String {

      var different: Long = System.currentTimeMillis() - createdDate

      val secondsInMilli: Long = 1000
      val minutesInMilli = secondsInMilli * 60
      val hoursInMilli = minutesInMilli * 60
      val daysInMilli = hoursInMilli * 24

      val elapsedDays = different / daysInMilli
      different %= daysInMilli
      val elapsedHours = different / hoursInMilli
      different %= hoursInMilli
      val elapsedMinutes = different / minutesInMilli
      different %= minutesInMilli

      return when {
        elapsedDays.toInt() >= 365 -> {
          val years = (elapsedDays / 365).toInt()
          years.toString() + "y ago"
        }
        elapsedDays.toInt() >= 30 -> {
          val months = (elapsedDays / 30).toInt()
          months.toString() + " months ago"
        }
        elapsedDays.toInt() >= 7 -> {
          val weeks = (elapsedDays / 7).toInt()
          weeks.toString() + "w ago"
        }
        elapsedDays.toInt() >= 1 -> {
          elapsedDays.toInt().toString() + "d ago"
        }
        elapsedHours.toInt() >= 1 -> {
          elapsedHours.toInt().toString() + "h ago"
        }
        elapsedMinutes.toInt() >= 1 -> {
          elapsedMinutes.toInt().toString() + "min ago"
        }
        else -> {
          "Now"
        }
      }
    }

    /**
     * Returns true only when date2 is later than date1 by more than an hour; exactly 60 minutes,
     * or date2 before date1, gives false.
     */
    fun isDifferenceGreaterThanOneHour(date1: Long, date2: Long): Boolean {

      var different: Long = date2 - date1

      val secondsInMilli: Long = 1000
      val minutesInMilli = secondsInMilli * 60
      val hoursInMilli = minutesInMilli * 60

      val elapsedHours = different / hoursInMilli
      different %= hoursInMilli
      // More than one hour: one whole hour with any remainder counts, so 90 minutes returns true.
      return elapsedHours > 1 || (elapsedHours == 1L && different > 0)

    }

    @SuppressLint("SimpleDateFormat")
    fun convertToDateTime(date: Long): String {
      // Uses a 12-hour clock with an AM/PM marker, formatted in the device's default locale and
      // time zone.
      val sdf = SimpleDateFormat("MM-dd-yyyy hh:mm a")
      return sdf.format(date)
    }
  }
}
