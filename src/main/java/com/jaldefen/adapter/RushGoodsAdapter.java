/*
 * Fills a grid with flash-sale goods, each cell showing a name, a standard, a struck-through
 * price, another price and a remote image. getView recycles cells through a holder and rebinds the
 * texts and the image on every call. It also attaches a click listener to the cell layout that
 * passes the goods at that position to the hosting RushShopActivity's checkPanic. The context
 * given to the constructor must therefore be a RushShopActivity, since the click handler casts it.
 */
package com.jaldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.RushShopActivity;
import com.jaldefen.model.RushGoods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RushGoodsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RushGoods> mList;
    private Context context;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    public RushGoodsAdapter(Context context, List<RushGoods> list) {
        // The inflater is obtained once from the context and reused for every cell.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        this.context = context;

        // Missing or failed loads show empty_photo, images are cached in memory and on disk, and
        // bitmaps are decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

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

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RushGoodsHolder rushGoodsHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rushgoods_grid_item, null);
            rushGoodsHolder = new RushGoodsHolder();
            rushGoodsHolder.goodsName = (TextView) convertView
                    .findViewById(R.id.rush_shop_name);
            rushGoodsHolder.goodsStandard = (TextView) convertView
                    .findViewById(R.id.rush_shop_standard);
            rushGoodsHolder.goodsPrice = (TextView) convertView
                    .findViewById(R.id.rush_shop_price);
            rushGoodsHolder.goodsExprice = (TextView) convertView
                    .findViewById(R.id.rush_shop_exprice);
            rushGoodsHolder.goodsImage = (ImageView) convertView
                    .findViewById(R.id.rush_shop_image);
            rushGoodsHolder.goodsLayout = (LinearLayout) convertView
                    .findViewById(R.id.rush_ll_item);
            // This is done only when a cell is inflated, because recycled cells keep their paint.
            // setFlags replaces the paint's flags with just the strike-through flag rather than
            // adding it to them.
            rushGoodsHolder.goodsPrice.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(rushGoodsHolder);
        } else {
            rushGoodsHolder = (RushGoodsHolder) convertView.getTag();
        }
        RushGoods rushGoods = mList.get(position);
        rushGoodsHolder.goodsName.setText(rushGoods.getGoodsName());
        rushGoodsHolder.goodsStandard.setText(rushGoods.getGoodsStandard());
        rushGoodsHolder.goodsPrice.setText(rushGoods.getGoodsPrice());
        rushGoodsHolder.goodsExprice.setText(rushGoods.getGoodsExprice());
        // The image URL is a fixed host prefix followed by the goods' relative image address.
        imageLoader.displayImage("http://img.example/"
                + rushGoods.getImageAddress(), rushGoodsHolder.goodsImage,
                options);
        // The listener is replaced on every bind, so a recycled cell reports its current position
        // rather than the one it was first created for.
        rushGoodsHolder.goodsLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The goods are looked up in mList when the click happens, so they reflect the
                // list's contents at that moment.
                RushGoods realRushGoods = mList.get(position);
                ((RushShopActivity) context).checkPanic(realRushGoods);
            }
        });
        return convertView;
    }

    /**
     * Holds the views of one cell and is attached to the cell as its tag.
     */
    private class RushGoodsHolder {

        TextView goodsName;
        TextView goodsStandard;
        TextView goodsPrice;
        TextView goodsExprice;
        ImageView goodsImage;
        LinearLayout goodsLayout;
    }
}
