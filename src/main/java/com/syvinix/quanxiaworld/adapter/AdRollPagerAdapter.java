/*
 * Supplies pages to a rolling banner, each page a full-size rounded image view. The image comes
 * either from ad image URLs or from local drawable resource IDs. The constructor chosen fixes the
 * source: the boolean one starts with an empty ad list that setNewImages replaces, while the list
 * one uses resource IDs and never rounds corners. getCount and getView both test imageRes for
 * null, so they always agree on the source. getTargetUrl gives the link of an ad page by position.
 */
package com.syvinix.quanxiaworld.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.syvinix.quanxiaworld.bean.AdBean;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AdRollPagerAdapter extends StaticPagerAdapter {
    private List<AdBean> adBeans;
    private List<Integer> imageRes;
    private boolean radius;

    public AdRollPagerAdapter(boolean radius) {
        this.radius = radius;
        adBeans=new ArrayList<>(3);
    }

    /**
     * Resource mode: adBeans stays null here, so getTargetUrl returns its fallback for every
     * position.
     */
    public AdRollPagerAdapter(List<Integer> imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * Keeps the given list itself and notifies the pager so it rebuilds its pages from it.
     */
    public void setNewImages(List<AdBean> adBeans) {
        this.adBeans = adBeans;
        notifyDataSetChanged();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        RoundedImageView view = new RoundedImageView(container.getContext());
        if (radius) {
            // Six dp converted to pixels, used only when the boolean constructor asked for rounded
            // corners.
            view.setCornerRadius(ConvertUtils.dp2px(6));
        }
        if (imageRes == null) {
            ImageUtil.setImageFromUrl(view, adBeans.get(position).getImageUrl(), false);
        }else {
            view.setImageResource(imageRes.get(position));
        }
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public int getCount() {
        return imageRes == null ? adBeans.size() : imageRes.size();
    }

    public String getTargetUrl(int position) {
        // Resource mode, out-of-range positions and null entries all fall through to one fixed
        // default address.
        if (adBeans != null && position >= 0 && position < adBeans.size() && adBeans.get(position) != null) {
            return adBeans.get(position).getTargetUrl();
        } else {
            return "http://www.baidu.com";
        }
    }

}
