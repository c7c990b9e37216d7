// Stand-in for com.like.LikeButton (LikeButton library, not served): an image that a tap toggles; liked shows as the activated state.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener likeListener;
    private OnAnimationEndListener animationEndListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
                if (likeListener != null) {
                    if (liked) {
                        likeListener.liked(LikeButton.this);
                    } else {
                        likeListener.unLiked(LikeButton.this);
                    }
                }
                // Called right after the tap in this stub, which has no animation; the library
                // calls it when its like animation ends.
                if (animationEndListener != null) {
                    animationEndListener.onAnimationEnd(LikeButton.this);
                }
            }
        });
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setActivated(liked);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }
}
