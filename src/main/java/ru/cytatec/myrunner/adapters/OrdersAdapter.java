/*
 * Binds order summaries to rows showing id, price, pickup and delivery points with their times,
 * and a status icon chosen from the order's type. Rows reuse their views through a Holder kept in
 * the row's tag. When a listener is supplied, it is attached to each row's llId area.
 */
package ru.cytatec.myrunner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import classes.OrderListItem;

import java.util.List;

import ru.cytatec.myrunner.R;

public class OrdersAdapter extends BaseAdapter {

    List<OrderListItem> list;
    LayoutInflater layoutInflater;
    View.OnClickListener onClickListener;

    public OrdersAdapter(LayoutInflater layoutInflater, List<OrderListItem> list, View.OnClickListener onClickListener) {
        this.list = list;
        this.layoutInflater = layoutInflater;
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces the list reference; getCount and getItem read from it directly.
     */
    public void setList(List<OrderListItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OrderListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();

            convertView = layoutInflater.inflate(R.layout.item_order, null);
            holder.llId = convertView.findViewById(R.id.llId);
            holder.imgOrderStatus = (ImageView) convertView.findViewById(R.id.imgOrderStatus);
            holder.txvId = (TextView) convertView.findViewById(R.id.txvId);
            holder.txvPrice = (TextView) convertView.findViewById(R.id.txvPrice);
            // txvPointA and txvPointADesc are bound to the views with ids txvDeliveryCount and
            // txvRating.
            holder.txvPointA = (TextView) convertView.findViewById(R.id.txvDeliveryCount);
            holder.txvPointADesc = (TextView) convertView.findViewById(R.id.txvRating);
            holder.txvPointB = (TextView) convertView.findViewById(R.id.txvPointB);
            holder.txvPointBDesc = (TextView) convertView.findViewById(R.id.txvPointBDesc);
            holder.txvTimeA = (TextView) convertView.findViewById(R.id.txvTimeA);
            holder.txvTimeB = (TextView) convertView.findViewById(R.id.txvTimeB);
            // llId is the row's take-order control; lists without a listener keep it inert.
            if (onClickListener != null) {
                holder.llId.setOnClickListener(onClickListener);
            }

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        OrderListItem item = getItem(position);

        // The order id is tagged on llId so the click handler can find the order.
        holder.llId.setTag(item.id);
        // The plain title is set first on every bind, so a recycled row does not keep address
        // details added for a previous order.
        holder.txvPointBDesc.setText(item.addressTitle);
        // Type matching ignores case, so "Pending" and "PENDING" both get the pending icon; any
        // type other than pending or new gets the green check.
        if(item.type.equalsIgnoreCase("pending")){
            holder.imgOrderStatus.setImageResource(R.drawable.pending);
        }else if(item.type.equalsIgnoreCase("new")){
            holder.imgOrderStatus.setImageResource(R.drawable.check_gray);
        }else {
            holder.imgOrderStatus.setImageResource(R.drawable.check_green);
            // Within the green-check branch, address details are appended unless the type is
            // completed or canceled, so a completed order shows only its title.
            if(!item.type.equalsIgnoreCase("completed")&&!item.type.equalsIgnoreCase("canceled"))
                holder.txvPointBDesc.setText(item.addressTitle+" "+item.getAddressDetails(layoutInflater.getContext()));

        }


        holder.txvId.setText("" + item.id);
        // The cast drops the fraction instead of rounding: a sum of 349.99 shows as "349 руб.".
        holder.txvPrice.setText((int) item.deliverySum + " руб.");


        // Point A shows the pickup title and address, and point B the delivery address; both times
        // are formatted by the item's own helpers.
        holder.txvPointA.setText(item.fromTitle);
        holder.txvPointADesc.setText(item.addressFrom);
        holder.txvPointB.setText(item.address);
        holder.txvTimeA.setText(item.getCallTimeStr());
        holder.txvTimeB.setText(item.getDeliveryTimeStr());

        return convertView;
    }

    class Holder {
        View llId;

        ImageView imgOrderStatus;
        TextView txvId;
        TextView txvPrice;
        TextView txvPointA;
        TextView txvPointADesc;
        TextView txvPointB;
        TextView txvPointBDesc;
        TextView txvTimeA;
        TextView txvTimeB;
    }
}
