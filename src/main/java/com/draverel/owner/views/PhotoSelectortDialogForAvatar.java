/*
 * Offers camera, gallery and cancel rows in a full-screen sheet for choosing an avatar. It starts
 * the matching system picker from the host Activity, so the image is delivered to that Activity's
 * onActivityResult. There is one target, so the camera always writes to avatar.jpg in the image
 * cache directory, and each source has one fixed request code. An optional callback learns which
 * row was tapped before the picker starts, and each row closes the dialog.
 */
package com.draverel.owner.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.draverel.owner.R;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.utils.log.Rlog;

import java.io.File;

public class PhotoSelectortDialogForAvatar extends Dialog implements View.OnClickListener {

    private Activity mContext;
    View view;
    private int type;
    private PhotoSelectortDialogCallBack selectortDialogCallBack;

    private RelativeLayout activity_authentication_layout_image_selector_camera;
    private RelativeLayout activity_authentication_layout_image_selector_photos;
    private RelativeLayout activity_authentication_layout_image_selector_cancel;
    
    public static final int TYPE_ID = 1;
    
    /**
     * Request codes the host Activity receives with the picked image, one for each source.
     */
    public static final int REQUEST_CODE_OWNER_AVATAR_FROM_PHOTOS = 101;
    public static final int REQUEST_CODE_OWNER_AVATAR_FROM_CAMERA = 102;
    /**
     * Unlike the ID and business names, this one carries no user id, so each camera shot
     * overwrites the previous one in IMAGE_CACHE_DIR.
     */
    public static final String CACHE_CAMERA_AVATAR = "avatar.jpg";
    
    public PhotoSelectortDialogForAvatar(Activity context,
            PhotoSelectortDialogCallBack selectortDialogCallBack) {
        super(context);
        this.selectortDialogCallBack = selectortDialogCallBack;
        mContext = context;
    }

    
    public PhotoSelectortDialogForAvatar(Activity context,
            int type) {
        super(context);
        mContext = context;
        this.type = type;
    }
    
    public PhotoSelectortDialogForAvatar(Activity context,
            PhotoSelectortDialogCallBack selectortDialogCallBack, int type) {
        super(context);
        this.selectortDialogCallBack = selectortDialogCallBack;
        mContext = context;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        view = getLayoutInflater().inflate(R.layout.photo_selecort_dialog, null);

        view.setAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.slide_bottom_to_top));
        setContentView(view);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        activity_authentication_layout_image_selector_camera = (RelativeLayout) findViewById(R.id.activity_authentication_layout_image_selector_camera);
        activity_authentication_layout_image_selector_photos = (RelativeLayout) findViewById(R.id.activity_authentication_layout_image_selector_photos);
        activity_authentication_layout_image_selector_cancel = (RelativeLayout) findViewById(R.id.activity_authentication_layout_image_selector_cancel);

        activity_authentication_layout_image_selector_camera.setOnClickListener(this);
        activity_authentication_layout_image_selector_photos.setOnClickListener(this);
        activity_authentication_layout_image_selector_cancel.setOnClickListener(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_authentication_layout_image_selector_camera:
            if (selectortDialogCallBack != null) {
                selectortDialogCallBack.onCameraClicked();
            }
            File file = new File(KamoApplication.IMAGE_CACHE_DIR, CACHE_CAMERA_AVATAR);
            requstFromCamera(file, REQUEST_CODE_OWNER_AVATAR_FROM_CAMERA);
            dismiss();
            break;
        case R.id.activity_authentication_layout_image_selector_photos:
            if (selectortDialogCallBack != null) {
                selectortDialogCallBack.onPhotoClicked();
            }
            requstFromPhotos(REQUEST_CODE_OWNER_AVATAR_FROM_PHOTOS);
            dismiss();
            break;
        case R.id.activity_authentication_layout_image_selector_cancel:
            if (selectortDialogCallBack != null) {
                selectortDialogCallBack.onCancleClicked();
            }
            dismiss();
            break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT. The result carries the picked item's URI as
     * its data.
     */
    private void requstFromPhotos(int request_code) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mContext.startActivityForResult(intent,request_code);
    }

    /**
     * Only the parent directory is created here; the camera app writes the photo to the
     * EXTRA_OUTPUT URI. mkdirs is false when the folder already exists, and that value is only
     * logged.
     */
    private void requstFromCamera(File file, int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!file.exists()) {
            String parentPath = file.getParent();
            Rlog.d("temp = " + parentPath);
            Rlog.d("create -- > " + new File(parentPath).mkdirs());
        } else {
            Rlog.d("file = " + file);
        }
        Uri imageUri = Uri.fromFile(file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mContext.startActivityForResult(cameraIntent, requestCode);
    }
    
    
}
