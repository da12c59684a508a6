/*
 * Binds a list of messages to rows showing a type icon, date, text and a delete icon, with unread
 * messages in bold. The delete icons share one click listener supplied by the caller. Each row
 * tags its delete icon with the message id so that listener can tell which message was tapped.
 */
package ru.cytatec.myrunner.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import classes.Message;

import java.util.List;

import ru.cytatec.myrunner.R;

public class MessagesAdapter extends BaseAdapter {

    List<Message> list;
    LayoutInflater layoutInflater;
    View.OnClickListener onClickListener;

    /**
     * Replaces the backing list reference; every later count and lookup reads from the list held
     * at that moment.
     */
    public void setList(List<Message> list) {
        this.list = list;
    }

    public MessagesAdapter(LayoutInflater layoutInflater, List<Message> list, View.OnClickListener onClickListener) {
        this.list = list;
        this.layoutInflater = layoutInflater;
        this.onClickListener = onClickListener;
    }

    /**
     * Removes the first message whose id matches and does nothing if none does. The break is
     * required, because continuing the for-each loop after list.remove would throw
     * ConcurrentModificationException.
     */
    public void remove(long id) {
        for (Message msg : list) {
            if (msg.id == id) {
                list.remove(msg);
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Message getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are inflated and looked up only for a new row. A recycled row reuses the Holder
        // stored in its tag, so the delete listener is attached once per row view.
        if (convertView == null) {
            holder = new Holder();

            convertView = layoutInflater.inflate(R.layout.item_message, null);
            holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            holder.txvDate = (TextView) convertView.findViewById(R.id.txvDate);
            holder.txvText = (TextView) convertView.findViewById(R.id.txvText);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);

            holder.imgDelete.setOnClickListener(onClickListener);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Message item = getItem(position);

        // Both typefaces are set on every bind because a recycled row may still carry bold text
        // from an unread message.
        holder.txvDate.setTypeface(null, item.isRead ? Typeface.NORMAL : Typeface.BOLD);
        holder.txvText.setTypeface(null, item.isRead ? Typeface.NORMAL : Typeface.BOLD);

        holder.txvDate.setText("" + item.getDateStr());
        holder.txvText.setText("" + item.text);
        // Retagged on every bind; otherwise a recycled row's delete icon would still carry the
        // previous message's id.
        holder.imgDelete.setTag(item.id);

        int imgRes = 0;
        // OTHER and REPLY get their own icons, and every other type falls through to the last one.
        if (item.type == Message.Type.OTHER) {
            imgRes = R.drawable.info_;
        } else if (item.type == Message.Type.REPLY) {
            imgRes = R.drawable.massenger_icon_;
        } else {
            imgRes = R.drawable.box_msg;
        }
        holder.imgType.setImageResource(imgRes);

        return convertView;
    }

    class Holder {
        ImageView imgType;
        TextView txvDate;
        TextView txvText;
        ImageView imgDelete;
    }
}
