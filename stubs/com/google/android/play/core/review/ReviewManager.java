// Stand-in for Play In-App Review: the review flow. Without the Play Store nothing is shown; both tasks succeed.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launch(Activity activity, ReviewInfo reviewInfo) {
        // Both arguments go unused here, while the library may show its review dialog over the
        // given activity.
        return Tasks.forResult(null);
    }
}
