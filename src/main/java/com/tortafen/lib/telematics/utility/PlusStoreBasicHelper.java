/*
 * Static checks over plus-store items that pick out platfirm-type items needing the user's
 * attention. These are a bought item near its limit time, an unbought item whose use records allow
 * buying, or an item for which checkPlatfirmMonthAndNoPurchased holds. Item classification comes
 * from PlusStoreBasicItem.Helper, and each step is traced through DebugHelper.log.
 */
package com.tortafen.lib.telematics.utility;

import com.tortafen.lib.telematics.model.market.PlusStoreBasicItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 商城相關的輔助工具
 * */
public class PlusStoreBasicHelper {

    static String TAG = "PlusStoreBasicHelper";

    /**
     * 604,800,000 fits in an int, so the int product does not overflow before it is widened to
     * long.
     */
    public static long DAY_7 = 7 * 24 * 60 * 60 * 1000;//604,800,000毫秒 = 7天

    /**
     * 取得快到期的福利
     */
    public static PlusStoreBasicItem getPlatfirmMaturity(ArrayList<PlusStoreBasicItem> plusStoreBasicItemList) {
        // The list must be non-null. Items are checked in list order and the first match is
        // returned; items that are not platfirm type are skipped.
        Iterator<PlusStoreBasicItem> iterator = plusStoreBasicItemList.iterator();
        while (iterator.hasNext()) {
            PlusStoreBasicItem item = iterator.next();
            if(PlusStoreBasicItem.Helper.isPlatfirmType(item) == false)
                continue;

            DebugHelper.log(TAG, "isPlatfirmType");

            //檢查是否有購買
            boolean getBuyableHasBuy = PlusStoreBasicItem.Helper.getBuyableHasBuy(item);
            if(getBuyableHasBuy) {
                DebugHelper.log(TAG, "getBuyableHasBuy");

                //如果有購買,檢查是否離到期餘七日
                long before7DayTime = item.getLimitTimeEpoch();

                DebugHelper.log(TAG, "getLimitTimeEpoch" + item.getLimitTimeEpoch());
                DebugHelper.log(TAG, "currentTimeMillis" + System.currentTimeMillis());

                // The limit is compared against milliseconds. If 3 days remain, or the limit has
                // already passed and the value is negative, the item is returned; exactly 7 days
                // remaining passes over it.
                long diffTime =  before7DayTime - System.currentTimeMillis();
                if(diffTime >= DAY_7){
                    DebugHelper.log(TAG, "超過7天到期");
                    continue; //不用購買但是超過7天到期
                }else {
                    DebugHelper.log(TAG, "剩7天到期");
                    return item; //不用購買但是剩下七天內到期的
                }
            }else {
                //如果沒有購買,檢查是否已超過使用期,並可購買
                boolean getCanBuyUseRecord = PlusStoreBasicItem.Helper.getCanBuyUseRecords(item);
                if(getCanBuyUseRecord) {
                    DebugHelper.log(TAG, "檢查是否已超過使用期,並可購買");
                    return item;
                }
            }
        }//while
        return null;
    }

    /**
     * 檢查是否有已購買或是超過使用期可購買的服務
     */
    public static boolean checkPurchaseOrUseRecordsPlatfirm(ArrayList<PlusStoreBasicItem> itemList) {
        // Returns true for a null or empty list, and true at the first platfirm item that is
        // bought or buyable by its use records. It returns false when the list has items but none
        // qualify, including a list with no platfirm items.
        boolean enabled = true;

        if(itemList != null && itemList.size() > 0){
            for(PlusStoreBasicItem item:itemList){
                if(PlusStoreBasicItem.Helper.isPlatfirmType(item) == false)
                    continue;
                DebugHelper.log(TAG, "getPlusName:" + item.getPlusName());

                //檢查是否有購買
                boolean getBuyableHasBuy = PlusStoreBasicItem.Helper.getBuyableHasBuy(item);
                if(getBuyableHasBuy == true) {
                    DebugHelper.log(TAG, "true");
                    return true;
                }else {
                    //如果沒有購買,檢查是否已超過使用期,並可購買
                    boolean getCanBuyUseRecord = PlusStoreBasicItem.Helper.getCanBuyUseRecords(item);
                    if(getCanBuyUseRecord == true) {
                        DebugHelper.log(TAG, "true");
                        return true;
                    }
                }
                DebugHelper.log(TAG, "false");
            }
            return false;
        }

        return enabled;
    }

    /**
     * 檢查超過一個月且未購買的服務
     * */
    public static PlusStoreBasicItem getPlatfirmMonthAndNoPurchased(ArrayList<PlusStoreBasicItem> plusStoreBasicItemList) {
        // Returns the first item for which checkPlatfirmMonthAndNoPurchased holds, with no type
        // filter applied here, or null if none does.
        if(plusStoreBasicItemList == null || plusStoreBasicItemList.size() <= 0)
            return null;
        for (PlusStoreBasicItem item : plusStoreBasicItemList) {
            if (item.checkPlatfirmMonthAndNoPurchased()) {
                return item;
            }
        }
        return null;
    }


}
