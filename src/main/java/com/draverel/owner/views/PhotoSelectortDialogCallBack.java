/*
 * Receives which row of a photo selector dialog the user tapped.
 */
package com.draverel.owner.views;

public interface PhotoSelectortDialogCallBack {
    void onCameraClicked();

    void onPhotoClicked();

    void onCancleClicked();
}
