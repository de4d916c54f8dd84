/*
 * Tracks how many of a fixed number of items are selected and reports state changes to an optional
 * OnSelectedAllListener: the first selection, reaching all, leaving all, and dropping to none.
 * selected and noSelected move a counter one step and record goods ids and positions in two sets.
 * selectedAll and cancleSelectedAll jump straight to full or empty. reset sets new count and total
 * values and empties both sets.
 */
package com.mileza.module;

import java.util.HashSet;
import java.util.Set;

public class SelectListener {

    /**
     * Counts calls, not distinct items: selecting the same position twice adds two here while
     * positionSet still holds one entry.
     */
    private int count = 0;
    private int total = 0;

    private Set<String> goodsidSet = new HashSet<>();
    private Set<Integer> positionSet = new HashSet<>();


    public SelectListener(int total) {
        this.total = total;
    }

    public void selected(String goodsid, int position) {
        // Calls past the total are ignored, so with total 3 a fourth selected call changes nothing
        // and fires no callback.
        if (count < total) {

            count++;

            addSelectedId(goodsid);
            positionSet.add(position);

            // With total 1 both checks pass on the same call, so hasSelected fires and then
            // onSelectedAll.
            if (count == 1 && mOnSelectedAllListener != null) {
                mOnSelectedAllListener.hasSelected();
            }

            if (count == total && mOnSelectedAllListener != null) {
                mOnSelectedAllListener.onSelectedAll();
            }
        }
    }


    public void noSelected(String shelf, int position) {

        if (count > 0) {
            // Fires before the decrement, so it reports leaving the all-selected state: with total
            // 3 and count 3, this fires and then count drops to 2.
            if (count == total && mOnSelectedAllListener != null) {
                mOnSelectedAllListener.onNoSelectedAll();
            }

            count--;
            goodsidSet.remove(shelf);
            positionSet.remove(position);

            if (count == 0 && mOnSelectedAllListener != null) {
                mOnSelectedAllListener.noHasSelected();
            }

        }
    }


    public void cancleSelectedAll() {
        count = 0;

        goodsidSet.clear();
        positionSet.clear();

        if (mOnSelectedAllListener != null) {
            mOnSelectedAllListener.noHasSelected();
        }
    }

    public void selectedAll() {
        count = total;

        for (int i = 0; i < total; i++) {
            positionSet.add(i);
        }
        if (mOnSelectedAllListener != null) {
            mOnSelectedAllListener.onSelectedAll();
        }
    }

    public void addSelectedId(String goodsid) {
        goodsidSet.add(goodsid);
    }

    public void reset(int count, int total) {
        this.count = count;
        this.total = total;
        resetCollection();
    }

    public void resetCollection() {
        if (!goodsidSet.isEmpty()) {
            goodsidSet.clear();
        }
        if (!positionSet.isEmpty()) {
            positionSet.clear();
        }
    }

    public Set<String> getGoodsidSet() {
        return goodsidSet;
    }

    public Set<Integer> getPositionSet() {
        return positionSet;
    }


    // 监听器
    public interface OnSelectedAllListener {
        void onSelectedAll();               // 全选

        void onNoSelectedAll();             // 取消单个选中

        void hasSelected();                 // 有有被选中的子条目

        void noHasSelected();               // 无被选中的子条目
    }


    private OnSelectedAllListener mOnSelectedAllListener;

    public void setOnSelectedAllListener(OnSelectedAllListener l) {
        this.mOnSelectedAllListener = l;
    }
}
