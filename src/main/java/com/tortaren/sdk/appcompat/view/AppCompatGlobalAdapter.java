/*
 * Supplies Gloading with a loading overlay: a full-size clickable layer holding a centered, dark,
 * rounded box with a spinner and a loading label. getView reuses convertView when it is already
 * this overlay type and otherwise builds a new one. It then passes the status to setStatus, which
 * hides the overlay for every status except loading. createLayout builds the whole view tree in
 * code, without an XML layout.
 */
package com.tortaren.sdk.appcompat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.billy.android.loading.Gloading;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

public class AppCompatGlobalAdapter implements Gloading.Adapter {
    @Override
    public View getView(Gloading.Holder holder, View convertView, int status) {
        // instanceof is false for null, so the first call, which has no convertView, falls through
        // to creating a new view.
        GlobalLoadingStatusView statusView = convertView instanceof GlobalLoadingStatusView
                ? (GlobalLoadingStatusView) convertView : null;

        if (statusView == null) {
            statusView = new GlobalLoadingStatusView(holder.getContext(),holder.getRetryTask());
        }

        // The status is applied to both new and reused views, so a reused view is updated before
        // it is returned.
        statusView.setStatus(status);
        return statusView;
    }

    class GlobalLoadingStatusView extends LinearLayout {

        /**
         * The outer vertical LinearLayout holds only the RelativeLayout built by createLayout,
         * which fills it and centers the box.
         */
        public GlobalLoadingStatusView(Context context,Runnable retryTask) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            addView(createLayout(context));
        }

        public void setStatus(int status) {
            // Any end of loading, failed or empty too, hides the overlay so it no longer blocks the page.
            if(status != Gloading.STATUS_LOADING){
                setVisibility(View.GONE);
            }
        }

        private View createLayout(Context context){
            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(relativeParams);

            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(AppCompatDisplayUtil.dip2px(context,6));
            // In ARGB this is black at alpha 0xC0 (192 of 255, about 75% opaque), so the page
            // stays faintly visible behind the box.
            shape.setColor(0xC0000000);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setBackground(shape);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int pdSize = AppCompatDisplayUtil.dip2px(context,10);
            linearLayout.setPadding(pdSize,pdSize,pdSize,pdSize);
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
            linearLayout.setLayoutParams(linearParams);


            ProgressBar progressBar = new ProgressBar(context,null,0, android.R.style.Widget_Holo_Light_ProgressBar_Inverse);
            int width = AppCompatDisplayUtil.dip2px(context,25);
            int height = AppCompatDisplayUtil.dip2px(context,25);
            // LayoutParams here resolves to LinearLayout.LayoutParams because the enclosing class
            // extends LinearLayout, which matches the horizontal linearLayout these views are
            // added to.
            LinearLayout.LayoutParams lp = new LayoutParams(width,height);
            lp.gravity = Gravity.CENTER;
            int boxMargin = AppCompatDisplayUtil.dip2px(context,5);
            lp.setMargins(boxMargin,0,boxMargin,0);
            progressBar.setLayoutParams(lp);

            TextView textView = new TextView(context);
            int btHeight = AppCompatDisplayUtil.dip2px(context,30);
            // The label has a fixed 30dp height and a content width, and its gravity centers the
            // text within that height.
            LinearLayout.LayoutParams btlp = new LayoutParams(LayoutParams.WRAP_CONTENT,btHeight);
            textView.setTextColor(Color.WHITE);
            textView.setText("加载中");
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            int btMargin = AppCompatDisplayUtil.dip2px(context,5);
            textView.setPadding(btMargin,0,btMargin,0);
            textView.setLayoutParams(btlp);


            linearLayout.addView(progressBar);
            linearLayout.addView(textView);
            relativeLayout.addView(linearLayout);

            // The full-size layer is clickable and focusable, so it takes taps and focus and the
            // content beneath cannot be touched while loading is shown.
            relativeLayout.setClickable(true);
            relativeLayout.setFocusableInTouchMode(true);
            relativeLayout.setFocusable(true);
            return relativeLayout;
        }
    }
}
