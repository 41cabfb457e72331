/*
 * Shows a coupon as a two-dimensional code, a one-dimensional barcode and plain text, all made
 * from the coupon id and password in the starting intent; tapping the exit layout closes the
 * screen. It calls the one-argument onCreate and sets its own layout, so BaseActivity's title bar
 * and setTitle hook are not used here.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.QRCodeEncoderHandler;
import com.google.zxing.WriterException;

public class CouponsPopActivity extends BaseActivity {
    private ImageView qrTwoCode;
    private ImageView qrOneCode;
    private RelativeLayout exitLayout;
    private TextView couponTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons_pop_activity);

        Intent intent = getIntent();
        initView();
        // A missing extra arrives as null, which string concatenation writes as the text null.
        initData(intent.getStringExtra("Id"), intent.getStringExtra("password"));


        exitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    private void initView() {
        qrTwoCode = (ImageView) findViewById(R.id.coupon_erweima);
        qrOneCode = (ImageView) findViewById(R.id.coupon_yiweima);
        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        couponTextView = (TextView) findViewById(R.id.coupon_code_password);

    }

    private void initData(String couponId, String password) {


        try {
            // Both codes encode the id followed by the password and are half the screen width
            // wide. The 2D code is square and the barcode is a quarter of the width tall, so a
            // 1080-pixel-wide screen gives 540 by 540 and 540 by 270.
            Bitmap qrTwo = QRCodeEncoderHandler.getInstance().CreateTwoDCode(couponId + password, CMHBUtils.getScreenWidth(getApplicationContext()) / 2, CMHBUtils.getScreenWidth(getApplicationContext()) / 2);
            Bitmap qrOne = QRCodeEncoderHandler.getInstance().CreateOneDCode(couponId + password, CMHBUtils.getScreenWidth(getApplicationContext()) / 2, CMHBUtils.getScreenWidth(getApplicationContext()) / 4);
            // The views are set only after both codes are built, so a WriterException from either
            // one leaves all three views at their layout defaults.
            qrTwoCode.setImageBitmap(qrTwo);
            qrOneCode.setImageBitmap(qrOne);
            couponTextView.setText(couponId + password);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

}
