/*
 * Checks the counting rules of AppDatabaseHelper on the Robolectric application's database: a
 * search limit per day and per type, and a cleanup that turns pairs of rewards into checks.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CounterRulesTest {
    private final AppDatabaseHelper db = new AppDatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void searchLimitIsReachedAtTheFifthSearchOfTheDayAndType() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Four NIK searches plus one NPWP search stay under the limit, and the fifth NIK search
        // reaches it. NPWP and another date stay clear, because counts are per day and type.
        for (int i = 1; i <= 4; i++) {
            db.saveLimitSearch("317101570890000" + i, today, "NIK");
        }
        db.saveLimitSearch("094512387011000", today, "NPWP");
        assertFalse(db.isSearchLimitReached(today, "NIK"));
        db.saveLimitSearch("3171015708900005", today, "NIK");
        assertTrue(db.isSearchLimitReached(today, "NIK"));
        assertFalse(db.isSearchLimitReached(today, "NPWP"));
        assertFalse(db.isSearchLimitReached("2000-01-01", "NIK"));
        // hasSearchLimit is true only for a number already saved for that day.
        assertTrue(db.hasSearchLimit(today, "3171015708900005"));
        assertFalse(db.hasSearchLimit(today, "3273011205850002"));
    }

    @Test
    public void twoRewardsBecomeOneCheckAndChecksCountFromFour() {
        // Each round saves two rewards and cleans them into one check. Yet countRewardChecks reads
        // 0 for three rounds and 4 at the fourth. A lone fifth reward is cleaned away without
        // adding a check.
        for (int round = 1; round <= 4; round++) {
            db.saveReward();
            db.saveReward();
            assertEquals(2, db.countRewards());
            db.cleanOldRewards();
            assertEquals(0, db.countRewards());
            assertEquals(round < 4 ? 0 : 4, db.countRewardChecks());
        }
        db.saveReward();
        db.cleanOldRewards();
        assertEquals(0, db.countRewards());
        assertEquals(4, db.countRewardChecks());
    }
}
