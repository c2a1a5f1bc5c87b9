// Stand-in for Play In-App Review: the handle of a requested review flow, passed back to launch().
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
