/*
 * Supplies the items of a template gallery. Each item shows a drawable resource from the list,
 * rescaled to 0.625 of the screen size, with a title from the parallel string array and a fixed
 * type label. The constructor stores the screen size in Constant.SCREEN_WIDTH/HEIGHT, which
 * getView reads, so an activity must already be in MyApplication.activityList when the adapter is
 * built. Every scaled bitmap is kept by position so the owning activity can recycle them through
 * getBmps. Positions in listHideTxt get their description block hidden.
 */
package com.prinerex.supercard.addinfo.formwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinerex.supercard.MyApplication;
import com.prinerex.supercard.R;
import com.prinerex.supercard.constant.Constant;
import com.prinerex.supercard.utils.BitmapUtil;
import com.prinerex.supercard.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板内容适配类
 */
public class ImageAdapter extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;
    /**
     * Indexed by the same position as list, so it needs at least list.size() entries.
     */
    private String[] titleIds;
    private List<Integer> list;
    /**
     * Keyed by gallery position; a later getView for the same position overwrites the entry, so
     * the map holds the latest bitmap for each position.
     */
    private Map<Integer, Bitmap> bmps = new HashMap<Integer, Bitmap>();
    /**
     * Starts empty, so every item shows its description until a caller supplies positions.
     */
    private List<Integer> listHideTxt = new ArrayList<Integer>();

    /**
     * 
     * @param c
     * @param titleIds
     *            标题数组
     * @param list
     *            图片列表
     */
    public ImageAdapter(Context c, String[] titleIds, List<Integer> list) {
        mContext = c;
        this.titleIds = titleIds;
        this.list = list;

        // Takes the size from the first registered activity; an empty activityList makes get(0)
        // throw.
        Display display = MyApplication.activityList.get(0).getWindowManager().getDefaultDisplay();
        Constant.SCREEN_WIDTH = display.getWidth();// 屏幕宽（像素，如：480px）
        Constant.SCREEN_HEIGHT = display.getHeight();// 屏幕高（像素，如：800px）
    }

    /**
     * 获取需要隐藏文字显示标题的集合
     * 
     * @return
     */
    public List<Integer> getListHideTxt() {
        return listHideTxt;
    }

    /**
     * 设置需要隐藏文字显示标题的集合
     * 
     * @param listHideTxt
     */
    public void setListHideTxt(List<Integer> listHideTxt) {
        this.listHideTxt = listHideTxt;
    }

    @Override
    public int getCount() {
        // The item count follows the image list, not titleIds.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the resource id stored in list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.image_adapter_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_template_content);
            holder.imgv_logo = (ImageView) convertView.findViewById(R.id.imgv_logo);
            holder.title = (TextView) convertView.findViewById(R.id.txt_template_title);
            holder.type = (TextView) convertView.findViewById(R.id.txt_template_freetype);
            holder.rl_infomation = (RelativeLayout) convertView.findViewById(R.id.rl_infomation);
            holder.ll_description = (LinearLayout) convertView.findViewById(R.id.ll_description);

            holder.ll_txt_info_1 = (LinearLayout) convertView.findViewById(R.id.ll_txt_info_1);
            holder.ll_txt_info_2 = (LinearLayout) convertView.findViewById(R.id.ll_txt_info_2);

            // The holder is stored as the tag so recycled views skip inflation and the
            // findViewById lookups.
            convertView.setTag(holder);
            // The detail text and padding are scaled once, when the item is made, to
            // 0.625 * 0.6 = 0.375 of their layout values.
            setTxtSize(holder.ll_txt_info_1, 0.625f * 0.6f);
            setTxtSize(holder.ll_txt_info_2, 0.625f * 0.6f);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /******************* 调整Item显示图片的宽高 ****************************/
        float scale = 0.625f;
        // With a 480 by 800 screen this gives an item of about 300 by 500 pixels, and the image is
        // scaled to match.
        int width = (int) Utils.getInt(Constant.SCREEN_WIDTH * scale);
        int height = (int) Utils.getInt(Constant.SCREEN_HEIGHT * scale);
        convertView.setLayoutParams(new Gallery.LayoutParams(width, height));
        // The full resource is decoded, then scaled to the item size; the decoded original is
        // recycled only after transImage has read it, since only the scaled copy is shown.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), list.get(position));
        Bitmap newBmp = BitmapUtil.transImage(bmp, width, height);
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
        bmps.put(position, newBmp);

        holder.img.setImageBitmap(newBmp);
        /****** 调整Logo显示图片的宽高为模板的0.2 **************************/
        ViewGroup.LayoutParams lp = holder.imgv_logo.getLayoutParams();
        // The logo is square, at 0.2 of the item width: 300 px gives 60 px.
        lp.width = (int) (width * 0.2f);
        lp.height = (int) (width * 0.2f);
        holder.imgv_logo.setLayoutParams(lp);
        /********************* 判断是否需要显示文字显示标题 ***********************/
        holder.ll_description.setVisibility(View.VISIBLE);
        // Every entry is checked, so duplicate positions have the same effect as one.
        for (int pos : listHideTxt) {
            if (position == pos) {// 隐藏文字，显示标题
                holder.ll_description.setVisibility(View.GONE);
            }
        }
        holder.title.setText(titleIds[position]);
        holder.type.setText("免费");

        return convertView;
    }

    /**
     * 改变在线模板详细信息中文字大小
     * 
     * @param ll
     * @param scale
     */
    private void setTxtSize(LinearLayout ll, float scale) {
        for (int i = 0; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);
            if (v instanceof TextView) {
                TextView txtv = (TextView) v;
                // getTextSize returns pixels, while the one-argument setTextSize reads its value
                // as scaled pixels; the scale is applied to that pixel value.
                txtv.setTextSize(txtv.getTextSize() * scale);
                txtv.setPadding((int) (txtv.getPaddingLeft() * scale), (int) (txtv.getPaddingTop() * scale),
                        (int) (txtv.getPaddingRight() * scale), (int) (txtv.getPaddingBottom() * scale));
                // Children tagged "title" are also drawn with fake bold.
                if (txtv.getTag() != null && txtv.getTag().equals("title")) {
                    txtv.getPaint().setFakeBoldText(true);
                }
            }
        }
    }

    /**
     * Scales the view about its own centre; a duration of 0 makes the end scale apply at once.
     */
    public void scaleOutAnimation(View view, float startScale, float endScale) {
        ScaleAnimation myAnimation_Scale = new ScaleAnimation(startScale, endScale, startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Scale.setInterpolator(new AccelerateInterpolator());

        AnimationSet aa = new AnimationSet(true);
        aa.addAnimation(myAnimation_Scale);
        aa.setDuration(0);
        view.startAnimation(aa);
    }

    /**
     * 返回缓存模板图片的集合
     * 
     * @return
     */
    public Map<Integer, Bitmap> getBmps() {
        return bmps;
    }

    /**
     * The scale halves with each step from the centre: offset 0 gives 1, ±1 gives 0.5, ±2 gives
     * 0.25.
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ |offset|) */
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

    /**
     * Caches the views of one inflated item layout, so getView finds them without repeated
     * lookups.
     */
    class ViewHolder {
        ImageView img;
        ImageView imgv_logo;
        RelativeLayout rl_infomation;
        TextView type;
        TextView title;
        LinearLayout ll_description;

        LinearLayout ll_txt_info_1;
        LinearLayout ll_txt_info_2;
    }
}
