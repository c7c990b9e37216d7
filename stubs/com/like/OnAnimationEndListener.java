// Stand-in for com.like.OnAnimationEndListener (LikeButton library, not served): told when a tap's toggle is done.
package com.like;

public interface OnAnimationEndListener {
    void onAnimationEnd(LikeButton likeButton);
}
