/*
 * Derives a blood-type string from an ID number, a date and a name. Three parity tests each
 * produce a localized two-type phrase, and a type wins only if all three phrases name it. The
 * parity of a further digit of the ID number then picks the sign.
 */
package app.personal;

import android.content.Context;
import com.cyrizo.verikode.R;

public class BloodTypeCalculator {
    public static String getBloodType(String nik, String tgl_lahir, String nama, Context context) {
        // Menghitung berdasarkan digit ke-3 dari NIK
        String analysisA;
        // nik needs at least nine characters, since index 8 is read further down.
        int thirdDigitOfNik = Character.getNumericValue(nik.charAt(2));
        int seventhDigitOfNik = Character.getNumericValue(nik.charAt(6));

        if (thirdDigitOfNik % 2 == 0 && seventhDigitOfNik % 2 == 0) {
            analysisA = context.getString(R.string.possible_blood_type, "A", "O");
        } else if (thirdDigitOfNik % 2 != 0 && seventhDigitOfNik % 2 != 0) {
            analysisA = context.getString(R.string.possible_blood_type, "B", "AB");
        } else {
            analysisA = context.getString(R.string.possible_blood_type, "O", "AB");
        }

        // Characters 5 and 6 of a yyyy-MM-dd date are its month, so January to June gives A or B.
        var tanggal = Integer.parseInt(tgl_lahir.substring(5, 7));
        String analysisB;
        if (tanggal >= 1 && tanggal <= 6) {
            analysisB = context.getString(R.string.possible_blood_type, "A", "B");
        } else {
            analysisB = context.getString(R.string.possible_blood_type, "O", "AB");
        }

        String analysisC;
        char firstLetter = Character.toUpperCase(nama.charAt(0));

        // 'A' maps to 1 and 'B' to 2; characters outside A to Z give other values, and their
        // parity is still used.
        int alphabeticalPosition = firstLetter - 'A' + 1;

        if (alphabeticalPosition % 2 == 0) {
            analysisC = context.getString(R.string.possible_blood_type, "A", "O");
        } else {
            analysisC = context.getString(R.string.possible_blood_type, "B", "AB");
        }

        // Example: NIK digits 2 and 4 at indexes 2 and 6 give A/O, month 03 gives A/B, and the
        // name "Budi" gives A/O, so all three name A; with no type common to all three, the result
        // stays AB.
        var bloodType = "AB";
        if (names(analysisA, "A") && names(analysisB, "A") && names(analysisC, "A")) {
            bloodType = "A";
        } else if (names(analysisA, "B") && names(analysisB, "B") && names(analysisC, "B")) {
            bloodType = "B";
        } else if (names(analysisA, "O") && names(analysisB, "O") && names(analysisC, "O")) {
            bloodType = "O";
        }

        int eighthDigitOfNik = Character.getNumericValue(nik.charAt(8));

        return bloodType + " (" + (eighthDigitOfNik % 2 == 0 ? "+" : "-") + ")";
    }

    // A type counts only as a whole word, so the "A" and "B" inside "AB" match neither.
    private static boolean names(String analysis, String type) {
        return analysis.matches(".*\\b" + type + "\\b.*");
    }
}
