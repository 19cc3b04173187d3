/*
 * Video record that also serves as an entry in a multi-type list: the public fields carry the
 * video data, while itemType, set by the caller through setItemType, tells the list adapter which
 * row layout to use.
 */
package com.lorvedex.xiaoyu.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoBean extends BaseBean implements MultiItemEntity {


    /**
     * Values a caller can pass to setItemType; ITEM_TYPE_LEFT is 0 and ITEM_TYPE_RIGHT is 1.
     */
    public static final int ITEM_TYPE_LEFT = 0;
    public static final int ITEM_TYPE_RIGHT = 1;


    public String Status;
    public String CoverURL;
    public String Tags;
    public int likeNum;
    public String Title;
    public String PlayUrl;
    public int commentNum;
    public String Description;
    public String avatar;
    public int isFollower;
    public int isCollection;
    public int isLike;
    public String Message;
    /**
     * Creation time in seconds, which getCreateTime scales to milliseconds.
     */
    public int CreateTime;
    public int ModifyTime;
    public String VideoId;
    public int CateId;
    public int PlayNum;
    public int UserId;
    public String CateName;


    private int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * The seconds are widened to long before multiplying by 1000 so large values cannot overflow
     * int; for example 60 becomes 60000 ms, formatted in the device's default time zone.
     */
    public String getCreateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                format(new Date(Long.valueOf(CreateTime) * 1000));
    }
}
