/*
 * Pins the date and number rules of the personal-info helpers. These are generation and zodiac
 * labels at their edge days, age text against java.time's Period, Indonesian weekday names, the
 * blood type guess and numerology's digit reduction. Input that does not parse yields an empty
 * string rather than an exception.
 */
package app.personal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.cyrizo.verikode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Period;

@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void generationAndZodiacChangeOnTheirEdgeDays() {
        // Years before 1922 fall in no generation, so the label is empty.
        assertEquals("", BirthInfo.getGeneration("1921-12-31"));
        assertEquals("Tradisionalis (1922-1945)", BirthInfo.getGeneration("1945-12-31"));
        assertEquals("Baby Boomers (1946-1964)", BirthInfo.getGeneration("1946-01-01"));
        assertEquals("Baby Boomers (1946-1964)", BirthInfo.getGeneration("1964-12-31"));
        assertEquals("Generasi X (1965-1980)", BirthInfo.getGeneration("1965-01-01"));
        assertEquals("Milenial (1981-1994)", BirthInfo.getGeneration("1994-12-31"));
        assertEquals("Generasi Z (1995-2010)", BirthInfo.getGeneration("2010-12-31"));
        assertEquals("Alpha (>2010)", BirthInfo.getGeneration("2011-01-01"));

        // Each pair sets the last day of one sign against the first day of the next, so an
        // off-by-one boundary fails. The December pair also covers Capricorn wrapping past the
        // year end.
        String[][] edges = {
                {"1990-01-19", "Capricorn (22 Desember - 19 Januari)"}, {"1990-01-20", "Aquarius (20 Januari - 18 Februari)"},
                {"1990-03-20", "Pisces (19 Februari - 20 Maret)"}, {"1990-03-21", "Aries (21 Maret - 19 April)"},
                {"1990-07-22", "Cancer (21 Juni - 22 Juli)"}, {"1990-07-23", "Leo (23 Juli - 22 Agustus)"},
                {"1990-11-21", "Scorpio (23 Oktober - 21 November)"}, {"1990-11-22", "Sagittarius (22 November - 21 Desember)"},
                {"1990-12-21", "Sagittarius (22 November - 21 Desember)"}, {"1990-12-22", "Capricorn (22 Desember - 19 Januari)"}};
        for (String[] e : edges) {
            assertEquals(e[0], e[1], BirthInfo.getZodiacSign(e[0]));
        }
    }

    @Test
    public void ageBorrowsDaysAndMonthsAndWeekdayIsIndonesian() {
        LocalDate today = LocalDate.now();
        // Every birth day of a year, before and after today's day and month, against java.time.
        for (LocalDate d = LocalDate.of(1990, 1, 1); d.getYear() == 1990; d = d.plusDays(1)) {
            Period p = Period.between(d, today);
            // Period borrows a month when today's day of month is before the birth day, and a year
            // when today's month is before the birth month; the age text must borrow the same way
            // for every day tried.
            assertEquals(d.toString(), ctx.getString(R.string.age_info, "" + p.getYears(), "" + p.getMonths(), "" + p.getDays()),
                    DateUtils.getAge(d.toString(), ctx));
        }
        assertEquals("", DateUtils.getAge("kemarin", ctx));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new ActivityInitializer().initialize(activity);
        assertEquals("Jumat, 17 Agustus 1990", DateUtils.getDayName("1990-08-17"));
        // Output is weekday, comma, two-digit day, month name and year. The dash form is required,
        // since a slash-separated date gives empty text.
        assertEquals("Minggu, 01 Januari 2023", DateUtils.getDayName("2023-01-01"));
        assertEquals("", DateUtils.getDayName("17/08/1990"));
    }

    @Test
    public void bloodTypeIsTheTypeAllThreeGuessesShare() {
        // Guesses: NIK digits 3 and 7 (both even A/O, both odd B/AB, mixed O/AB), month (1-6 A/B,
        // else O/AB), first letter (even B.. A/O, odd A.. B/AB); the 9th digit's parity gives the sign.
        assertEquals("A (+)", BloodTypeCalculator.getBloodType("3121012505900002", "1990-05-25", "Budi", ctx));
        // Trace: digits 3 and 7 are 7 and 5, both odd, giving B/AB; month 6 gives A/B; A is odd,
        // giving B/AB. The shared type is B, and 9th digit 1 is odd, giving minus.
        assertEquals("B (-)", BloodTypeCalculator.getBloodType("3171015718900001", "1990-06-30", "Ani", ctx));
        assertEquals("O (+)", BloodTypeCalculator.getBloodType("3201015708900001", "1990-07-01", "dedi", ctx));
        assertEquals("AB (+)", BloodTypeCalculator.getBloodType("3171015708900001", "1990-08-17", "Siti", ctx));
    }

    @Test
    public void numerologyReducesTheDigitSumToOneDigit() {
        NumerologyCalculator n = new NumerologyCalculator();
        assertEquals(ctx.getString(R.string.numerology_7), n.getNumerology("3171015708900001", ctx)); // 43 -> 7
        assertEquals(ctx.getString(R.string.numerology_1), n.getNumerology("991", ctx)); // 19 -> 10 -> 1
        assertEquals(ctx.getString(R.string.numerology_9), n.getNumerology("9999999999999999", ctx)); // 144 -> 9
        // A single digit is already reduced. All zeros sum to 0, which keeps its own label instead
        // of wrapping to 9.
        assertEquals(ctx.getString(R.string.numerology_9), n.getNumerology("9", ctx));
        assertEquals(ctx.getString(R.string.numerology_0), n.getNumerology("0000000000000000", ctx));
    }
}
