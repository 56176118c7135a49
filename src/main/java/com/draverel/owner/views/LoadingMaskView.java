/*
 * An overlay view with top and bottom text lines and an icon that moves between loading, success
 * and failure states. setLoadingState shows the view, makes the icon unclickable, shows any
 * non-empty texts and spins a refresh icon. setSuccessState hides the view and stops the spin.
 * setFailureState stops the spin, shows failure texts and icon, and makes the icon clickable so
 * ImageButtonClick can trigger a retry; both text-setting states hide a line whose text is null or
 * empty.
 */
package com.draverel.owner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.log.Rlog;

/**
 * 正在加载的蒙版
 *
 */
public class LoadingMaskView extends LinearLayout {

    private Context mContext;
    private TextView tips, tips_top;
    private ImageView imageButton;
    private ImageButtonClick imageButtonClick;
    /**
     * Null until the first setLoadingState; the success and failure states check for null before
     * stopping it.
     */
    Animation operatingAnim;
    
    
    public interface ImageButtonClick {
        void onImageButtonClicked();
    }

    public LoadingMaskView(Context context) {
        super(context);
        init(context);
    }

    public LoadingMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingMaskView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the mask layout becomes a child of this
        // LinearLayout.
        View maskLayout = mInflater.inflate(R.layout.loading_mask, this,
                true);
        tips_top = (TextView) maskLayout.findViewById(R.id.loading_mask_tips_top);
        tips_top.setVisibility(View.VISIBLE);
        tips = (TextView) maskLayout.findViewById(R.id.loading_mask_tips_bottom);
        tips.setVisibility(View.VISIBLE);
        imageButton = (ImageView) maskLayout.findViewById(R.id.loading_mask_imagebutton);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires a callback set through setOnImageButtonClick before the icon is tapped.
                imageButtonClick.onImageButtonClicked();
            }
        });
    }

    public void setOnImageButtonClick(ImageButtonClick mImageButtonClick) {
        this.imageButtonClick = mImageButtonClick;
    }

    /**
     * This method is used to show the loading state.
     */
    public void setLoadingState() {
        // The empty top text hides the top line, leaving only the default bottom message.
        setLoadingState("", "正在刷新数据，请稍后");
    }

    /**
     * This method is used to show the loading state.
     *
     * @param topText    the text shows on the top
     * @param bottomText the text shows on the bottom
     */
    public void setLoadingState(String topText, String bottomText) {
        setVisibility(View.VISIBLE);
        // The icon cannot be tapped while loading, so no retry starts during a load.
        imageButton.setClickable(false);
        if (MyTextUtil.isNullOrEmpty(topText)) {
            tips_top.setVisibility(View.GONE);
        } else {
            tips_top.setVisibility(View.VISIBLE);
            tips_top.setText(topText);
        }
        if (MyTextUtil.isNullOrEmpty(bottomText)) {
            tips.setVisibility(GONE);
        } else {
            tips.setVisibility(View.VISIBLE);
            tips.setText(bottomText);
        }
        imageButton.setImageResource(R.drawable.icon_refresh);
       // A fresh animation is loaded on every call, so the hasStarted guard below sees a new,
       // unstarted object; clearAnimation drops any spin left from an earlier call before the new
       // one starts.
       operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        if (null != imageButton && null != operatingAnim && !operatingAnim.hasStarted()) {
            imageButton.clearAnimation();
            imageButton.startAnimation(operatingAnim);
            Rlog.d("startAnimation ");
            Rlog.d("in setLoadingState operatingAnim.hasStarted() = " + operatingAnim.hasStarted());
        }
    }

    /**
     * 隐藏该View，如果有刷新旋转动画则停止
     */
    public void setSuccessState() {
        // Only the whole view is hidden; texts and icon stay as they were until the next state
        // call.
        setVisibility(View.GONE);
        if (null != operatingAnim && null != imageButton) {
            imageButton.clearAnimation();
        }
    }

    public void setFailureState() {
        // Default texts: a refresh-failed message on top and a tap-the-icon-to-retry hint below.
        setFailureState("刷新数据失败", "请点击图标重试");
    }

    public void setFailureState(String topText, String bottomText) {
        Rlog.d("in setFailureState");
        if (null != operatingAnim && null != imageButton) {
        	Rlog.d("stop Animation");
            imageButton.clearAnimation();
            // The animation is both cleared from the icon and cancelled.
            operatingAnim.cancel();
        }else{
        	Rlog.d("operatingAnim == null --> " + (operatingAnim==null));
        	Rlog.d("imageButton == null --> " + (imageButton==null));
        }
        if (MyTextUtil.isNullOrEmpty(topText)) {
            tips_top.setVisibility(View.GONE);
        } else {
            tips_top.setVisibility(View.VISIBLE);
            tips_top.setText(topText);
        }

        if (MyTextUtil.isNullOrEmpty(bottomText)) {
            tips.setVisibility(GONE);
        } else {
            tips.setVisibility(View.VISIBLE);
            tips.setText(bottomText);
        }

        // Re-enables the icon as the retry trigger that setLoadingState disabled.
        imageButton.setClickable(true);
        imageButton.setImageResource(R.drawable.icon_failue);
    }
}
