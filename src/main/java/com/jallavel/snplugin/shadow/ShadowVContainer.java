/*
 * Provides a uni-app container component whose host view is a ShadowLayout inflated from a layout
 * resource, with child components placed in an inner group found by the id "inner". Style setters
 * for background and border, and the component props color, limit, offsetX, offsetY, cornerRadius
 * and hidden, all forward to the ShadowLayout. cornerRadius and hidden accept either a plain
 * string or a JSON object string. They catch and print parse failures, leaving the earlier shadow
 * state unchanged.
 */
package com.jallavel.snplugin.shadow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lihang.ShadowLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;
import io.dcloud.feature.uniapp.utils.UniResourceUtils;
import io.dcloud.feature.uniapp.utils.UniUtils;
import io.dcloud.feature.uniapp.utils.UniViewUtils;

public class ShadowVContainer extends UniVContainer<ShadowLayout> {

    /**
     * Last border width passed to setBorderWidth, truncated to an int.
     */
    int borderWidth=0;

    public ShadowVContainer(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData absComponentData) {
        super(uniSDKInstance, parent, absComponentData);
    }

    public ShadowVContainer(UniSDKInstance uniSDKInstance, AbsVContainer parent, String ref, boolean lazy, AbsComponentData absComponentData) {
        super(uniSDKInstance, parent, ref, lazy, absComponentData);
    }

    public ShadowVContainer(UniSDKInstance uniSDKInstance, AbsVContainer parent, boolean lazy, AbsComponentData absComponentData) {
        super(uniSDKInstance, parent, lazy, absComponentData);
    }

    @Override
    protected ShadowLayout initComponentHostView(Context context) {
        // This also sets inner, so getRealView returns null until the host view has been created
        // here.
        ShadowLayout shadowLayout=(ShadowLayout) View.inflate(context,R.layout.shadow_temp,null);
        inner=(ViewGroup) shadowLayout.findViewById(R.id.inner);
        return shadowLayout;
    }
    private ViewGroup inner;

    /**
     * Returning the inner group rather than the ShadowLayout makes child components go inside the
     * shadowed area.
     */
    @Override
    public ViewGroup getRealView() {
        return inner;
    }



    @Override
    public void setBackgroundColor(String color) {
        getHostView().setLayoutBackground(UniResourceUtils.getColor(color));
    }

    @Override
    public void setBorderWidth(String key, float value) {
        // The cast drops the fraction, so 1.8 becomes 1; the key naming the side is ignored, and
        // every side gets the same stroke.
        borderWidth=(int)value;
        getHostView().setStrokeWidth(borderWidth);
    }
    @Override
    public void setBorderColor(String key, String value) {
        getHostView().setStrokeColor(UniResourceUtils.getColor(value));
    }

    @UniComponentProp(name = "color")
    public void setShadowColor(String value) {
        // If the color string cannot be used, the opaque gray 0xFF888888 is passed as the default.
        getHostView().setShadowColor(UniResourceUtils.getColor(value, 0xFF888888));
    }

    @UniComponentProp(name = "limit")
    public void setLimit(int value) {
        getHostView().setShadowLimit(value);
    }

    @UniComponentProp(name = "offsetX")
    public void setOffsetX(float value) {
        getHostView().setShadowOffsetX(value);
    }

    @UniComponentProp(name = "offsetY")
    public void setOffsetY(float value) {
        getHostView().setShadowOffsetY(value);
    }
    @UniComponentProp(name = "cornerRadius")
    public void setCornerRadius(Object radius) {
        // Only String values are handled; any other type, such as a number, is ignored.
        if(radius instanceof String){
            try{
                // A string such as {"leftTop":10,"rightBottom":20} sets each corner separately,
                // and a missing key counts as 0 through getIntValue. Each value is converted to
                // pixels against the viewport width.
                if(radius.toString().startsWith("{")){
                    JSONObject corners= JSON.parseObject(radius.toString());
                    int leftTop = UniViewUtils.getRealPxByWidth2(corners.getIntValue("leftTop"),getViewPortWidth());
                    int rightTop= UniViewUtils.getRealPxByWidth2(corners.getIntValue("rightTop"),getViewPortWidth());
                    int leftBottom=UniViewUtils.getRealPxByWidth2(corners.getIntValue("leftBottom"),getViewPortWidth());
                    int rightBottom=UniViewUtils.getRealPxByWidth2(corners.getIntValue("rightBottom"),getViewPortWidth());
                    getHostView().setSpecialCorner(leftTop, rightTop, leftBottom, rightBottom);
                }else{
                    // A plain string like "12" is parsed to an int and converted to pixels for all
                    // four corners.
                    getHostView().setCornerRadius(UniViewUtils.getRealPxByWidth2(UniUtils.parseInt(radius),getViewPortWidth()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * {top:true,right:true,bottom:true,left:true}
     */
    boolean hiddenTop=false,hiddenRight=false,hiddenBottom=false,hiddenLeft=false;
    @UniComponentProp(name = "hidden")
    public void setShadowHidden(Object hidden) {
        // Only String values are handled; any other type is ignored.
        if(hidden instanceof String){
            try{
                if(hidden.toString().startsWith("{")){
                    setShadowHiddenConfig(JSON.parseObject(hidden.toString()));
                }else{
                    // Boolean.parseBoolean yields true only for "true" in any case, so a value
                    // like "1" shows the shadow.
                    getHostView().setShadowHidden(Boolean.parseBoolean(hidden.toString()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the sides whose keys are present change; for example, {"top":true} hides the top shadow
     * and leaves the other three sides and their fields as they were.
     */
    private void setShadowHiddenConfig(JSONObject hidden){
        if(hidden.containsKey("top")){
            hiddenTop=hidden.getBooleanValue("top");
            getHostView().setShadowHiddenTop(hiddenTop);
        }
        if(hidden.containsKey("right")){
            hiddenRight=hidden.getBooleanValue("right");
            getHostView().setShadowHiddenRight(hiddenRight);
        }
        if(hidden.containsKey("bottom")){
            hiddenBottom=hidden.getBooleanValue("bottom");
            getHostView().setShadowHiddenBottom(hiddenBottom);
        }
        if(hidden.containsKey("left")){
            hiddenLeft=hidden.getBooleanValue("left");
            getHostView().setShadowHiddenLeft(hiddenLeft);
        }
    }

}
