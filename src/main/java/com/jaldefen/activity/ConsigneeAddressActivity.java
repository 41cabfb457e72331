/*
 * Lists the current user's saved consignee addresses and adds a title-bar button that opens the
 * screen for adding an address. The list is fetched again in every onResume, so it refreshes
 * whenever the screen comes back to the foreground. A successful reply refills the list shared
 * with the adapter and then notifies the adapter.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.AddressAdapter;
import com.jaldefen.model.Address;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsigneeAddressActivity extends BaseActivity {
    private ListView addressList;
    private AddressAdapter adapter;
    /**
     * The adapter holds this same list object, so it has to be cleared and refilled in place, not
     * replaced.
     */
    private List<Address> list = new ArrayList<>();
    /** Whether this screen has already opened the login screen. */
    private boolean loginAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.consignee_address_activity);
        addressList = (ListView) findViewById(R.id.address_list);
        adapter = new AddressAdapter(this, list);
        addressList.setAdapter(adapter);
    }

    /**
     * Called from BaseActivity's onCreate before this class's onCreate body runs, so addressList
     * and adapter are still null here and must not be used.
     */
    @Override
    public void setTitle() {
        this.setImageButton(TO_RIGHT, R.drawable.add_ads_btn, new OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAddressActivity.startEditAddress(ConsigneeAddressActivity.this, "");
            }
        });
        this.setTitleText(R.string.consigneeaddress_title);
    }

    private void getAddressInfo() {
        JSONObject jsonObject = new JSONObject();
        String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
        // Without a user ID, the login screen opens instead of sending a request, and the list is
        // left as it is. Back from that login still without a user, this screen closes rather
        // than opening the login again.
        if (StringUtils.isEmpty(userId) && loginAsked) {
            finish();
        } else if (StringUtils.isEmpty(userId)) {
            loginAsked = true;
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        } else {
            try {
                jsonObject.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
            HttpParams httpParams = new HttpParams();
            httpParams.setMethod("getAddressList");
            httpParams.setRequestMap(requestMap);
            BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
                @Override
                public void onPreExecute(BaseHttpTask task) {

                }

                @Override
                public void onPostExecute(BaseHttpTask task, TaskResult result) {
                    if (result.getStatus().equals(TaskResultStatus.OK)) {
                        try {
                            // If values or addressList is missing, the exception comes before
                            // list.clear and the old entries stay. A failure partway through the
                            // array keeps the entries parsed so far, and the adapter is notified
                            // in both cases.
                            JSONArray jsonarray = new JSONObject(result.getResponse())
                                    .getJSONObject("values").getJSONArray(
                                            "addressList");
                            list.clear();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                // Each element must carry consignee, mobile, defaultFlag, address
                                // and addressId, because getString throws on any missing key.
                                Address address = new Address();
                                address.setUserName(jsonarray.getJSONObject(i)
                                        .getString("consignee"));
                                address.setTelPhoneNo(jsonarray.getJSONObject(i)
                                        .getString("mobile"));
                                address.setFlag(jsonarray.getJSONObject(i)
                                        .getString("defaultFlag"));
                                address.setConsignAddress(jsonarray
                                        .getJSONObject(i).getString("address")
                                );
                                address.setAddressId(jsonarray.getJSONObject(i)
                                        .getString("addressId"));
                                list.add(address);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMsg());
                    }
                }
            });
            task.execute(httpParams);

        }
    }

    /**
     * onResume follows onCreate, so the adapter exists when the first fetch starts; coming back
     * from the login screen also lands here, which is where the loginAsked check takes effect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAddressInfo();
    }

    /**
     * Result code 0 is the value of Activity.RESULT_CANCELED, and the empty intent carries no
     * extras back to the caller.
     */
    public void activityClose() {
        Intent intent = new Intent();
        setResult(0, intent);
        finish();
    }
}
