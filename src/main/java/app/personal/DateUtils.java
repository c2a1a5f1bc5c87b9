package app.personal;

import android.content.Context;
import com.cyrizo.verikode.R;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Expects "yyyy-MM-dd" and returns "" when it cannot be parsed; the age is measured to the
     * current date.
     */
    public static String getAge(String date, Context context) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date2;
        try {
            date2 = dateFormat.parse(date);
        } catch (ParseException e) {
            Log.e("TAG", "An error occurred", e);
            date2 = null;
        }

        if (date2 == null) {
            return "";
        }

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.setTime(date2);

        int years = endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR);
        int months = endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH);
        int days = endDate.get(Calendar.DAY_OF_MONTH) - startDate.get(Calendar.DAY_OF_MONTH);

        // If the current day number is less than the birthdate's day,
        // subtract one month and add the number of days in the month before the current one
        if (days < 0) {
            months--;
            // Borrows the previous month's length, at least the birth day, e.g. born 2000-01-31 on
            // 2024-03-05: 24y 2m -26d becomes 24y 1m 5d.
            Calendar previousMonth = (Calendar) endDate.clone();
            previousMonth.add(Calendar.MONTH, -1);
            days = days + Math.max(previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH), startDate.get(Calendar.DAY_OF_MONTH));
        }

        // If the current month number is less than the birthdate's month,
        // subtract one year and add 12 months to the current month
        if (months < 0) {
            years--;
            // E.g. born 2000-10-01 on 2024-03-01: 24y -7m becomes 23y 5m.
            months = months + 12;
        }

        return context.getString(R.string.age_info, String.valueOf(years), String.valueOf(months), String.valueOf(days));
    }

    /**
     * Returns the weekday and full date in the default language, or "" when the input or the
     * reformatted date fails to parse.
     */
    public static String getDayName(String birthDate) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = dateFormat.parse(birthDate);
        } catch (ParseException e) {
            Log.e("TAG", "An error occurred", e);
        }

        if (date == null) {
            return "";
        }

        String outputDateString = "";
        DateFormat outputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String outputDateStr = outputDateFormat.format(date);
        Date convertedDate = null;
        try {
            convertedDate = new SimpleDateFormat("dd/MM/yyyy").parse(outputDateStr);
            // Built from the language alone, so any country part of the default locale is dropped.
            Locale currentLocale = new Locale(Locale.getDefault().getLanguage());
            outputDateString = new SimpleDateFormat("EEEE, dd MMMM yyyy", currentLocale).format(convertedDate);
        } catch (ParseException e) {
            Log.e("TAG", "An error occurred", e);
        }

        return outputDateString;
    }
}
