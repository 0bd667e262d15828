/*
 * Gives every adapter in this package a shared holder type to create and bind.
 */
package com.ixvera.miaowtalknew.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
