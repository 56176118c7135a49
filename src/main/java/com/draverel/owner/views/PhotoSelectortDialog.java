/*
 * Shows a full-screen sheet with camera, gallery and cancel rows, and starts the matching system
 * picker from the host Activity, so the result arrives in that Activity's onActivityResult rather
 * than here. The type field, TYPE_ID or TYPE_BUSINESS, picks the request code and, for the camera,
 * the cache file that receives the photo. An optional PhotoSelectortDialogCallBack is told which
 * row was tapped before any picker starts. Every row dismisses the dialog at the end.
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
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;

import java.io.File;

public class PhotoSelectortDialog extends Dialog implements View.OnClickListener {

    private Activity mContext;
    View view;
    private int type;
    private PhotoSelectortDialogCallBack selectortDialogCallBack;

    private RelativeLayout activity_authentication_layout_image_selector_camera;
    private RelativeLayout activity_authentication_layout_image_selector_photos;
    private RelativeLayout activity_authentication_layout_image_selector_cancel;
    
    /**
     * Values accepted for type. With any other value the camera and gallery rows start no picker.
     */
    public static final int TYPE_ID = 1;
    public static final int TYPE_BUSINESS = 2;
    
    /**
     * One request code for each pair of document type and source, so a result can be told apart by
     * its code alone.
     */
    public static final int REQUEST_CODE_OWNER_ID_FROM_PHOTOS = 101;
    public static final int REQUEST_CODE_OWNER_ID_FROM_CAMERA = 102;
    public static final int REQUEST_CODE_OWNER_BUSINESS_FROM_PHOTOS = 103;
    public static final int REQUEST_CODE_OWNER_BUSINESS_FROM_CAMERA = 104;
    /**
     * Built once, when the class is initialised, by appending a fixed suffix to the user id
     * UserAccount returns at that moment. For example, id 42 gives 42id.jpg. Both names are
     * resolved inside KamoApplication.IMAGE_CACHE_DIR.
     */
    public static final String CACHE_CAMERA_ID = new StringBuilder(UserAccount.getInstance().getUserId()+"").append("id.jpg").toString();
    public static final String CACHE_CAMERA_BUSINESS = new StringBuilder(UserAccount.getInstance().getUserId()+"").append("business.jpg").toString();
    
    
    /**
     * Leaves type at 0, so the camera and gallery rows only notify the callback and then close.
     */
    public PhotoSelectortDialog(Activity context,
            PhotoSelectortDialogCallBack selectortDialogCallBack) {
        super(context);
        this.selectortDialogCallBack = selectortDialogCallBack;
        mContext = context;
    }

    
    /**
     * Without a callback, the null checks in onClick skip the notifications and only the picker
     * runs.
     */
    public PhotoSelectortDialog(Activity context,
            int type) {
        super(context);
        mContext = context;
        this.type = type;
    }
    
    public PhotoSelectortDialog(Activity context,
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
            if(type == TYPE_ID){
                File file = new File(KamoApplication.IMAGE_CACHE_DIR, CACHE_CAMERA_ID);
                requstFromCamera(file, REQUEST_CODE_OWNER_ID_FROM_CAMERA);
            }else if(type == TYPE_BUSINESS){
                File file = new File(KamoApplication.IMAGE_CACHE_DIR, CACHE_CAMERA_BUSINESS);
                requstFromCamera(file, REQUEST_CODE_OWNER_BUSINESS_FROM_CAMERA);
            }
            dismiss();
            break;
        case R.id.activity_authentication_layout_image_selector_photos:
            if (selectortDialogCallBack != null) {
                selectortDialogCallBack.onPhotoClicked();
            }
            if(type == TYPE_ID){
                requstFromPhotos(REQUEST_CODE_OWNER_ID_FROM_PHOTOS);
            }else if(type == TYPE_BUSINESS){
                requstFromPhotos(REQUEST_CODE_OWNER_BUSINESS_FROM_PHOTOS);
            }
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

    private void requstFromPhotos(int request_code) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mContext.startActivityForResult(intent,request_code);
    }

    /**
     * Only the parent directory is created here. The camera app writes the photo itself to the
     * EXTRA_OUTPUT location, replacing any file already at that path. mkdirs returns false when
     * the directory already exists; that result is only logged.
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
