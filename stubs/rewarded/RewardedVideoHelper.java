// Stand-in for the AppLovin SDK: the default bodies of MaxRewardedAdListener's video started/completed
// callbacks, which do nothing.
package rewarded;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;

public interface RewardedVideoHelper {
    static void onRewardedVideoStarted(MaxRewardedAdListener listener, MaxAd ad) {
    }

    static void onRewardedVideoCompleted(MaxRewardedAdListener listener, MaxAd ad) {
    }
}
