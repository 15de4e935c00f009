/*
 * Binds each promotion in the shared list to a row. The title and image come from the promotion
 * content, the date is reformatted from the server's text, and the new mark follows the read
 * state. Rows are recycled through convertView, so every view is set again on each bind.
 */
package com.dalrolia.itc.its.view.task.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolia.itc.its.R;
import com.dalrolia.itc.its.model.objects.NotificationDetail;
import com.dalrolia.itc.its.model.objects.PromotionNotificationContent;
import com.dalrolia.itc.its.utils.ItsDate;
import com.dalrolia.itc.its.viewmodel.MainViewModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the promotion list over the fragment's shared list: image, title, send date and a "new"
 * mark until the promotion is opened.
 */
public class NotificationListItemAdapter extends ArrayAdapter<NotificationDetail> {
    /** Kept as the fragment's comment says; the fragment itself reports the changes. */
    private final MainViewModel.NotificationListListener notificationListListener;

    public NotificationListItemAdapter(Context context, List<NotificationDetail> notifications,
                                       MainViewModel.NotificationListListener notificationListListener) {
        // Resource 0 is passed because getView inflates its own layout. ArrayAdapter works over
        // the given list itself, so changes to that list show after notifyDataSetChanged.
        super(context, 0, notifications);
        this.notificationListListener = notificationListListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.its_item_notification, parent, false);
        }
        NotificationDetail detail = getItem(position);
        PromotionNotificationContent content = detail.getNotificationContent();
        ImageView image = convertView.findViewById(R.id.ivNotificationImage);
        TextView title = convertView.findViewById(R.id.tvNotificationTitle);
        TextView date = convertView.findViewById(R.id.tvNotificationDate);
        ImageView newTick = convertView.findViewById(R.id.ivNotificationNew);

        // A missing content gives an empty title, so a recycled row does not keep the previous
        // row's text.
        title.setText(content == null ? "" : content.getTitle());
        // A missing or unreadable send date parses to null and shows as an empty string.
        date.setText(ItsDate.format(ItsDate.parse(detail.getSendtDate())));
        // Every state except read shows the mark, including new and seen.
        newTick.setVisibility("read".equals(detail.getReadState()) ? View.GONE : View.VISIBLE);
        // Both branches set the image, so a recycled row never keeps another promotion's picture;
        // the placeholder shows while Picasso loads.
        if (content != null && !content.getImageUrl().isEmpty()) {
            Picasso.get().load(content.getImageUrl()).placeholder(R.drawable.gss_ic_fl_gift).into(image);
        } else {
            image.setImageResource(R.drawable.gss_ic_fl_gift);
        }
        return convertView;
    }
}
