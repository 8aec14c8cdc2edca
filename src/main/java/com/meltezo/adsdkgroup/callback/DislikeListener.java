package com.meltezo.adsdkgroup.callback;

/**
 * The user's dislike of an ad: a reason chosen, or the choice cancelled.
 */
public interface DislikeListener {
    void onSelected(int position, String tips);

    void onCancel();
}
