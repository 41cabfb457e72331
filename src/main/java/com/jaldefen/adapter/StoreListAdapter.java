/*
 * Lists stores with a photo, name, shop and service phones, distance and address, and wires three
 * actions on each row. Tapping the location view opens StoreMapActivity for the store id with
 * navigation on. Tapping the phone view opens a dialog that chooses between the two numbers and
 * places the call directly. Tapping the photo opens StoreBigPicActivity, unless the adapter was
 * built with type "1". The type, context and list are fixed at construction and shared by all
 * rows, and getView recycles rows through a holder.
 */
package com.jaldefen.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.StoreBigPicActivity;
import com.jaldefen.activity.StoreMapActivity;
import com.jaldefen.model.StoreInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getView calls equals on it.
     */
    private String type;// 为"1"时不能点击查看大图
    private Context mContext;
    private List<StoreInfo> mList;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    public StoreListAdapter(Context context, List<StoreInfo> list, String type) {
        mContext = context;
        mList = list;
        this.type = type;
        // Empty or failed images show empty_photo, and images are cached in memory and on disk and
        // decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.store_item, null);
            holder = new NoticeViewHolder();
            holder.store_image = (ImageView) convertView
                    .findViewById(R.id.store_image);
            holder.store_name = (TextView) convertView
                    .findViewById(R.id.store_name);
            holder.store_phone = (TextView) convertView
                    .findViewById(R.id.store_phone);
            holder.store_company_phone = (TextView) convertView
                    .findViewById(R.id.store_company_phone);
            holder.store_distance = (TextView) convertView
                    .findViewById(R.id.store_distance);
            holder.store_address = (TextView) convertView
                    .findViewById(R.id.store_address);
            holder.store_location = convertView
                    .findViewById(R.id.store_localtion);
            holder.phoneCall = convertView.findViewById(R.id.phone_call);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        // Final so that the click listeners below can capture the store shown by this bind.
        final StoreInfo store = mList.get(position);
        imageLoader.displayImage(
                "http://img.example/" + store.getShopPicturePath(),
                holder.store_image, options);
        holder.store_name.setText(store.getShopName());
        holder.store_phone.setText(mContext
                .getString(R.string.store_phone_label)
                + store.getShopPhone());
        holder.store_company_phone.setText(mContext
                .getString(R.string.store_company_phone_label)
                + store.getServicePhone());
        // The distance value is shown unchanged with an "m" suffix, and no unit conversion happens
        // here.
        holder.store_distance.setText(store.getDistance() + "m");
        holder.store_address.setText(mContext
                .getString(R.string.store_address_label)
                + store.getShopAddress());
        // Listeners are set on every bind, so a recycled row acts on the store it currently shows.
        holder.store_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StoreMapActivity.class);
                // The "storeInfo" extra carries only the store id, not the StoreInfo object, and
                // "showNav" is passed as true alongside it.
                intent.putExtra("storeInfo", store.getId());
                intent.putExtra("showNav", true);
                mContext.startActivity(intent);
            }
        });

        holder.phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 弹出Dialog
                showDialog(store.getShopPhone(), store.getServicePhone());
            }
        });

        // Any type other than "1" gets the big-picture listener, and with "1" no listener is ever
        // set. Because the type is fixed for each adapter, recycled rows never carry a listener
        // over.
        if (!type.equals("1")) {
            holder.store_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, StoreBigPicActivity.class);
                    intent.putExtra("name", store.getShopName());
                    // The big-picture view receives getImagePath, a different field from the shop
                    // picture path used for the thumbnail.
                    intent.putExtra("imgPath", store.getImagePath());
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * The location and phone entries are kept as plain View, because only their click listeners
     * are used.
     */
    class NoticeViewHolder {
        ImageView store_image;
        TextView store_name;
        TextView store_phone;
        TextView store_distance;
        TextView store_company_phone;
        TextView store_address;
        View store_location;
        View phoneCall;
    }

    /**
     * The two arrays are index-aligned, so the label at items[which] matches the number at
     * phones[which]; picking the second entry calls phone2.
     */
    private void showDialog(String phone1, String phone2) {
        final String[] phones = {phone1, phone2};
        final String[] items = {"门店电话", "服务电话"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.store_detail_dialog_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击后弹出窗口选择了第几项
                        dialog.dismiss();
                        // ACTION_CALL starts the call without a confirmation screen. Android
                        // allows this only when the app holds the CALL_PHONE permission; otherwise
                        // startActivity throws a SecurityException.
                        Intent intent = new Intent(
                                Intent.ACTION_CALL,
                                Uri.parse("tel:" + phones[which]));
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and places no call.
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
