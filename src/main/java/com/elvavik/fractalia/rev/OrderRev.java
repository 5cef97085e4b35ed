/*
 * Result subclass carrying a single OrderNo object as its data payload, null until set.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.OrderNo;

public class OrderRev extends Result{
    private OrderNo data;

    public OrderNo getData() {
        return data;
    }

    public void setData(OrderNo data) {
        this.data = data;
    }
}
