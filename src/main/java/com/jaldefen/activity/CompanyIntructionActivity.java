/*
 * Shows a company introduction screen by asking the server for the company info when the screen is
 * created. The reply's text goes into a text view, and its image path is loaded into an image view
 * through the Universal Image Loader singleton. The display options are built in onCreate before
 * the request is sent, because the reply handler uses them.
 */
package com.jaldefen.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class CompanyIntructionActivity extends BaseActivity {
    public String urlPath;
    public String serviceData;
    public String companyInfo;
    private ImageView companyIntructionPic;
    private TextView companyInfoContent;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.company_intruction_activity);
        companyIntructionPic = (ImageView) findViewById(R.id.company_intruction_pic);
        companyInfoContent = ((TextView) findViewById(R.id.company_intruction_content));

        this.setTitleText(R.string.company_intruction_title);

        // A missing or failing image shows empty_photo instead. Images are cached in memory and on
        // disc and decoded as RGB_565, which uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();

        getCompanyInfo();
    }

    /**
     * 获取企业简介正文以及图片
     */
    private void getCompanyInfo() {
        // The request body is an empty JSON object, so only the method name getCompanyInfo picks
        // what the server returns; CMHBUtils turns that body into the request map.
        final HttpParams params = new HttpParams();
        params.setMethod("getCompanyInfo");
        JSONObject jsonObject = new JSONObject();
        final Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
                jsonObject.toString());
        params.setRequestMap(map);
        BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

            @Override
            public void onPreExecute(BaseHttpTask task) {

            }

            @Override
            public void onPostExecute(BaseHttpTask task, TaskResult result) {
                // Any exception, such as a missing values key, leaves the views their layout
                // defaults and says the reply couldn't be read.
                try {
                    // On a non-OK status, the message carried in the result is shown and the views
                    // keep their layout defaults.
                    if (result.getStatus() == TaskResultStatus.OK) {
                        JSONObject jsonObject = new JSONObject(result.getResponse());
                        JSONObject values = jsonObject.getJSONObject("values");
                        companyInfo = values.getString("companyInfo");
                        Log.i("-11--1--1--1--", EncodingUtils.getString(companyInfo.getBytes(), "UTF-8"));
                        companyInfoContent.setText(companyInfo);
                        // imageAddress is a path that gets appended to a fixed base address, not a
                        // full URL.
                        String path = values.getString("imageAddress");
                        imageLoader.displayImage("http://wap.shop.example/" + path, companyIntructionPic, options);
                    } else {
                        showToast(result.getMsg());
                    }
                } catch (Exception e) {
                    showToast("网络连接失败！");
                }
            }
        });
        httpTask.execute(params);
    }
}
