/*
 * Base RecyclerView adapter that owns the item list and forwards view holder creation and binding
 * to two abstract methods that subclasses implement. getItemCount and getItem both read m_List,
 * which this class changes only in appendToList. The stored click listener is never called by this
 * class; subclasses can call it from their bind code.
 */
package com.ixvera.miaowtalknew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需创建和绑定 ViewHolder.
 *
 * @param <T> 列表项数据类型
 */
public abstract class AFinalRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context m_Activity;
    protected LayoutInflater m_Inflater;
    protected OnItemClickListener<T> mOnItemClickListener;
    /**
     * Starts as an empty list, so a new adapter reports zero items.
     */
    protected List<T> m_List = new ArrayList<>();

    public AFinalRecyclerViewAdapter(Context context) {
        m_Activity = context;
        // The inflater is built from the same context, for subclasses to inflate item layouts.
        m_Inflater = LayoutInflater.from(context);
    }

    protected abstract BaseRecyclerViewHolder onCreateCustomerViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindCustomerViewHolder(BaseRecyclerViewHolder holder, int position);

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type handling is left entirely to the subclass.
        return onCreateCustomerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        onBindCustomerViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return m_List.size();
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1, as
        // List.get does.
        return m_List.get(position);
    }

    /**
     * 追加数据并刷新列表
     */
    public void appendToList(List<T> list) {
        if (list != null) {
            // New items go after the existing ones. Nothing is replaced or deduplicated.
            m_List.addAll(list);
            // The whole list is redrawn, not only the appended range. An empty list still triggers
            // a refresh, while null does nothing.
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 列表项点击回调
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);

        void onItemLongClick(View view, int position, T item);
    }
}
