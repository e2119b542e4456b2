/*
 * A tag with a name and a color. Gson builds it with a color string, while the package-private
 * constructors build it with a color resource id. getColor chooses between the two sources by
 * whether a positive resource id is set.
 */
package com.syvinix.quanxiaworld.bean;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.util.FileUtil;

import java.io.Serializable;

public class LabelBean implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("color")
    private String color;

    private int colorRes;
    /**
     * Only the three-argument constructor sets this flag; otherwise it stays false.
     */
    private boolean isResLabel;

    LabelBean(String name, int colorRes){
        this.name=name;
        this.colorRes=colorRes;
    }
    LabelBean(String name, int colorRes, boolean isResLabel) {
        this.name = name;
        this.colorRes = colorRes;
        this.isResLabel = isResLabel;
    }

    public String getName() {
        return name;
    }

    /**
     * A positive colorRes is passed to FileUtil.color. Otherwise the stored string goes through
     * Color.parseColor, so a label built by Gson needs a parseable color value.
     */
    public int getColor() {
        return colorRes > 0 ? FileUtil.color(colorRes) : Color.parseColor(color);
    }

    public boolean isResLabel() {
        return isResLabel;
    }
}
