/*
 * Maps a birth date string in year-month-day form to an Indonesian-labelled generation band and
 * zodiac sign, each found by plain range checks on the fields split out at the hyphens. Both
 * methods are static and independent of each other. An input outside the covered ranges returns an
 * empty string, while a missing or non-numeric field throws.
 */
package app.personal;

public class BirthInfo {
    /**
     * Reads the year as the text before the first hyphen and picks the band whose inclusive range
     * holds it, e.g. "1990-05-17" gives 1990, which falls in 1981 to 1994, so Milenial; the year
     * is parsed again for each test, and a non-numeric year throws NumberFormatException.
     */
    public static String getGeneration(String birthDate) {
        String[] parts = birthDate.split("-");
        String year = parts[0];

        if (Integer.parseInt(year) >= 1922 && Integer.parseInt(year) <= 1945) {
            return "Tradisionalis (1922-1945)";
        } else if (Integer.parseInt(year) >= 1946 && Integer.parseInt(year) <= 1964) {
            return "Baby Boomers (1946-1964)";
        } else if (Integer.parseInt(year) >= 1965 && Integer.parseInt(year) <= 1980) {
            return "Generasi X (1965-1980)";
        } else if (Integer.parseInt(year) >= 1981 && Integer.parseInt(year) <= 1994) {
            return "Milenial (1981-1994)";
        } else if (Integer.parseInt(year) >= 1995 && Integer.parseInt(year) <= 2010) {
            return "Generasi Z (1995-2010)";
        } else if (Integer.parseInt(year) > 2010) {
            return "Alpha (>2010)";
        }

        // Reached only for years before 1922, including negative ones.
        return "";
    }

    /**
     * Expects at least three hyphen-separated parts, else it throws
     * ArrayIndexOutOfBoundsException; the month is compared as two-digit text and the day as a
     * number, with no check that the day exists in that month.
     */
    public static String getZodiacSign(String birthDate) {
        String[] parts = birthDate.split("-");
        int day = Integer.parseInt(parts[2]);
        String month = parts[1];

        // In each month, a day at or past the cutoff gives the sign that starts in that month, and
        // an earlier day gives the sign that ends there, e.g. "2000-08-22" gives Leo and
        // "2000-08-23" gives Virgo.
        if (month.equals("01")) {
            if (day >= 20) {
                return "Aquarius (20 Januari - 18 Februari)";
            } else {
                return "Capricorn (22 Desember - 19 Januari)";
            }
        } else if (month.equals("02")) {
            if (day >= 19) {
                return "Pisces (19 Februari - 20 Maret)";
            } else {
                return "Aquarius (20 Januari - 18 Februari)";
            }
        } else if (month.equals("03")) {
            if (day >= 21) {
                return "Aries (21 Maret - 19 April)";
            } else {
                return "Pisces (19 Februari - 20 Maret)";
            }
        } else if (month.equals("04")) {
            if (day >= 20) {
                return "Taurus (20 April - 20 Mei)";
            } else {
                return "Aries (21 Maret - 19 April)";
            }
        } else if (month.equals("05")) {
            if (day >= 21) {
                return "Gemini (21 Mei - 20 Juni)";
            } else {
                return "Taurus (20 April - 20 Mei)";
            }
        } else if (month.equals("06")) {
            if (day >= 21) {
                return "Cancer (21 Juni - 22 Juli)";
            } else {
                return "Gemini (21 Mei - 20 Juni)";
            }
        } else if (month.equals("07")) {
            if (day >= 23) {
                return "Leo (23 Juli - 22 Agustus)";
            } else {
                return "Cancer (21 Juni - 22 Juli)";
            }
        } else if (month.equals("08")) {
            if (day >= 23) {
                return "Virgo (23 Agustus - 22 September)";
            } else {
                return "Leo (23 Juli - 22 Agustus)";
            }
        } else if (month.equals("09")) {
            if (day >= 23) {
                return "Libra (23 September - 22 Oktober)";
            } else {
                return "Virgo (23 Agustus - 22 September)";
            }
        } else if (month.equals("10")) {
            if (day >= 23) {
                return "Scorpio (23 Oktober - 21 November)";
            } else {
                return "Libra (23 September - 22 Oktober)";
            }
        } else if (month.equals("11")) {
            if (day >= 22) {
                return "Sagittarius (22 November - 21 Desember)";
            } else {
                return "Scorpio (23 Oktober - 21 November)";
            }
        } else if (month.equals("12")) {
            if (day >= 22) {
                return "Capricorn (22 Desember - 19 Januari)";
            } else {
                return "Sagittarius (22 November - 21 Desember)";
            }
        }

        // Reached for any month text outside "01" to "12", such as an unpadded "8".
        return "";
    }
}
