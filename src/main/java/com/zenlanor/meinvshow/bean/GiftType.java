/*
 * Gift category parsed from JSON and ordered by its sort value, highest first.
 */
package com.zenlanor.meinvshow.bean;

import org.json.JSONObject;

public class GiftType implements Comparable{
    
    public String typeId;
    
    public String typeName;
    
    public String isShow;
    
    public Integer sort;
    
    /**
     * Missing keys give empty strings and a sort of 0, so objects built here never hold a null
     * sort for compareTo to unbox.
     */
    public static GiftType createFromJsonObject(JSONObject jsonObject) {
        if(jsonObject == null) {
            return null;
        }
        
        GiftType giftType = new GiftType();
        giftType.typeId = jsonObject.optString("typeId");
        giftType.typeName = jsonObject.optString("typeName");
        giftType.isShow = jsonObject.optString("isShow");
        giftType.sort = jsonObject.optInt("sort");
        
        return giftType;
    }

    @Override
    public int compareTo(Object another) {
        // Compares the other object's sort to this one, which reverses natural order: sort 5 comes
        // before sort 2 when a list is sorted.
        return ((GiftType)another).sort.compareTo(sort);
    }
}
