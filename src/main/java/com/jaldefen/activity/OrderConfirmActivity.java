/*
 * Lets a signed-in user confirm a cart order. It posts the goods list to get the goods total and
 * the shipping methods, then lets the user choose delivery to an address or pickup at a store, a
 * date, a time slot, and at most one deduction from card balance, points or a coupon. The money
 * state lives in the text of the amount views: the goods amount, the fee and three "-x" deduction
 * views, which calPayMoney sums after each change. Every server call goes through a BaseHttpTask
 * whose listener writes the reply into fields and views. Submit checks the choices, posts
 * createOrder and opens the created-order screen.
 */
package com.jaldefen.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cm.jaldefen.R;
import com.jaldefen.adapter.OrderCouponsListAdapter;
import com.jaldefen.adapter.SpinnerAdapter;
import com.jaldefen.adapter.StoreListAdapter;
import com.jaldefen.model.Coupons;
import com.jaldefen.model.StoreInfo;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskData;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the submit, consignee, date, delivery-info and paging buttons, and as
 * item-click listener for the store list. Every other listener is an inner class set up in
 * onCreate.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView orderPointsAll;
    private ImageButton dispatchBtn;
    private ImageButton consigninfoButton;
    private RelativeLayout consigneeLayout;
    private TextView consigneeName;
    private TextView consigneeTel;
    private TextView consigneeAddress;
    private Spinner styleSpinner;
    private Spinner dispatchSpinner,dateSpinner;
    /**
     * Shipping method names shown by the dispatch spinner, with the placeholder entry at index 0.
     * This list is kept position-aligned with mCodes, so one spinner position indexes both.
     */
    private List<String> mItems = new ArrayList<String>();
    /**
     * Shipping codes aligned with mItems: 0 for the placeholder, then the server's codes.
     * Throughout the screen, code 1 runs the delivery-address flow and code 2 the store-pickup
     * flow.
     */
    private List<Integer> mCodes = new ArrayList<Integer>();
    /**
     * Time slots for the current shipping method and date. Each slot reply replaces the whole
     * list. It is null until the first reply, and submit refuses to go on while it is null or
     * empty.
     */
    private List<String> timeList;
    private ArrayAdapter spinnerAdapter;
    private ArrayAdapter dispatchSpinnerAdapter,dateSpinnerAdapter;

    private EditText orderPointsEdit;
    private EditText rechargeCardEdit;
    private RelativeLayout rechargeCardLayout;
    private RelativeLayout pointsLayout;
    private RelativeLayout couponsLayout;

    /**
     * These views double as the order's money state. orderMoney and orderTransfanfee hold plain
     * numbers; orderRechargecard, orderPoint and orderCoupons hold text that starts with a minus,
     * such as "-0" or "-12.5". calPayMoney and submitOrder parse them back.
     */
    private TextView orderMoney;
    private TextView orderTransfanfee;
    private TextView orderRechargecard;
    private TextView orderPoint;
    private TextView orderCoupons;
    private TextView orderPayMoney;
    private TextView deductionMoney;

    /**
     * Panels shown or hidden by the shipping-code switch: one title and one bottom panel each for
     * delivery and pickup, plus the shared slot panel.
     */
    private LinearLayout selectedLayout;
    private LinearLayout dateChoseLayout;
    private ImageButton dispatchDateBtn;
    private LinearLayout diKouLayout;
    private LinearLayout zitiTitleLayout;
    private LinearLayout peiSongTitleLayout;
    private LinearLayout zitiBottomLayout;
    private LinearLayout peiSongBottomLayout;
    /**
     * Upper bound on points for this order, taken from the points reply. It starts at "0", so
     * comparePoints caps any entry made before that reply to 0.
     */
    private String finalPoints = "0";
    /**
     * Money value of one point, from the points reply. comparePoints multiplies the chosen points
     * by it.
     */
    private Double pointsChange = 0.00;
    private RelativeLayout shopAddressLayout;
    private TextView dispatchingDate;
    private ImageButton orderConfirmSub;
    private ListView orderCouponsListView;
    private ListView orderStoreListView;

    /**
     * Backing lists for the coupon and store adapters. They are created once in initData and never
     * reassigned, so clearing or appending followed by notifyDataSetChanged is how their rows
     * change.
     */
    private List<Coupons> couponsList;
    private List<StoreInfo> storeList;
    private OrderCouponsListAdapter orderCouponsListAdapter;
    private StoreListAdapter orderStoreAdapter;

    private TextView orderRechargeRemain;
    private RelativeLayout orderConfirmTopLayout;

    private TextView dispatchPeiSong;
    private TextView dispatchZiti;
    /**
     * Today's date as yyyy-MM-dd, refreshed each time a date is picked so that the picked date can
     * be compared with it.
     */
    private String currentDate;

    /**
     * Card balance text exactly as the server sent it. It is null until getMyMoney's reply
     * arrives, and the card watcher and deductionCardMoney do nothing while it is empty.
     */
    private String orderRechargeMoney;
    /**
     * Goods entries of goodsId and goodsNum, filled only by confirmOrders. The points, coupon and
     * createOrder requests reuse this array as goodsList or goodsIds.
     */
    private JSONArray array = new JSONArray();
    /**
     * beginNo and endNo bound the current store page and move by LIST_PAGE_COUNT after each
     * successful page reply. countNum holds the server's total as text and stays empty until a
     * store reply arrives.
     */
    private int beginNo = 1;
    private String countNum = "";
    private static final int LIST_PAGE_COUNT = 5;
    private int currPage = 1;
    private int endNo = LIST_PAGE_COUNT;
    private Button rightButton = null;
    private Button leftButton = null;
    private LocationClient mLocationClient = null;
    /**
     * Location callback registered in getStore. It writes lng, lat and latLng.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Coordinates of the first location fix. They stay 0.0 until a fix arrives, and the store
     * requests send whatever they hold at that moment.
     */
    private double lng;
    private double lat;
    private String latLng;
    /**
     * The "from" intent extra, 0 by default. It is forwarded to the confirmOrders, points and
     * createOrder requests.
     */
    private int fromPanic;
    private CheckBox selectedCheckbox;
    /**
     * addressId comes from the first entry of the address list and is required before submitting
     * with code 1. shopId comes from a tapped store row, is required for code 2, and is emptied
     * whenever delivery slots load.
     */
    private String addressId = "";
    private String shippingId = "", shippingName = "";
    private String adId = "", shopId ="";
    /**
     * Code and face value of the applied coupon. couponsPrice sets both, and deductionClear
     * empties both. The points and balance replies also empty couponsCode.
     */
    private String couponsCode = "", couponMoney = "",couponMoneyTotal="";
    private String cartFlag;

    /**
     * The date dialog is created once in onCreate and shown from onClick. Its listener reloads the
     * time slots.
     */
    private DatePickerDialog dateDialog;
    private DatePickerDialog.OnDateSetListener dateListener;


    /**
     * Builds the screen in a fixed order: location, view lookup, launch data and title, then the
     * adapters and listeners that depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is handed to BaseActivity before init looks up views by id.
        super.onCreate(savedInstanceState, R.layout.order_confirm_activity);
        // Location starts first, so a fix may already be stored when the pickup flow asks for
        // nearby stores.
        getStore();
        // init has to come before initData, which writes the date view and creates couponsList and
        // storeList. Both have to come before the listener wiring below, which uses those views
        // and lists.
        init();
        initData();
        setTitle();

        // Deduction style entries come from a string-array resource. The listener below treats
        // position 0 as no deduction, 1 as card balance, 2 as points and 3 as coupon.
        spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.deduction_style, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(spinnerAdapter);

        // The style spinner stays locked until the checkbox is ticked.
        styleSpinner.setClickable(false);


        dateChoseLayout.setOnClickListener(this);
        dispatchBtn.setOnClickListener(this);
        orderConfirmSub.setOnClickListener(this);
        consigneeLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Touching the top layout moves focus onto it. The points field then loses focus and its
        // listener applies the typed points. Returning false lets the touch continue to its normal
        // handling.
        orderConfirmTopLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                orderConfirmTopLayout.setFocusable(true);
                orderConfirmTopLayout.setFocusableInTouchMode(true);
                orderConfirmTopLayout.requestFocus();
                return false;
            }
        });

        // Each style shows its own input panel and clears any earlier deduction before loading
        // what the new style needs, so at most one deduction is in force.
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                case 0:
                    rechargeCardLayout.setVisibility(View.GONE);
                    pointsLayout.setVisibility(View.GONE);
                    couponsLayout.setVisibility(View.GONE);
                    diKouLayout.setVisibility(View.GONE);
                    // With no deduction chosen, all three deduction views go back to -0 and the
                    // total is recomputed from goods and fee alone.
                    deductionClear();
                    calPayMoney();
                    break;
                case 1:
                    rechargeCardLayout.setVisibility(View.VISIBLE);
                    pointsLayout.setVisibility(View.GONE);
                    couponsLayout.setVisibility(View.GONE);
                    diKouLayout.setVisibility(View.VISIBLE);
                    deductionClear();
                    // The card deduction is applied only when the balance reply arrives, through
                    // deductionCardMoney.
                    getMyMoney();

                    break;
                case 2:
                    rechargeCardLayout.setVisibility(View.GONE);
                    pointsLayout.setVisibility(View.VISIBLE);
                    couponsLayout.setVisibility(View.GONE);
                    diKouLayout.setVisibility(View.VISIBLE);
                    deductionClear();
                    // Points stay at -0 until the user edits the field and it loses focus.
                    getPoints();
                    break;
                case 3:
                    // getCoupons only appends to couponsList, so the old rows are emptied first.
                    couponsList.clear();
                    orderCouponsListAdapter.notifyDataSetChanged();
                    rechargeCardLayout.setVisibility(View.GONE);
                    pointsLayout.setVisibility(View.GONE);
                    couponsLayout.setVisibility(View.VISIBLE);
                    diKouLayout.setVisibility(View.VISIBLE);
                    deductionClear();
                    getCoupons();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Switches the panels for the chosen shipping method and loads its slots, together with
        // the first address or the first store page.
        dispatchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCodes, so the behaviour follows the server's shipping code
                // rather than the order of the entries.
                int code = mCodes.get(position);
                switch(code) {
                // Code 0 is the placeholder entry, and every shipping-specific panel is hidden.
                case 0:
                    zitiTitleLayout.setVisibility(View.GONE);
                    peiSongTitleLayout.setVisibility(View.GONE);
                    selectedLayout.setVisibility(View.GONE);
                    zitiBottomLayout.setVisibility(View.GONE);
                    peiSongBottomLayout.setVisibility(View.GONE);
                    consigneeLayout.setVisibility(View.GONE);
                    shopAddressLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    zitiTitleLayout.setVisibility(View.GONE);
                    peiSongTitleLayout.setVisibility(View.VISIBLE);
                    selectedLayout.setVisibility(View.VISIBLE);
                    zitiBottomLayout.setVisibility(View.GONE);
                    peiSongBottomLayout.setVisibility(View.VISIBLE);
                    consigneeLayout.setVisibility(View.VISIBLE);
                    shopAddressLayout.setVisibility(View.GONE);
                    // Delivery: loads the time slots, lead time, fee and the first saved address
                    // in one batched request.
                    getConsigneeInfo();
                    break;
                case 2:
                    zitiTitleLayout.setVisibility(View.VISIBLE);
                    peiSongTitleLayout.setVisibility(View.GONE);
                    selectedLayout.setVisibility(View.VISIBLE);
                    zitiBottomLayout.setVisibility(View.VISIBLE);
                    peiSongBottomLayout.setVisibility(View.GONE);
                    consigneeLayout.setVisibility(View.GONE);
                    shopAddressLayout.setVisibility(View.VISIBLE);
                    // Pickup: loads the time slots and the current page of nearby stores in one
                    // batched request.
                    getStoreListTask();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        orderPointsEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocus) {
                // This runs only on losing focus, so the cap is applied once the user leaves the
                // field rather than on every keystroke.
                if (isFocus == false) {
                    comparePoints(orderPointsEdit.getText().toString());
                }
            }
        });

        // Applies typed card amounts once the balance is known, capped by the balance and by goods
        // plus fee.
        rechargeCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // orderRechargeMoney stays null until getMyMoney returns. Until then, edits to the
                // card field are ignored and do not change the total.
                if (!TextUtils.isEmpty(orderRechargeMoney)) {
                    // A result of 0 from isFloathString is taken as a valid number. Any other
                    // result shows a format toast and only resets the hint, leaving the current
                    // deduction as it was.
                    if (StringUtils.isFloathString(s.toString()) == 0) {
                        Double orderTransfanfeeMoney = Double.valueOf(orderTransfanfee
                                .getText().toString());
                        Double orderMoneys = Double.valueOf(orderMoney.getText()
                                .toString());
                        String cardMoney;
                        // The cap is the smaller of the balance and goods plus fee. With balance
                        // 100, goods 40 and fee 5 it is "45.0". With balance 30 it is the balance
                        // text "30".
                        if (Double.parseDouble(orderRechargeMoney) >= orderTransfanfeeMoney +orderMoneys) {
                            cardMoney = String.valueOf(orderTransfanfeeMoney + orderMoneys);
                        } else {
                            cardMoney = orderRechargeMoney;
                        }
                        // An entry above the cap is replaced by the cap. That setText re-enters
                        // this watcher with the cap, which takes the else branch, so
                        // compareRecharge runs twice for the cap with the same result.
                        if (Double.parseDouble(s.toString()) > Double.parseDouble(cardMoney)) {
                            rechargeCardEdit.setText(cardMoney);
                            compareRecharge(cardMoney);
                        }
                        else {
                            compareRecharge(s.toString());
                        }
                    } else {
                        showToast("请输入正确的格式");
                        rechargeCardEdit.setHint("0");
                    }
                }
            }
        });


        // Asks for position 0 on the shipping spinner. Its adapter is only attached in the
        // confirmOrders reply.
        dispatchSpinner.setSelection(0, true);


        selectedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
                // Unticking locks the spinner and selects position 0, whose handler removes any
                // deduction and recomputes the total.
                if(ischecked){
                    styleSpinner.setClickable(true);
                }else {
                    styleSpinner.setClickable(false);
                    styleSpinner.setSelection(0,true);
                }
            }
        });
        // Keeps the picked date unless compareDate rejects it against today, in which case today
        // is shown. Then it reloads the slots.
        dateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                currentDate = sf.format(new Date());
                // monthOfYear is zero-based, hence the +1. Month and day are not zero-padded here,
                // and the shipping requests later reparse this text as yyyy-MM-dd.
                if(CMHBUtils.compareDate(year + "-" + (monthOfYear + 1) + "-" +dayOfMonth, currentDate)){
                    dispatchingDate.setText(year + "-" + (monthOfYear + 1) + "-" +dayOfMonth);
                }
                else{
                    dispatchingDate.setText(currentDate);
                }
                // Time slots and shipping cost are reloaded for the newly chosen date under the
                // current shipping code, once the shipping list has loaded.
                if (dispatchSpinner.getSelectedItemPosition() >= 0) {
                    chooseShipping(mCodes.get(dispatchSpinner.getSelectedItemPosition()), true);
                }
            }
        };

        Calendar calendar = Calendar.getInstance();
        // The dialog opens on the day it was created.
        dateDialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        // getCoupons appends to this same list object, so notifyDataSetChanged on this adapter
        // shows the new coupons.
        orderCouponsListAdapter = new OrderCouponsListAdapter(this, couponsList);
        orderCouponsListView.setAdapter(orderCouponsListAdapter);
        // Taps on store rows go to onItemClick, which records the shopId.
        orderStoreListView.setOnItemClickListener(this);


    }


    /**
     * Reads the launch extras, posts the goods for confirmation, shows today's date and creates
     * the two backing lists with the store adapter.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        fromPanic = intent.getIntExtra("from",0);
        cartFlag = intent.getStringExtra("cartFlag");
        adId = intent.getStringExtra("adId");
        // A missing adId becomes empty text, so the order request always carries the adId key.
        if(adId==null){
            adId="";
        }
        // The "buylist" extra is a parcelable list whose first element is the list of goods maps.
        // Each map is read for goodsId and goodsNum.
        ArrayList list = bundle.getParcelableArrayList("buylist");
        List<Map<String, String>> buyList = (List<Map<String, String>>) list.get(0);
        confirmOrders(buyList);

        // The date view holds yyyy-MM-dd text, and every shipping request converts it to yyyyMMdd.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sf.format(new  Date());
        dispatchingDate.setText(currentDate);

        // These are created after the confirmOrders request is sent; that reply does not touch
        // them.
        couponsList = new ArrayList<Coupons>();
        storeList = new ArrayList<StoreInfo>();
        orderStoreAdapter = new StoreListAdapter(this, storeList,"1");
        orderStoreListView.setAdapter(orderStoreAdapter);
    }

    /**
     * Looks up every view by id. It runs before any listener or request uses these fields.
     */
    private void init() {

        selectedCheckbox = (CheckBox)findViewById(R.id.selected_deduction_style);
        styleSpinner = (Spinner)findViewById(R.id.deduction_spinner);
        rechargeCardEdit = (EditText)findViewById(R.id.order_rechangecard_edit);
        orderPointsEdit = (EditText)findViewById(R.id.order_points_edit);
        dispatchSpinner = (Spinner)findViewById(R.id.dispatching_spinner);
        dispatchBtn = (ImageButton)findViewById(R.id.dispatching_btn);
        consigninfoButton = (ImageButton)findViewById(R.id.order_confirm_consigninfo_button);
        dispatchingDate = (TextView)findViewById(R.id.dispatching_date_txt);
        dispatchDateBtn = (ImageButton)findViewById(R.id.dispatching_date_btn);
        dateChoseLayout = (LinearLayout)findViewById(R.id.date_chose);
        dateSpinner = (Spinner)findViewById(R.id.dispatching_time_spinner);
        dispatchPeiSong = (TextView)findViewById(R.id.dispatching_desc_txt);
        dispatchZiti = (TextView)findViewById(R.id.dispatching_desc_noutoasiakas_txt);
        rechargeCardLayout = (RelativeLayout)findViewById(R.id.rechange_card_layout);
        pointsLayout = (RelativeLayout)findViewById(R.id.points_layout);
        couponsLayout = (RelativeLayout)findViewById(R.id.coupons_layout);
        zitiTitleLayout = (LinearLayout)findViewById(R.id.dispatching_style_ziti_date);
        peiSongTitleLayout = (LinearLayout)findViewById(R.id.dispatching_style_peisong_date);
        selectedLayout = (LinearLayout)findViewById(R.id.dispatching_date_spinner_layout);
        zitiBottomLayout = (LinearLayout)findViewById(R.id.dispatching_desc_noutoasiakas_layout);
        peiSongBottomLayout = (LinearLayout)findViewById(R.id.dispatching_desc_layout);
        consigneeLayout = (RelativeLayout)findViewById(R.id.order_confirm_consignee_layout);
        shopAddressLayout = (RelativeLayout)findViewById(R.id.order_confirm_shop_layout);
        diKouLayout = (LinearLayout)findViewById(R.id.dikou_layout);

        orderPointsAll = (TextView)findViewById(R.id.order_points_all);
        deductionMoney = (TextView)findViewById(R.id.deduction_desc_txt);

        orderMoney = (TextView)findViewById(R.id.order_money);
        orderTransfanfee = (TextView)findViewById(R.id.order_transfanfee);
        orderRechargecard = (TextView)findViewById(R.id.order_rechangecard);
        orderPoint = (TextView)findViewById(R.id.order_point);
        orderCoupons = (TextView)findViewById(R.id.order_coupons);
        orderPayMoney = (TextView)findViewById(R.id.order_paymoney);
        consigneeName = (TextView)findViewById(R.id.order_confirm_consigneeinfo_name);
        consigneeTel = (TextView)findViewById(R.id.order_confirm_consigneeinfo_tel);
        consigneeAddress = (TextView)findViewById(R.id.order_confirm_consigneeinfo_address);
        orderCouponsListView = (ListView)findViewById(R.id.order_coupons_list);
        orderStoreListView = (ListView)findViewById(R.id.order_carts_shop_list);
        orderConfirmSub = (ImageButton)findViewById(R.id.order_confirm_submit_btn);
        orderRechargeRemain = (TextView)findViewById(R.id.order_rechangecard_remained);
        orderConfirmTopLayout = (RelativeLayout)findViewById(R.id.order_confirm_top_Layout);
        leftButton = (Button) findViewById(R.id.cartsshop_left);
        rightButton = (Button) findViewById(R.id.cartsshop_right);
    }

    @Override
    public void setTitle() {
        setTitleText(R.string.order_confirm_title);
    }


    /**
     * Builds the shared goods array and posts confirmOrders. The reply fills the shipping spinner
     * and sets the goods total, a zero fee and the payable amount.
     */
    private void confirmOrders(List<Map<String, String>> buyList) {
        HttpParams httpParams = new HttpParams();
        httpParams.setMethod("confirmOrders");

        try {
            // Entries are appended to the array field, which is filled only here.
            for (int i = 0; i < buyList.size(); i++) {
                JSONObject buyObj = new JSONObject();
                buyObj.put("goodsId", buyList.get(i).get("goodsId"));
                buyObj.put("goodsNum", buyList.get(i).get("goodsNum"));
                array.put(buyObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
        // Without a user id the login screen opens and no request is sent, so the shipping spinner
        // gets no adapter.
        if(StringUtils.isEmpty(userId)){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("from", fromPanic);
                jsonObject.put("goodsList", array);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The JSON text is wrapped into the request map by assembleRequest. Every request in
            // this screen is built this way.
            Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
            httpParams.setRequestMap(requestMap);
            BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

                @Override
                public void onPreExecute(BaseHttpTask task) {

                }

                @Override
                public void onPostExecute(BaseHttpTask task, TaskResult result) {

                    try {
                        if (result.getStatus() == TaskResultStatus.OK) {
                            Log.i("OrderConfirmActivity", ""+new JSONObject(result.getResponse()));
                            JSONObject jsonObject = new JSONObject(result.getResponse());
                            JSONObject values = jsonObject.getJSONObject("values");
                            JSONArray shippingList = values.getJSONArray("shippingList");

                            // Index 0 of both lists is the placeholder with code 0, so spinner
                            // positions map straight onto server codes. For two entries with codes
                            // "1" and "2", mItems becomes placeholder, first name, second name,
                            // and mCodes becomes 0, 1, 2.
                            mItems.add(getResources().getString(R.string.qing_choose));
                            mCodes.add(0);
                            for (int i = 0; i < shippingList.length(); i++) {
                                JSONObject shipping = shippingList.getJSONObject(i);
                                mItems.add(shipping.getString("name"));
                                // A code that is not numeric throws into the catch below, before
                                // the adapter is attached.
                                mCodes.add(Integer.parseInt(shipping.getString("code")));

                            }
                            dispatchSpinnerAdapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, mItems);
                            dispatchSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            dispatchSpinner.setAdapter(dispatchSpinnerAdapter);


                            // The fee starts at 0 and every deduction is reset, so the payable
                            // amount equals the goods amount until a shipping method is picked.
                            orderMoney.setText(values.getString("goodsAmount"));
                            orderTransfanfee.setText("0");
                            deductionClear();
                            orderPayMoney.setText(values.getString("goodsAmount"));

                        } else {
                            showToast(result.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            httpTask.execute(httpParams);
        }
    }

    /**
     * Reloads the address list and keeps its first entry as the consignee. onActivityResult calls
     * it after the address screen returns.
     */
    private void getConsignee() {
        HttpParams httpParams = new HttpParams();
        httpParams.setMethod("getAddressList");
        JSONObject jsonObject = new JSONObject();
        String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
        if(StringUtils.isEmpty(userId)){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            try {
                jsonObject.put("userId", userId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
            httpParams.setRequestMap(requestMap);
            BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

                @Override
                public void onPreExecute(BaseHttpTask task) {

                }

                @Override
                public void onPostExecute(BaseHttpTask task, TaskResult result) {

                    try {
                        if (result.getStatus() == TaskResultStatus.OK) {
                            // The previous consignee goes first, so that an empty or malformed
                            // list, which throws into the empty catch, leaves none to send to.
                            addressId = "";
                            consigneeName.setText("");
                            consigneeTel.setText("");
                            consigneeAddress.setText("");
                            Log.i("OrderConfirmActivity", ""+new JSONObject(result.getResponse()));
                            JSONObject jsonObject = new JSONObject(result.getResponse());
                            JSONObject values = jsonObject.getJSONObject("values");
                            JSONArray addressList = values.getJSONArray("addressList");
                                // Only the first address is used.
                                consigneeName.setText(addressList.getJSONObject(0).getString("consignee"));
                                consigneeTel.setText(addressList.getJSONObject(0).getString("mobile"));
                                consigneeAddress.setText(addressList.getJSONObject(0).getString("address"));
                            addressId = addressList.getJSONObject(0).getString("addressId");

                        } else {
                            showToast(result.getMsg());
                        }
                    } catch (Exception e) {
                    }
                }
            });

            httpTask.execute(httpParams);
        }
    }


    /**
     * Fetches the time slots, lead-time text and fee for one shipping code and the shown date,
     * then re-applies a coupon or card deduction, because both are capped by goods plus fee. Only
     * codes 1 and 2 change the fee; for any other code the slots are still replaced.
     */
    private void chooseShipping(int shippingId, boolean isload) {
        HttpParams httpParams = new HttpParams();
        httpParams.setMethod("chooseShipping");

        JSONObject jsonObject = new JSONObject();
        try {
            // Every value is sent as a string, and the date is converted from the shown yyyy-MM-dd
            // to yyyyMMdd.
            jsonObject.put("shippingId", String.valueOf(shippingId));
            jsonObject.put("date", CMHBUtils.dateFormat(dispatchingDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd"));
            jsonObject.put("goodsAmount", orderMoney.getText().toString());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
        httpParams.setRequestMap(requestMap);
        BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

            @Override
            public void onPreExecute(BaseHttpTask task) {

            }

            @Override
            public void onPostExecute(BaseHttpTask task, TaskResult result) {

                try {
                    if(result.getStatus() == TaskResultStatus.OK) {
                        Log.i("OrderConfirmActivity", "" + new JSONObject(result.getResponse()));
                        JSONObject jsonObject = new JSONObject(result.getResponse());
                        JSONObject values = jsonObject.getJSONObject("values");
                        JSONArray shippingList = values.getJSONArray("shippingTime");
                        // A fresh list is built each time. The spinner gets a new adapter on it
                        // and is reset to the first slot.
                        timeList = new ArrayList<String>();
                        for (int i = 0; i < shippingList.length(); i++) {
                            timeList.add(shippingList.get(i).toString());
                        }
                        dateSpinnerAdapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, timeList);
                        dateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        dateSpinner.setAdapter(dateSpinnerAdapter);
                        dateSpinner.setSelection(0, true);
                        // Delivery shows the lead time, takes the server's fee and drops any store
                        // choice, so a store picked under pickup is not kept.
                        if (shippingId==1) {

                            dispatchPeiSong.setText(String.format(getResources().getString(R.string.order_dispatching_peisong_desc), values.getString("beforeTime")));
                            orderTransfanfee.setText(values.getString("shippingCost"));
                            shopId = "";

                            // Coupon and card amounts depend on the fee, so they are worked out
                            // again. Points are capped only by finalPoints and are left as they
                            // are.
                            if (styleSpinner.getSelectedItemPosition() == 3){
                                couponsPrice(couponMoney, couponsCode);
                            }
                            if (styleSpinner.getSelectedItemPosition() == 1){
                                deductionCardMoney();
                            }
                        } else if (shippingId==2) {
                            dispatchZiti.setText(String.format(getResources().getString(R.string.order_dispatching_ziti_desc),values.getString("beforeTime")));
                            // Pickup carries no fee.
                            orderTransfanfee.setText("0");
                            if (styleSpinner.getSelectedItemPosition() == 3){
                                couponsPrice(couponMoney, couponsCode);
                            }
                            if (styleSpinner.getSelectedItemPosition() == 1){
                                deductionCardMoney();
                            }
                        }
                        dateSpinnerAdapter.notifyDataSetChanged();
                        // The total is recomputed even when neither code branch ran.
                        calPayMoney();
                        // An empty slot list shows the server's message, and submit then refuses
                        // the order.
                        if(timeList == null||timeList.size()==0) {
                            Log.i("---", result.getMsg());
                            showToast(result.getMsg());
                        }
                    }else {
                        showToast(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },isload);

        httpTask.execute(httpParams);
    }

    /**
     * Asks for the user's points, the points usable on this order and their money rate, sending
     * the goods and goods amount.
     */
    private void getPoints() {
        HttpParams httpParams = new HttpParams();
        httpParams.setMethod("getPointsChange");
        JSONObject jsonObject = new JSONObject();
        String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
        if(StringUtils.isEmpty(userId)){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("goodsList", array);
                jsonObject.put("from", String.valueOf(fromPanic));
                jsonObject.put("goodsAmount", orderMoney.getText().toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
            httpParams.setRequestMap(requestMap);
            BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

                @Override
                public void onPreExecute(BaseHttpTask task) {

                }

                @Override
                public void onPostExecute(BaseHttpTask task, TaskResult result) {

                    try {
                        if (result.getStatus() == TaskResultStatus.OK) {
                            Log.i("OrderConfirmActivity", "" + new JSONObject(result.getResponse()));
                            JSONObject jsonObject = new JSONObject(result.getResponse());
                            JSONObject values = jsonObject.getJSONObject("values");
                            orderPointsAll.setText(String.format(getResources().getString(R.string.order_points_all), values.getString("userPoints")));
                            deductionMoney.setText(String.format(getResources().getString(R.string.deduction_point), values.getString("finalPoints")));
                            // finalPoints becomes the cap and pointsChange the rate for
                            // comparePoints. Resetting the field to 0 does not fire the focus
                            // listener, so no points deduction is applied yet.
                            finalPoints = values.getString("finalPoints");
                            orderPointsEdit.setText("0");
                            couponsCode = "";
                            pointsChange = Double.valueOf(values.getString("pointsChange"));

                        } else {
                            showToast(result.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            httpTask.execute(httpParams);
        }
    }

    /**
     * Loads the card balance. Its reply fills the card field with the capped amount through
     * deductionCardMoney.
     */
    private void getMyMoney() {
        HttpParams httpParams = new HttpParams();
        httpParams.setMethod("getMyMoney");
        JSONObject jsonObject = new JSONObject();
        String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
        if(StringUtils.isEmpty(userId)){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("flag", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
            httpParams.setRequestMap(requestMap);
            BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

                @Override
                public void onPreExecute(BaseHttpTask task) {

                }

                @Override
                public void onPostExecute(BaseHttpTask task, TaskResult result) {

                    try {
                        if (result.getStatus() == TaskResultStatus.OK) {
                            Log.i("OrderConfirmActivity", "" + new JSONObject(result.getResponse()));
                            JSONObject jsonObject = new JSONObject(result.getResponse());
                            JSONObject values = jsonObject.getJSONObject("values");
                            orderRechargeRemain.setText(String.format(getResources().getString(R.string.order_rechange_remian), values.getString("moneyTotal")));
                            // This balance is the upper bound that compareRecharge and
                            // deductionCardMoney use for the card deduction.
                            orderRechargeMoney = values.getString("moneyTotal");
                            couponsCode = "";
                            // The field is filled with the capped amount, which runs the watcher
                            // and updates the total.
                            deductionCardMoney();
                        } else {
                            showToast(result.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            httpTask.execute(httpParams);
        }
    }

    /**
     * Fetches the user's coupons that fit the goods in array and appends them to couponsList. The
     * caller has to empty the list first.
     */
    private void getCoupons() {
        HttpParams httpParams = new HttpParams();
        httpParams.setMethod("getMyCoupons");
        JSONObject jsonObject = new JSONObject();
        String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
        if(StringUtils.isEmpty(userId)){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("beginNo", "");
                jsonObject.put("endNo", "");
                jsonObject.put("goodsIds", array);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
            httpParams.setRequestMap(requestMap);
            BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

                @Override
                public void onPreExecute(BaseHttpTask task) {

                }

                @Override
                public void onPostExecute(BaseHttpTask task, TaskResult result) {

                    try {
                        if (result.getStatus() == TaskResultStatus.OK) {
                            JSONObject jsonObject = new JSONObject(result.getResponse());
                            JSONObject values = jsonObject.getJSONObject("values");
                            JSONArray couponsArrayList = values.getJSONArray("couponlist");
                            // With no coupons a toast is shown and the list stays as the caller
                            // left it.
                            if (couponsArrayList.length() > 0) {
                                for (int i = 0; i < couponsArrayList.length(); i++) {
                                    JSONObject obj = couponsArrayList.getJSONObject(i);
                                    Coupons coupons = new Coupons();
                                    coupons.setCouponCode(obj.getString("couponCode"));
                                    coupons.setCouponName(obj.getString("couponName"));
                                    coupons.setDescription(obj.getString("description"));
                                    coupons.setEndTime(obj.getString("endTime"));
                                    coupons.setTheprice(obj.getString("theprice"));
                                    coupons.setPassword(obj.getString("password"));
                                    couponsList.add(coupons);
                                }
                                orderCouponsListAdapter.notifyDataSetChanged();
                            } else {
                                showToast("没有合适的优惠劵抵扣！");
                            }

                        } else {
                            showToast(result.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            httpTask.execute(httpParams);
        }
    }

    private void comparePoints(String edit) {
        String myEdit = edit;
        if (myEdit.equals("")) {
            myEdit = "0";
        }
        int choosePoints;
        // Points are capped at finalPoints, and empty text counts as 0. The money value is points
        // times pointsChange, rounded to two decimals. For example, with finalPoints 500 and
        // pointsChange 0.01, an entry of 800 becomes 500 and deducts "5.00". The entry is compared
        // as a BigDecimal, so that one too long for an int is capped as well.
        if (new BigDecimal(myEdit).compareTo(new BigDecimal(finalPoints)) >= 0) {
            choosePoints = Integer.parseInt(finalPoints);
        } else {
            choosePoints = Integer.parseInt(myEdit);
        }
        // The field is rewritten with the capped whole number. changePayStyle(0) zeroes the card
        // and coupon amounts, so points never combine with them.
        orderPointsEdit.setText(String.valueOf(choosePoints));
        changePayStyle(0, String.format("%.2f",choosePoints * pointsChange));

    }

    /**
     * Caps the card entry by the balance and by goods plus fee, then shows it as the only
     * deduction. With balance 20, goods 40 and fee 5 the cap is 20.0, so an entry of 12.5 is kept
     * and an entry of 30 becomes 20.0.
     */
    private void compareRecharge(String edit) {
        String myEdit = edit;
        if (myEdit.equals("")) {
            myEdit = "0";
        }
        Double chooseRecharge = Double.valueOf(0.00);
        Double paymoney = Double.valueOf(0.00);
        Double orderTransfanfeeMoney = Double.valueOf(orderTransfanfee.getText().toString());
        Double orderMoneys = Double.valueOf(orderMoney.getText().toString());
        // This needs orderRechargeMoney to be loaded; both callers run only after it is set.
        if (Double.parseDouble(orderRechargeMoney) >= orderTransfanfeeMoney +orderMoneys) {
            paymoney = orderTransfanfeeMoney + orderMoneys;
        } else {
            paymoney = Double.parseDouble(orderRechargeMoney);
        }

        if (Double.parseDouble(myEdit) >= paymoney) {
            chooseRecharge = paymoney;
        } else {
            chooseRecharge = Double.parseDouble(myEdit);
        }
        // The amount is String.valueOf of a Double, so the view shows values such as -20.0.
        changePayStyle(1, String.valueOf(chooseRecharge));

    }

    /**
     * Applies a coupon of face value money, capped by goods plus fee, as the only deduction and
     * records its code. With a 50 coupon, goods 40 and fee 5, 45.0 is deducted and the total
     * becomes 0.0, while the full 50 stays in couponMoney for the order request.
     */
    public void couponsPrice(String money, String code) {
                // No coupon has been picked yet, so there is nothing to apply again.
                if (TextUtils.isEmpty(money)) {
                    return;
                }
                // deductionClear empties couponsCode and couponMoney. The parameters still hold
                // the values passed in, which is why the fields are set again from them after the
                // amount is applied.
                deductionClear();
                Double needPayMoney = Double.valueOf(0.00);
                Double totalPrice = calNeedPayMoney();
                if (totalPrice >= Double.valueOf(money)) {
                    needPayMoney = Double.valueOf(money);
                } else {
                    needPayMoney = totalPrice;
                }
                changePayStyle(2,String.valueOf(needPayMoney));
                couponsCode = code;
                couponMoney = money;
            calPayMoney();
    }


    /**
     * Zeroes all three deduction views, then writes amount into one of them (0 points, 1 card, 2
     * coupon) and recomputes. Any other style only zeroes them. Only the coupon case rewrites the
     * deduction summary text.
     */
    private void changePayStyle(int style, String amount) {
        orderRechargecard.setText("-0");
        orderPoint.setText("-0");
        orderCoupons.setText("-0");
        switch (style) {
        case 0:
            orderPoint.setText("-" + amount);
            calPayMoney();
            break;
        case 1:
            orderRechargecard.setText("-" + amount);
            calPayMoney();
            break;
        case 2:
            deductionMoney.setText(String.format(getResources().getString(R.string.deduction_txt), amount));
            orderCoupons.setText("-" + amount);
            calPayMoney();
            break;
        default:
            break;
        }
    }

    /**
     * Fills the card field with the largest allowed amount: the balance, or goods plus fee when
     * the balance covers both.
     */
    private void deductionCardMoney() {
        // The balance has not loaded, so there is no card amount to apply again.
        if (TextUtils.isEmpty(orderRechargeMoney)) {
            return;
        }
        String cardMoney;
        Double orderTransfanfeeMoney = Double.valueOf(orderTransfanfee.getText().toString());
        Double orderMoneys = Double.valueOf(orderMoney.getText().toString());
        if (Double.parseDouble(orderRechargeMoney) >= orderTransfanfeeMoney +orderMoneys) {
            cardMoney = String.valueOf(orderTransfanfeeMoney + orderMoneys);
        } else {
            cardMoney = orderRechargeMoney;
        }
        // Setting the edit text fires the card watcher, which calls compareRecharge, then
        // changePayStyle(1), then calPayMoney. The total is therefore updated through the watcher
        // rather than directly here.
        rechargeCardEdit.setText(cardMoney);
        // The summary shows the capped amount, for example 45.0 for balance 100, goods 40 and fee
        // 5.
        deductionMoney.setText(String.format(getResources().getString(R.string.deduction_txt), cardMoney));
    }

    /**
     * Zeroes the three deduction views and forgets the coupon, but keeps the loaded balance and
     * points cap. It does not recompute the total; each caller either calls calPayMoney later or
     * sets the total itself.
     */
    private void deductionClear() {
        orderRechargecard.setText("-0");
        orderPoint.setText("-0");
        orderCoupons.setText("-0");
        couponsCode = "";
        couponMoney = "";
        deductionMoney.setText(String.format(getResources().getString(R.string.deduction_txt), "0"));
    }


    @Override
    public void onClick(View v) {
        // One Intent is made per click and used only by the navigation cases.
        Intent intent = new Intent();
        switch(v.getId()) {
        case R.id.order_confirm_submit_btn:
            // Checks run in order: shipping chosen, then a store for code 2 or an address for code
            // 1, then at least one time slot. Until the shipping list loads the spinner has no
            // position, and until a slot request succeeds there is no slot list.
            if (dispatchSpinner.getSelectedItemPosition() < 0
                    || mCodes.get(dispatchSpinner.getSelectedItemPosition()) == 0) {
                showToast("请选择配送方式！");
            } else if (mCodes.get(dispatchSpinner.getSelectedItemPosition()) == 2 && shopId == "") {
                showToast("请选择门店！");
            } else if (mCodes.get(dispatchSpinner.getSelectedItemPosition()) == 1 && addressId == ""){
                showToast("请选择收货人");
            } else if (timeList == null || timeList.size() == 0) {
                showToast("请选择配送的时间段！");
            } else {
                submitOrder();
            }
            break;
        case R.id.order_confirm_consignee_layout:
            intent.setClass(getApplicationContext(), ConsigneeAddressActivity.class);
            // Request code 1 returns to onActivityResult, which reloads the address list.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
        case R.id.date_chose:
            // Picking a date runs dateListener, which reloads the slots for the current shipping
            // code.
            dateDialog.show();
            break;
        case R.id.dispatching_btn:
            intent.setClass(getApplicationContext(), DeliveryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
        case R.id.cartsshop_left:
            // Paging asks for the neighbouring window. The buttons and the window change only when
            // the reply arrives.
            changePage("left");
            break;
        case R.id.cartsshop_right:
            changePage("right");
            break;
        default:
            break;
        }
    }

    /**
     * getStoreList treats any direction other than "left" as a move to the right.
     */
    private void changePage(String direction) {
        getStoreList(direction);
    }

    /**
     * Turns the paging buttons on or off after the window has moved. A button that is off gets the
     * alternate drawable and a null click listener, so taps on it do nothing.
     */
    private void updatePageButtons(String direction) {
        int countnum = 0;
        // An empty countNum counts as a total of 0, which turns the right button off on the first
        // move to the right.
        if (countNum.length() > 0) {
            countnum = Integer.valueOf(countNum);
        }
        if (direction.equals("left")) {
            rightButton.setBackgroundResource(R.drawable.right);
            rightButton.setOnClickListener(this);
            Log.e("-----",String.valueOf(beginNo));
            Log.e("-----",String.valueOf(endNo));
            // After a move left, the left button goes off only on the first page; the right button
            // always comes back on.
            if (beginNo== 1) {
                leftButton.setOnClickListener(null);
                leftButton.setBackgroundResource(R.drawable.left1);
            } else {
                leftButton.setBackgroundResource(R.drawable.left);
                leftButton.setOnClickListener(this);
            }

        } else {
            leftButton.setOnClickListener(this);
            leftButton.setBackgroundResource(R.drawable.left);
            // The right button goes off once the window end reaches the total. With a total of 12
            // and pages of 5, the window 6 to 10 leaves it on and 11 to 15 turns it off.
            if (endNo >= countnum) {
                rightButton.setBackgroundResource(R.drawable.right1);
                rightButton.setOnClickListener(null);
            } else {
                rightButton.setOnClickListener(this);
                rightButton.setBackgroundResource(R.drawable.right);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener stops the client at the first fix; without one it would go on locating.
        mLocationClient.stop();
        super.onDestroy();
    }

    //获取位置

    public void getStore(){
        //声明LocationClient类
        mLocationClient = new LocationClient(this);
        //注册监听函数
        mLocationClient.registerLocationListener( myListener );
        InitLocation();
        mLocationClient.start();
    }
    /**
     * Sets GPS on, bd09ll coordinates and high-accuracy mode on the client before getStore starts
     * it.
     */
    private void InitLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");//设置坐标类型
        // Updates every 5000 ms are requested, but the listener stops the client after the first
        // fix, and onDestroy when none came.
        option.setScanSpan(5000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocationClient.setLocOption(option);
    }

    /**
     * Receives fixes, logs them, stops the client after the first one and keeps the coordinates
     * that the store requests send.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null)
                Toast.makeText(OrderConfirmActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
            else {
                // This text only feeds the log. The extra fields depend on whether the fix came
                // from GPS or from the network.
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\nerror code : ");
                sb.append(location.getLocType());
                sb.append("\nlatitude : ");
                sb.append(location.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(location.getLongitude());
                sb.append("\nradius : ");
                sb.append(location.getRadius());
                if (location.getLocType() == BDLocation.TypeGpsLocation){
                    sb.append("\nspeed : ");
                    sb.append(location.getSpeed());
                    sb.append("\nsatellite : ");
                    sb.append(location.getSatelliteNumber());
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
                    sb.append("\naddr : ");
                    sb.append(location.getAddrStr());
                }
                Log.i("BaiduLocationApiDem", sb.toString());
                // Stopping here means lng and lat keep the first fix for the rest of the screen's
                // life.
                mLocationClient.stop();
                lng=location.getLongitude();
                lat=location.getLatitude();
                latLng = location.getLatitude() + "," + location.getLongitude();
                if(latLng.trim().equals(",")){
                    Toast.makeText(OrderConfirmActivity.this,"定位失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches one page of stores near the stored coordinates. On success it moves the window,
     * updates the paging buttons and replaces storeList.
     */
    private void getStoreList(final String direction) {
        HttpParams httpParams = new HttpParams();
        JSONObject jsonObject = null;
        // Asks for the page in that direction; the window moves there when the reply comes.
        int step = direction.equals("left") ? -LIST_PAGE_COUNT : LIST_PAGE_COUNT;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("lng", String.valueOf(lng));
            jsonObject.put("lat", String.valueOf(lat));
            // From the window 6 to 10, left requests 1 to 5 and right requests 11 to 15.
            jsonObject.put("beginNo", String.valueOf(beginNo + step));
            jsonObject.put("endNo", String.valueOf(endNo + step));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
        httpParams.setMethod("getStoreInfoWap");
        httpParams.setRequestMap(requestMap);
        BaseHttpTask task  = new BaseHttpTask(new BaseHttpTaskListener() {

            @Override
            public void onPreExecute(BaseHttpTask task) {

            }

            @Override
            public void onPostExecute(BaseHttpTask task, TaskResult result) {
                if(result.getStatus().equals(TaskResultStatus.OK)){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result.getResponse());
                        JSONArray jsonarray = jsonObject.getJSONObject("values").getJSONArray("storeList");
                        if (jsonarray != null) {
                            // The total is stored before updatePageButtons runs, so the buttons
                            // judge the new window against the latest total.
                            countNum = jsonObject.getJSONObject("values").getString("num");
                            storeList.clear();
                            // The window moves only after a successful reply. A failed request
                            // leaves it where it was, and the next tap asks for the same page.
                            if (direction.equals("left")){
                                beginNo = beginNo - LIST_PAGE_COUNT;
                                endNo = endNo - LIST_PAGE_COUNT;
                            } else {
                                beginNo = beginNo + LIST_PAGE_COUNT;
                                endNo = endNo + LIST_PAGE_COUNT;
                            }

                            updatePageButtons(direction);

                            for(int i=0;i<jsonarray.length();i++){
                                StoreInfo storeInfo = new StoreInfo();
                                JSONObject storeJson = jsonarray.getJSONObject(i);
                                storeInfo.setShopAddress(storeJson.getString("shopAddress"));
                                storeInfo.setDistance(storeJson.getString("distance"));
                                storeInfo.setShopName(storeJson.getString("shopName"));
                                storeInfo.setServicePhone(storeJson.getString("servicePhone"));
                                storeInfo.setLng(storeJson.getString("lng"));
                                storeInfo.setShopPhone(storeJson.getString("shopPhone"));
                                storeInfo.setShopPicturePath(storeJson.getString("thumb"));
                                storeInfo.setLat(storeJson.getString("lat"));
                                // The row id is the latitude text followed by the longitude text.
                                storeInfo.setId(storeJson.getString("lat")+storeJson.getString("lng"));
                                storeInfo.setShopId(storeJson.getString("shopId"));
                                storeList.add(storeInfo);
                            }
                            orderStoreAdapter.notifyDataSetChanged();
                        }else {
                            showToast("网络传输异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    showToast(result.getMsg());
                }
            }
        });
        task.execute(httpParams);
    }


    /**
     * Posts createOrder with the shipping choice, the slot start, the three deduction amounts and
     * the goods. onClick has already checked the shipping code, store or address, and slots.
     */
    private void submitOrder() {
        HttpParams httpParams = new HttpParams();
        JSONObject jsonObject = null;
        String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
        if(StringUtils.isEmpty(userId)){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put("fromPanic", String.valueOf(fromPanic));
                // Delivery fills shippingTime and addressId, pickup fills getgoodsTime and shopId,
                // and the unused pair is sent empty.
                if (mCodes.get(dispatchSpinner.getSelectedItemPosition()) == 1) {
                    jsonObject.put("getgoodsTime", "");
                    // The slot text is cut at its first hyphen. A slot such as 09:00-12:00 sends
                    // the date as yyyyMMdd, a space, then 09:00.
                    jsonObject.put("shippingTime", CMHBUtils.dateFormat(dispatchingDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd") + " " + timeList.get(dateSpinner.getSelectedItemPosition()).split("-")[0]);
                    jsonObject.put("addressId", addressId);
                    jsonObject.put("shopId", "");
                } else if (mCodes.get(dispatchSpinner.getSelectedItemPosition()) == 2) {
                    jsonObject.put("getgoodsTime", CMHBUtils.dateFormat(dispatchingDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd") + " " + timeList.get(dateSpinner.getSelectedItemPosition()).split("-")[0]);
                    jsonObject.put("shippingTime", "");
                    jsonObject.put("addressId", "");
                    jsonObject.put("shopId", String.valueOf(shopId));
                }
                jsonObject.put("shippingId", mCodes.get(dispatchSpinner.getSelectedItemPosition()).toString());
                jsonObject.put("shippingName", mItems.get(dispatchSpinner.getSelectedItemPosition()));
                // substring(1) drops the leading minus from the view text, so "-12.5" is sent as
                // 12.5 and "-0" as 0.
                jsonObject.put("surplus", orderRechargecard.getText().toString().substring(1));
                jsonObject.put("integralMoney", orderPoint.getText().toString().substring(1));
                // couponMoney is the face value kept by couponsPrice, and it is empty when no
                // coupon is applied.
                jsonObject.put("couponMoney", couponMoney);
                jsonObject.put("couponCode", couponsCode);
                jsonObject.put("goodsList", array);
                jsonObject.put("adId", adId);
                jsonObject.put("cartFlag", cartFlag);
                Log.i("adId", adId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.i("---OrderConfirmActivity---", jsonObject.toString());
            Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
            httpParams.setMethod("createOrder");
            httpParams.setRequestMap(requestMap);
            BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

                @Override
                public void onPreExecute(BaseHttpTask task) {

                }

                @Override
                public void onPostExecute(BaseHttpTask task, TaskResult result) {
                    JSONObject jsonObject = null;
                    try {
                        if (result.getStatus().equals(TaskResultStatus.OK)) {
                            Log.i("OrderConfirmActivity", "" + new JSONObject(result.getResponse()));
                            jsonObject = new JSONObject(result.getResponse());
                            // On success the new order id goes to OrderCreateActivity and this
                            // screen finishes, so going back does not return to it.
                            String orderId = jsonObject.getJSONObject("values").getString("orderId");
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), OrderCreateActivity.class);
                            intent.putExtra("orderId", orderId);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        } else {
                            showToast(result.getMsg());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            task.execute(httpParams);
        }

    }

    /**
     * Only request 1 from the consignee screen is handled, and result code 0 reloads the address
     * list. Activity.RESULT_CANCELED is 0, so leaving that screen without setting a result also
     * reloads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            switch (resultCode) {
            case 0:
                getConsignee();
                break;
            case 1:
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        for (int j = 0;j<orderStoreListView.getChildCount();j++){
            // Resets every row on screen to the plain border, then highlights the tapped row. The
            // stored shopId is what the pickup submit checks for.
            orderStoreListView.getChildAt(j).setBackgroundResource(R.drawable.boder);
        }
        view.setBackgroundResource(R.drawable.border_store);
        // i is the tapped position in storeList, because the adapter is built on that list.
        shopId = storeList.get(i).getShopId();
        Log.i("OrderConfirmActivity", shopId);
    }



    /**
     * Adds the three deduction views, whose text is negative such as -12.5 or -0, to the fee and
     * goods amount, and shows the result floored at 0. With goods 40, fee 5 and card -12.5 the
     * total is 32.5. A -50 coupon on the same order would give -5, shown as 0.0.
     */
    private void calPayMoney() {

        BigDecimal orderRechargecardMoney = new BigDecimal(orderRechargecard.getText().toString());
        BigDecimal orderPointMoney = new BigDecimal(orderPoint.getText().toString());
        BigDecimal orderCouponsMoney = new BigDecimal(orderCoupons.getText().toString());
        BigDecimal orderTransfanfeeMoney = new BigDecimal(orderTransfanfee.getText().toString());
        BigDecimal orderMoneys = new BigDecimal(orderMoney.getText().toString());

        Double orderLastPayMoney = orderPointMoney.add(orderRechargecardMoney).add(orderCouponsMoney)
                .add(orderTransfanfeeMoney).add(orderMoneys).doubleValue();
        if (orderLastPayMoney < 0.0){
            orderLastPayMoney = 0.00;
        }
        // String.valueOf of a double, so the total reads like 32.5 or 0.0 rather than with a fixed
        // two decimals.
        orderPayMoney.setText(String.valueOf(orderLastPayMoney));
    }

    /**
     * Goods plus fee before any deduction. couponsPrice uses it as the cap for a coupon.
     */
    private Double calNeedPayMoney() {
        Double orderMoneys = Double.valueOf(orderMoney.getText().toString());
        Double orderTransfanfeeMoney = Double.valueOf(orderTransfanfee.getText().toString());
        return orderMoneys + orderTransfanfeeMoney;
    }





    /**
     * On each press, hides the keyboard when a text field has focus and the touch lands outside
     * it. The event is always passed on, so the tapped view still reacts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * rectangle in the window. The tests are strict, so a touch exactly on an edge counts as
     * outside. A null or non-text focus never hides the keyboard.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token is skipped. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED
     * open.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Batches a chooseShipping for code 1 with the address list into one task. The replies are
     * read by index, 0 for slots and fee and 1 for the address, so the requests have to be added
     * in that order.
     */
    private void getConsigneeInfo() {
        TaskData taskData = new TaskData();
        List<HttpParams> httpParamList = new ArrayList<HttpParams>();
        HttpParams httpParams = new HttpParams();
        httpParams.setMethod("chooseShipping");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shippingId", String.valueOf(1));
            jsonObject.put("date", CMHBUtils.dateFormat(dispatchingDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd"));
            jsonObject.put("goodsAmount", orderMoney.getText().toString());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
        httpParams.setRequestMap(requestMap);
        httpParamList.add(httpParams);


        HttpParams httpParams2 = new HttpParams();
        httpParams2.setMethod("getAddressList");
        JSONObject jsonObject2 = new JSONObject();
        String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
        // Without a user id the login screen opens and only the shipping request is queued.
        if(StringUtils.isEmpty(userId)){
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            try {
                jsonObject2.put("userId", userId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Map<String, String> requestMap2 = CMHBUtils.getInstance().assembleRequest(jsonObject2.toString());
            httpParams2.setRequestMap(requestMap2);
            httpParamList.add(httpParams2);
        }


        taskData.setPostList(httpParamList);

        // The task receives the TaskData list as well as the first request.
        BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

            @Override
            public void onPreExecute(BaseHttpTask task) {

            }

            @Override
            public void onPostExecute(BaseHttpTask task, TaskResult result) {
                if(result.getStatus() == TaskResultStatus.OK) {

                    try {

                        // Handled like the code 1 branch of chooseShipping: slots, lead time, fee,
                        // store choice cleared, and the coupon or card amount re-applied.
                        JSONObject peisongObj = new JSONObject(result.getResponseList().get(0));
                        JSONObject values = peisongObj.getJSONObject("values");
                        JSONArray shippingList = values.getJSONArray("shippingTime");
                        timeList = new ArrayList<String>();
                        for (int i = 0; i < shippingList.length(); i++) {
                            timeList.add(shippingList.get(i).toString());
                        }
                        dateSpinnerAdapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, timeList);
                        dateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        dateSpinner.setAdapter(dateSpinnerAdapter);
                        dateSpinner.setSelection(0, true);

                            dispatchPeiSong.setText(String.format(getResources().getString(R.string.order_dispatching_peisong_desc), values.getString("beforeTime")));
                            orderTransfanfee.setText(values.getString("shippingCost"));
                            shopId="";

                                if (styleSpinner.getSelectedItemPosition() == 3){
                                    couponsPrice(couponMoney, couponsCode);
                                }
                                if (styleSpinner.getSelectedItemPosition() == 1){
                                    deductionCardMoney();
                                }
                        dateSpinnerAdapter.notifyDataSetChanged();
                        calPayMoney();
                        if (timeList == null || timeList.size() == 0) {
                            Log.i("---", result.getMsg());
                            showToast(result.getMsg());
                        }

                    // Only the first saved address is taken as the consignee.
                    JSONObject consigneeObj = new JSONObject(result.getResponseList().get(1));
                    JSONObject consignValues = consigneeObj.getJSONObject("values");
                    JSONArray addressList = consignValues.getJSONArray("addressList");
                    Log.e("OrderDebug", "--addressList-->" + addressList.getJSONObject(0).getString("consignee"));
                    consigneeName.setText(addressList.getJSONObject(0).getString("consignee"));
                    consigneeTel.setText(addressList.getJSONObject(0).getString("mobile"));
                    consigneeAddress.setText(addressList.getJSONObject(0).getString("address"));
                    addressId = addressList.getJSONObject(0).getString("addressId");

                    } catch (JSONException e) {
                            e.printStackTrace();
                    }
                }else {
                    showToast(result.getMsg());
                }
            }
        },true,taskData);

        httpTask.execute(httpParams);

    }




    /**
     * Batches a chooseShipping for code 2 with the store page at the current window, and reads the
     * replies by index, 0 for slots and 1 for stores. Each reply's own status field is checked, so
     * one failed reply does not block the other.
     */
    private void getStoreListTask() {
        TaskData taskData = new TaskData();
        List<HttpParams> httpParamList = new ArrayList<HttpParams>();
        HttpParams httpParams = new HttpParams();
        httpParams.setMethod("chooseShipping");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shippingId", String.valueOf(2));
            jsonObject.put("date", CMHBUtils.dateFormat(dispatchingDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd"));
            jsonObject.put("goodsAmount", orderMoney.getText().toString());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
        httpParams.setRequestMap(requestMap);
        httpParamList.add(httpParams);

        HttpParams httpParams2 = new HttpParams();
        JSONObject jsonObject2 = null;
        try {
            jsonObject2 = new JSONObject();
            jsonObject2.put("lng", String.valueOf(lng));
            jsonObject2.put("lat", String.valueOf(lat));
            // The current window is requested as it stands, without the step that getStoreList
            // adds.
            jsonObject2.put("beginNo", String.valueOf(beginNo));
            jsonObject2.put("endNo", String.valueOf(endNo));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Map<String, String> requestMap2 = CMHBUtils.getInstance().assembleRequest(jsonObject2.toString());
        httpParams2.setMethod("getStoreInfoWap");
        httpParams2.setRequestMap(requestMap2);
        httpParamList.add(httpParams2);

        taskData.setPostList(httpParamList);

        BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

            @Override
            public void onPreExecute(BaseHttpTask task) {

            }

            @Override
            public void onPostExecute(BaseHttpTask task, TaskResult result) {
                if(result.getStatus() == TaskResultStatus.OK) {

                    try {

                        JSONObject shippingObj = new JSONObject(result.getResponseList().get(0));
                        JSONObject values = shippingObj.getJSONObject("values");
                        // For this reply a status of "0" is handled as failure, and its errMsg is
                        // shown instead of the slots.
                        if(!shippingObj.getString("status").equals("0")) {

                        JSONArray shippingList = values.getJSONArray("shippingTime");
                        timeList = new ArrayList<String>();
                        for (int i = 0; i < shippingList.length(); i++) {
                            timeList.add(shippingList.get(i).toString());
                        }
                        dateSpinnerAdapter = new SpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, timeList);
                        dateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        dateSpinner.setAdapter(dateSpinnerAdapter);
                        dateSpinner.setSelection(0, true);

                            dispatchZiti.setText(String.format(getResources().getString(R.string.order_dispatching_ziti_desc), values.getString("beforeTime")));
                            // Pickup carries no fee, so any coupon or card amount is capped by the
                            // goods alone.
                            orderTransfanfee.setText("0");
                            if (styleSpinner.getSelectedItemPosition() == 3){
                                couponsPrice(couponMoney, couponsCode);
                            }
                            if (styleSpinner.getSelectedItemPosition() == 1){
                                deductionCardMoney();
                            }
                        dateSpinnerAdapter.notifyDataSetChanged();
                        calPayMoney();
                        if (timeList == null || timeList.size() == 0) {
                            Log.i("---", result.getMsg());
                            showToast(result.getMsg());
                        }

                        }else {
                            showToast(shippingObj.getString("errMsg"));
                        }

                        // The store list is emptied before the store reply's status is checked.
                        storeList.clear();
                        JSONObject storeObj = new JSONObject(result.getResponseList().get(1));

                        if(!storeObj.getString("status").equals("0")) {
                            JSONArray jsonarray = storeObj.getJSONObject("values").getJSONArray("storeList");
                            countNum = storeObj.getJSONObject("values").getString("num");
                            // The left paging button is turned off here, and updatePageButtons is
                            // not called for this reply.
                            leftButton.setOnClickListener(null);
                            leftButton.setBackgroundResource(R.drawable.left1);

                            for (int i = 0; i < jsonarray.length(); i++) {
                                StoreInfo storeInfo = new StoreInfo();
                                JSONObject storeJson = jsonarray.getJSONObject(i);
                                storeInfo.setShopAddress(storeJson.getString("shopAddress"));
                                storeInfo.setDistance(storeJson.getString("distance"));
                                storeInfo.setShopName(storeJson.getString("shopName"));
                                storeInfo.setServicePhone(storeJson.getString("servicePhone"));
                                storeInfo.setLng(storeJson.getString("lng"));
                                storeInfo.setShopPhone(storeJson.getString("shopPhone"));
                                storeInfo.setShopPicturePath(storeJson.getString("thumb"));
                                storeInfo.setLat(storeJson.getString("lat"));
                                storeInfo.setId(storeJson.getString("lat") + storeJson.getString("lng"));
                                storeInfo.setShopId(storeJson.getString("shopId"));
                                storeList.add(storeInfo);
                            }
                            orderStoreAdapter.notifyDataSetChanged();
                        }else {
                            showToast(storeObj.getString("errMsg"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    showToast(result.getMsg());
                }
            }
        },true,taskData);

        httpTask.execute(httpParams);

    }
}
