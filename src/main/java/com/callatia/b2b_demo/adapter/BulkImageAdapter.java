/*
 * Binds a list of CartItem2 to rows that each show one remote image. The image address joins two
 * string resources with the item's product code. Each bind also sets a click listener that copies
 * the image the row currently shows into a dialog as wide as the screen.
 */
package com.callatia.b2b_demo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.callatia.s244_myfamilymart.R;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.model.CartItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with one remote image per CartItem2. Tapping an image opens an enlarged copy in a dialog.
 */
public class BulkImageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    AppUtils utils;
    private List<CartItem2> images = new ArrayList<CartItem2>();

    /**
     * The caller's list is kept as is, so its items and order are what the rows show.
     */
    public BulkImageAdapter(Context context, List<CartItem2> messages) {

        this.context = context;
        utils = new AppUtils();
        this.images  = messages;

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int location) {
        return images.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageViewHolder holder;

        // The inflater is fetched from the context on the first bind and reused.
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row reuses the holder kept in its tag instead of looking the view up again.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.custom_bulk_image_list, null);

            holder = new ImageViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.catimg);

            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        CartItem2 item = images.get(position);

        // The address is domain_name, then Bulk_order_image_url, then the product code, joined
        // with no separator, so the resources must carry any slashes. A code of P100 is simply
        // appended as "P100" at the end.
        final Uri image = Uri.parse(context.getString(R.string.domain_name) + context.getString(R.string.Bulk_order_image_url) + item.getProductCode());
        holder.image.setImageURI(image);

        // The final copy lets the listener reach this holder. The listener is set again on every
        // bind, so a recycled row opens the image of the item it now shows.
        final ImageViewHolder captured = holder;
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context).setCancelable(true);
                // An empty FrameLayout becomes the dialog content, and image_zoom is inflated into
                // it once the dialog exists.
                FrameLayout firstLayout = new FrameLayout(context);
                builder.setView(firstLayout);
                android.support.v7.app.AlertDialog dialog = builder.create();
                LayoutInflater inflater = dialog.getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.image_zoom, firstLayout);
                ImageView imgView = (ImageView) dialoglayout.findViewById(R.id.imgzoom);
                // The drawable the row shows at tap time is reused, so no new load is made for the
                // enlarged view.
                imgView.setImageDrawable(captured.image.getDrawable());
                dialog.show();
                // The size is set after show, so the shown window takes the full width and wraps
                // the image height.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    static class ImageViewHolder {
        SimpleDraweeView image;
    }
}
