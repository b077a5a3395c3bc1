/*
 * An error panel that inflates its own layout into itself. It exposes the reload button, image and
 * title as public fields so that the web views can set the image and message.
 */
package com.tortaren.sdk.appcompat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortaren.sdk.R;

public class AppCompatNetErrorView extends RelativeLayout {

    public Button reloadPageBtn;
    public ImageView netErrorIv;
    public TextView netErrorTv;

    public AppCompatNetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as root attaches the inflated layout as a child and returns this panel, so
        // the lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.qfq_view_network_err, this);
        reloadPageBtn = view.findViewById(R.id.reloadPageBtn);
        netErrorIv = view.findViewById(R.id.qfq_net_error_img);
        netErrorTv = view.findViewById(R.id.qfq_net_error_title);
    }


}
