/*
 * Shows recommended goods in a list, each row with a remotely loaded image, a name and a price.
 * The constructor builds one set of display options and takes the shared ImageLoader singleton.
 * getView recycles rows through a holder and loads the image by appending the goods' image address
 * to a fixed host prefix. It then resizes the image to a square based on screen width.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.model.RecommendGoods;
import com.jaldefen.utils.CMHBUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐产品列表适配器
 * 
 */
public class RecommendGoodsAdapter extends BaseAdapter {

    private Context mContext;
    private List<RecommendGoods> mList;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    public RecommendGoodsAdapter(Context context, List<RecommendGoods> list) {
        mContext = context;
        mList = list;

        // Missing or failed images fall back to empty_photo, and bitmaps are cached in memory and
        // on disk and decoded as RGB_565 at two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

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
        AdvisoryViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.recommend_goods_item, null);
            holder = new AdvisoryViewHolder();
            holder.recommentGoodsImage = (ImageView) convertView.findViewById(R.id.recomment_goods_image);
            holder.recommentGoodsName = (TextView) convertView.findViewById(R.id.recomment_goods_name);
            holder.recommentGoodsPrice = (TextView) convertView.findViewById(R.id.recomment_goods_price);
            convertView.setTag(holder);
        } else {
            holder = (AdvisoryViewHolder) convertView.getTag();
        }

        RecommendGoods recommendGoods = mList.get(position);
        imageLoader.displayImage("http://img.example/" + recommendGoods.getImageAddress(), holder.recommentGoodsImage, options);
        holder.recommentGoodsName.setText(recommendGoods.getGoodsName());
        holder.recommentGoodsPrice.setText(recommendGoods.getPrice());
        // The cast requires the image's parent in recommend_goods_item to be a LinearLayout; any
        // other parent makes it throw a ClassCastException.
        LinearLayout.LayoutParams layoutP = (LinearLayout.LayoutParams) holder.recommentGoodsImage.getLayoutParams();
        // This uses integer arithmetic: a 720-pixel screen gives 360 - 1*60 = 300, and a
        // 1080-pixel screen gives 540 - 2*60 = 420, since 1080/480 truncates to 2. The height then
        // copies the width to keep the image square.
        layoutP.width = CMHBUtils.getScreenWidth(mContext) / 2 - CMHBUtils.getScreenWidth(mContext) / 480 * 60;
        layoutP.height = layoutP.width;
        holder.recommentGoodsImage.setLayoutParams(layoutP);
        return convertView;
    }

    class AdvisoryViewHolder {
        ImageView recommentGoodsImage;
        TextView recommentGoodsName;
        TextView recommentGoodsPrice;
    }
}
