/*
 * Turns the digits found in a name into a single digit and returns the localized description for
 * it: getNumerology sums the digits, reduceToDigit folds that sum down, and the switch picks the
 * string.
 */
package app.personal;

import android.content.Context;
import com.cyrizo.verikode.R;

public class NumerologyCalculator {
    /**
     * Repeats digit sums until the value is at most 9, e.g. 38 gives 11 and then 2; values of 9 or
     * less, including 0, come back unchanged.
     */
    private int reduceToDigit(int number) {
        while (number > 9) {
            int temp = 0;
            while (number != 0) {
                // Add digits to temporary sum
                temp += number % 10;

                // Remove last digit
                number /= 10;
            }
            // Assign sum of digits to number
            number = temp;
        }
        return number;
    }

    public String getNumerology(String nama, Context context) {
        char[] letters = nama.toCharArray();
        int sumOfLetters = 0;
        for (char letter : letters) {
            // Only digit characters count, so letters add nothing; "A1b29" sums to 12 and reduces
            // to 3.
            if (Character.isDigit(letter)) {
                sumOfLetters += Character.getNumericValue(letter);
            }
        }

        // Pick the description for the reduced digit sum
        switch (reduceToDigit(sumOfLetters)) {
            case 1:
                return context.getString(R.string.numerology_1);
            case 2:
                return context.getString(R.string.numerology_2);
            case 3:
                return context.getString(R.string.numerology_3);
            case 4:
                return context.getString(R.string.numerology_4);
            case 5:
                return context.getString(R.string.numerology_5);
            case 6:
                return context.getString(R.string.numerology_6);
            case 7:
                return context.getString(R.string.numerology_7);
            case 8:
                return context.getString(R.string.numerology_8);
            case 9:
                return context.getString(R.string.numerology_9);
            // The sum is never negative, so only 0, from a name with no digits, reaches this case.
            default:
                return context.getString(R.string.numerology_0);
        }

    }
}
