// Replaces the step library com.today.step.lib (TodayStepCounter, not served): the stored steps of each day.
package com.today.step.lib;

public interface ITodayStepDBHelper {
    /** the steps stored for date (yyyy-MM-dd), 0 when none */
    long getStepBydate(String date);
}
