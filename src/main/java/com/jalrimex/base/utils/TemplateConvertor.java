/*
 * Base for converters that turn one JSON layout node into an Android view, filling it from a
 * shared data object and sizing it relative to a parent view. Subclasses implement jsonToView, and
 * the shared SetScale step reads the node's width, height, weight, margin, direction and alignment
 * keys and installs LinearLayout.LayoutParams on the view. Relative sizes come from the parent's
 * measured size, so SetScale gives meaningful results only after the parent has been measured.
 * getMargins parses the same margin shorthand into a plain array for callers that apply margins
 * themselves.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrimex.base.CommonUtils;

public abstract class TemplateConvertor {
    /**
     * Values of the "direction" key; SetScale makes a LinearLayout vertical only for "v" and
     * horizontal for any other value.
     */
    public static final String ORIENTATION_VERTICAL="v";
    public static final String ORIENTATION_HORIZONTAL="h";

    Context context;
    /**
     * Source of the texts that subclasses look up by a node's "name" key.
     */
    JsonObject data;
    /**
     * Its measured size is the base for percentage and fraction sizes; SetScale casts it to
     * LinearLayout when a weight is set, so it must be one then.
     */
    View parentView;
    Gson gson;
    public TemplateConvertor(Context context, View parentView, JsonObject data){
        this.context=context;
        this.data=data;
        this.parentView=parentView;
        gson=new Gson();

    }
    public abstract View jsonToView(JsonObject jsonObject);
    /**
     * True when every character is an ASCII digit 0-9, checked from the last character backwards;
     * signs, spaces and decimal points fail, and an empty string returns true because the loop
     * never runs.
     */
    public boolean isNumeric(String str){
        for (int i = str.length(); --i>=0;){
            int chr=str.charAt(i);
            if(chr<48 || chr>57)
                return false;
        }
        return true;
    }
    /**
     * Android's LayoutParams read -1 as MATCH_PARENT and -2 as WRAP_CONTENT, so these defaults
     * make a side match its parent or wrap its content.
     */
    public final static int TAG_HEIGHT=-1;
    public final static int TAG_WIDTH=-2;
    protected void SetScale(View view,JsonObject jsonView){
        SetScale(view,jsonView,TAG_HEIGHT,TAG_WIDTH);
    }
    //替换可以填TAG_HEIGHT和TAG_WIDTH两个值，即把宽度和高度设置可以是自适应的
    protected void SetScale(View view,JsonObject jsonView,int default_w,int default_h){
        // Parent size in dp; it is zero if the parent has not been measured yet, which makes every
        // relative width zero.
        int pwidth=CommonUtils.pxTodp(parentView.getMeasuredWidth(),context);
        int pheight=CommonUtils.pxTodp(parentView.getMeasuredHeight(),context);
        int w=default_w,h=default_h;
        // Percent and fraction widths are computed in dp from the parent's measured width and then
        // converted to pixels: with a 360dp parent, "50%" gives 180dp and "1/3" gives 120dp. A
        // plain number is taken as dp, and any other text falls back to TAG_WIDTH.
        if(jsonView.has("width")){
            String xwidthStr=jsonView.get("width").getAsString();
                // indexOf > 0 requires the marker to follow at least one character, so a leading
                // "%" or "/" is not treated as relative.
                if(xwidthStr.indexOf("%")>0){
                    w=pwidth*Integer.parseInt(xwidthStr.replace("%",""))/100;
                    w= CommonUtils.convertDpToPixel(w,context);
                }else if(xwidthStr.indexOf("/")>0){
                    String[] sub =xwidthStr.split("/");
                    w=pwidth*Integer.parseInt(sub[0])/Integer.parseInt(sub[1]);
                    w= CommonUtils.convertDpToPixel(w,context);

                }else if(isNumeric(xwidthStr)){
                    w=Integer.parseInt(xwidthStr);
                    w=CommonUtils.convertDpToPixel(w,context);
                }else{
                    w=TAG_WIDTH;
                }
        }
        if(jsonView.has("height")){
            String xheightStr=jsonView.get("height").getAsString();
            // A plain number is dp; otherwise the height must be an "a/b" ratio of the width, e.g.
            // a 300px width with "1/2" gives 150px, already in pixels so no conversion follows.
            if(isNumeric(xheightStr)){
                h=Integer.parseInt(xheightStr);
                h=CommonUtils.convertDpToPixel(h,context);
            }else if(w>0){
                String[] sub =xheightStr.split("/");
                h=w*Integer.parseInt(sub[0])/Integer.parseInt(sub[1]);
            } else {
                // Without a positive pixel width (wrap, match or zero), the ratio is applied to
                // the parent's measured width in pixels instead.
                String[] sub =xheightStr.split("/");
                int xsw=parentView.getMeasuredWidth();
                int xsh=view.getWidth();
                h=xsw*Integer.parseInt(sub[0])/ Integer.parseInt(sub[1]);
                Log.d("xwx_slider",parentView.getMeasuredWidth()+"|"+view.getWidth()+"|"+h+"|"+xheightStr+"|"+xsh*Integer.parseInt(sub[0])/ Integer.parseInt(sub[1]));
            }
        }
        int weight = 0;
        if(jsonView.has("weight")){
            weight=jsonView.get("weight").getAsInt();
        }

        // A positive weight zeroes the size along the parent's orientation so LinearLayout shares
        // leftover space by weight; parentView must then be a LinearLayout or the cast throws
        // ClassCastException.
        if(weight>0){
            if(((LinearLayout)parentView).getOrientation() == LinearLayout.VERTICAL){
                h=0;
            }else{
                w=0;
            }
        }
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h, weight);
        // CSS-style shorthand in dp: one value for all sides, two as vertical then horizontal,
        // four as top right bottom left. setMargins takes left, top, right, bottom, hence the
        // reordering: "4 8" gives left 8, top 4, right 8, bottom 4. Any other count leaves margins
        // unset.
        if(jsonView.has("margin")){
            String xmakeStr=jsonView.get("margin").getAsString();

            String [] xmake=xmakeStr.split(" ");
            if(xmake.length==1)
            {
                int xm=CommonUtils.convertDpToPixel(Integer.parseInt(xmake[0]),context);
                llp.setMargins(xm,xm,xm,xm);
            }else if(xmake.length==2){
                int xm1=CommonUtils.convertDpToPixel(Integer.parseInt(xmake[0]),context);
                int xm2=CommonUtils.convertDpToPixel(Integer.parseInt(xmake[1]),context);
                llp.setMargins(xm2,xm1,xm2,xm1);
            }
            else if(xmake.length==4){
                int xm1=CommonUtils.convertDpToPixel(Integer.parseInt(xmake[0]),context);
                int xm2=CommonUtils.convertDpToPixel(Integer.parseInt(xmake[1]),context);
                int xm3=CommonUtils.convertDpToPixel(Integer.parseInt(xmake[2]),context);
                int xm4=CommonUtils.convertDpToPixel(Integer.parseInt(xmake[3]),context);
                llp.setMargins(xm4,xm1,xm2,xm3);

            }

        }
        // Direction, right and bottom handling applies only when the view is itself a
        // LinearLayout.
        String direction="";
        if(view instanceof LinearLayout){
            if(jsonView.has("direction")){
                direction=jsonView.get("direction").getAsString();
                if(direction.equals(ORIENTATION_VERTICAL)){
                    ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
                }else{
                    ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
                }
            }

            // These force weight 1 without zeroing a size as the weight branch does, and align
            // both the view in its parent and its own children; when "bottom" is also present,
            // BOTTOM replaces RIGHT.
            if(jsonView.has("right")||direction.equals("rtl")){
                llp.weight=1;
                llp.gravity=Gravity.RIGHT;
                ((LinearLayout) view).setGravity(Gravity.RIGHT);
            }
            if(jsonView.has("bottom"))
            {
                llp.weight=1;
                llp.gravity=Gravity.BOTTOM;
                ((LinearLayout) view).setGravity(Gravity.BOTTOM);
            }
        }


        view.setLayoutParams(llp);
    }

    /**
     * Parses the same shorthand as the margin key in SetScale and returns pixels ordered left,
     * top, right, bottom, ready for setMargins; counts other than 1, 2 or 4 yield all zeros, and a
     * non-integer part throws NumberFormatException.
     */
    protected int[] getMargins(String xmarginStr){
        int [] xmake = new int[4];
        String [] xmargin=xmarginStr.split(" ");
        int marginTop=0;
        int marginLeft=0;
        int marginRight=0;
        int marginBottom=0;
        if(xmargin.length==1)
        {
            marginTop=Integer.parseInt(xmargin[0]);
            marginLeft=marginTop;
            marginRight=marginLeft;
            marginBottom=marginRight;
        }else if(xmargin.length==2){
            marginTop=Integer.parseInt(xmargin[0]);
            marginRight=Integer.parseInt(xmargin[1]);
            marginBottom=Integer.parseInt(xmargin[0]);
            marginLeft=Integer.parseInt(xmargin[1]);
        }
        else if(xmargin.length==4){
            marginTop=Integer.parseInt(xmargin[0]);
            marginRight=Integer.parseInt(xmargin[1]);
            marginBottom=Integer.parseInt(xmargin[2]);
            marginLeft=Integer.parseInt(xmargin[3]);

        }
        marginLeft=CommonUtils.convertDpToPixel(marginLeft,context);
        marginRight=CommonUtils.convertDpToPixel(marginRight,context);
        marginTop=CommonUtils.convertDpToPixel(marginTop,context);
        marginBottom=CommonUtils.convertDpToPixel(marginBottom,context);
        xmake[0]=marginLeft;
        xmake[1]=marginTop;
        xmake[2]=marginRight;
        xmake[3]=marginBottom;
        return xmake;
    }
}
