/*
 * Generic BaseAdapter over a list that subclasses render through bindView. Callers register
 * listeners per child view id. On each getView the adapter finds those children in the bound row
 * and attaches fresh click and long-click listeners. Each listener receives the row view, the
 * child, the position and the list item. Reattaching on every bind keeps a recycled row from
 * reporting the item it showed before. setList, add, addAll and remove call notifyDataSetChanged
 * so the list view redraws.
 */
package com.talnovex.driver.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基类adapter
 */
@SuppressLint("UseSparseArrays")
public abstract class BaseListAdapter<E> extends BaseAdapter {
    private static final String TAG = "WClean - BaseListAdapter";

    /**
     * Keyed by child view id; registering the same id again replaces the earlier listener.
     */
    public Map<Integer, onInternalClickListener> canClickItem;
    public Map<Integer, onInternalLongClickListener> canLongClickItem;
    protected List<E> mList;
    protected LayoutInflater mInflater;

    public BaseListAdapter(Context context) {
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }
    public List<E> getList() {
        return mList;
    }

    protected boolean mIsSelectStatus = false;

    public void setSelectStatus(boolean isStatus){
        mIsSelectStatus = isStatus;
    }
    /**
     * Keeps the caller's list object itself, so later changes made through the adapter also change
     * it; a null list is tolerated by getCount, which then reports 0.
     */
    public void setList(List<E> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void add(E obj) {
        mList.add(obj);
        notifyDataSetChanged();
    }

    public void addAll(List<E> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Later items move down one index; a position out of range throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public int getCount() {
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemV = bindView(position, convertView, parent);
        // Rows past the end of the list get no listeners, since there is no item to hand to them.
        if (mList.size() <= position)
            return itemV;
        addInternalClickListener(itemV, position, mList.get(position));
        addInternalLongClickListener(itemV, position, mList.get(position));
        return itemV;
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);


    private void addInternalClickListener(final View itemV, final Integer position, final Object valuesMap) {

        if (canClickItem != null) {
            Set<Integer> keys = canClickItem.keySet();
            for (Integer key : keys) {
                // findViewById also matches the row view itself when it carries this id; ids not
                // found in the row give null and are skipped.
                View view = itemV.findViewById(key);
                final onInternalClickListener inviewListener = canClickItem.get(key);
                if (view != null && inviewListener != null) {
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // position and valuesMap hold the values captured at this bind, so a
                            // recycled row reports its current item.
                            inviewListener.onClickListener(itemV, v, position, valuesMap);
                        }
                    });
                }

            }
        }
    }

    private void addInternalLongClickListener(final View itemV, final Integer position, final Object valuesMap) {

        if (canLongClickItem != null) {
            Set<Integer> keys = canLongClickItem.keySet();
            for (Integer key : keys) {
                View view = itemV.findViewById(key);
                final onInternalLongClickListener inviewListener = canLongClickItem.get(key);
                if (view != null && inviewListener != null) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            inviewListener.onLongClickListener(itemV, v, position, valuesMap);
                            // Returning true consumes the long press, so no click follows on
                            // release.
                            return true;
                        }
                    });
                }

            }
        }
    }

    /**
     * 添加一个可以点击的控件
     *
     * @param viewId
     * @param listener
     */
    public void setOnInViewClickListener(Integer viewId, onInternalClickListener listener) {
        // The map is created on first registration; until then getView does no listener setup.
        if (canClickItem == null)
            canClickItem = new HashMap<Integer, onInternalClickListener>();
        canClickItem.put(viewId, listener);
    }

    /**
     * 添加一个可以长点击的控件
     *
     * @param viewId
     * @param listener
     */
    public void setOnInViewLongClickListener(Integer viewId, onInternalLongClickListener listener) {
        if (canLongClickItem == null)
            canLongClickItem = new HashMap<Integer, onInternalLongClickListener>();
        canLongClickItem.put(viewId, listener);

    }

    /**
     * 内部点击监听事件
     */
    public interface onInternalClickListener {
        /**
         * 内部item点击监听
         *
         * @param v        Item View
         * @param childV  Item View 中的子控见
         * @param position 位置
         * @param values
         */
        public void onClickListener(View v, View childV, Integer position, Object values);
    }

    /**
     * 内部长整点击监听事件
     */
    public interface onInternalLongClickListener {
        /**
         * 内部item点击监听
         *
         * @param v        Item View
         * @param childV  Item View 中的子控见
         * @param position 位置
         * @param values
         */
        public void onLongClickListener(View v, View childV, Integer position, Object values);
    }
}
