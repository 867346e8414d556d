/*
 * Message list adapter that renders each MessageModel as a row with an avatar, sender name, date
 * with read marker, and title. A ViewHolder is cached on recycled rows. Type 0 rows are system
 * messages with a fixed icon and a two-line title. Other types show the sender's avatar,
 * preferring a file path saved in AppPreferences and otherwise loading the URL with Glide. Helpers
 * turn a Drawable into a Bitmap, save it as a JPEG and record its path, read such a file back, and
 * fetch a Drawable over HTTP.
 */
package com.torreto.lexue.student.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Model.MessageModel;
import com.torreto.lexue.student.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class ListViewAdapter extends BaseAdapter {
    private Context context;
    private List<MessageModel> list;
    /**
     * Shared field reassigned in each getView; it is only meaningful during that call.
     */
    private ViewHolder holder;

    public ListViewAdapter(Context context, List<MessageModel> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();

    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows inflate the layout and attach their holder with setTag; recycled rows get it
        // back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item_hw, null);
            holder.headpic = (CircularImage) convertView.findViewById(R.id.head_icon);
            holder.sender_tv = (TextView) convertView.findViewById(R.id.sender_tv);
            holder.dateandisread_tv = (TextView) convertView.findViewById(R.id.dateandisread_tv);
            holder.hw_title_tv = (TextView) convertView.findViewById(R.id.hw_title_tv);
            holder.biaoyang_tv = (TextView) convertView.findViewById(R.id.biaoyang_tv);
            holder.hw_icon = (LinearLayout) convertView.findViewById(R.id.hw_icon);
            holder.content_ll = (LinearLayout) convertView.findViewById(R.id.content_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still be loading the previous sender's avatar; that load is cancelled.
        Glide.clear(holder.headpic);
        // Non-zero types are sender messages; type 0 takes the system-message branch.
        if (list.get(position).getType() != 0) {
            // A saved avatar file is used only when the URL is non-empty. The lookup key is the
            // sender id as a string, e.g. id 42 gives "42". If the saved path no longer exists,
            // getDiskBitmap returns null and the image is left empty.
            if (!"".equals(list.get(position).getSender().getAvatar()) && list.get(position).getSender().getAvatar() != null) {
                if (!"".equals(AppPreferences.loadSenderAvatar(String.valueOf(list.get(position).getSender().getId()))) && AppPreferences.loadSenderAvatar(String.valueOf(list.get(position).getSender().getId())) != null) {
                    holder.headpic.setImageBitmap(getDiskBitmap(AppPreferences.loadSenderAvatar(String.valueOf(list.get(position).getSender().getId()))));
                } else {
                    // Shows the loading placeholder until Glide delivers the image from the URL.
                    Glide.with(context).load(list.get(position).getSender().getAvatar()).placeholder(R.drawable.avatar_loading1).into(holder.headpic);
                }
            } else {
                // With no avatar URL, the static drawable is shown even if a saved file exists.
                holder.headpic.setImageResource(R.drawable.avatar_loading);
            }

            holder.sender_tv.setText(list.get(position).getSender().getRealname());
            holder.hw_icon.setVisibility(View.VISIBLE);
            holder.content_ll.setVisibility(View.VISIBLE);
            // Both branches set visibility and line limits because a recycled row keeps whatever
            // the previous message set.
            holder.hw_title_tv.setSingleLine(true);
            holder.hw_title_tv.setMaxLines(1);
        } else {
            holder.headpic.setImageResource(R.drawable.message_sysicon);
            holder.sender_tv.setText("系统消息");
            holder.hw_icon.setVisibility(View.GONE);
            holder.content_ll.setVisibility(View.GONE);
            holder.hw_title_tv.setSingleLine(false);
            holder.hw_title_tv.setMaxLines(2);
        }
        String readed = "";
        // isRead 0 gives a grey date followed by a red "(未读)". Any other value gives a grey
        // "(已读)". The font tags are rendered by Html.fromHtml.
        if (list.get(position).getIsRead() == 0) {
            readed = "<font color='#B5B5B5'>" + list.get(position).getDate() + "  </font><font color='#DF2C0F'>(未读)</font>";
        } else {
            readed = "<font color='#B5B5B5'>" + list.get(position).getDate() + "  </font><font color='#B5B5B5'>(已读)</font>";
        }
        holder.dateandisread_tv.setText(Html.fromHtml(readed));
        holder.hw_title_tv.setText(list.get(position).getTitle());
        return convertView;
    }

    private static class ViewHolder {
        CircularImage headpic;
        TextView sender_tv;
        TextView dateandisread_tv;
        TextView hw_title_tv;
        TextView biaoyang_tv;
        LinearLayout hw_icon;
        LinearLayout content_ll;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. A nine-patch is drawn into a new bitmap at its
     * intrinsic size, using ARGB_8888 unless it is opaque. For example, a 100×50 translucent image
     * takes 100·50·4 = 20000 bytes, or half that as RGB_565. Any other Drawable type yields null.
     */
    Bitmap drawable2Bitmap(Drawable d) {// Drawable转化成bitmap图片
        Bitmap bm = null;
        if (d instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) d).getBitmap();
        } else if (d instanceof NinePatchDrawable) {
            bm = Bitmap.createBitmap(
                    d.getIntrinsicWidth(),
                    d.getIntrinsicHeight(),
                    d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);// 点九的图片
            Canvas canvas = new Canvas(bm);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(canvas);
        }
        return bm;
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 to "mssender_<id>.JPEG" under the Lexue_stu folder
     * on external storage. It then stores that path under the id, which is the key getView reads
     * through loadSenderAvatar.
     */
    private void saveToLocal(Drawable d, String _id) {

        Bitmap bm = drawable2Bitmap(d);

        Log.e("", "path=====" + Environment.getExternalStorageDirectory().getPath() + "/Lexue_stu/");
        File fpath = new File(Environment.getExternalStorageDirectory().getPath() + "/Lexue_stu/");
        if (!fpath.exists()) {
            // mkdir creates only this one level; it relies on the external storage root already
            // existing.
            fpath.mkdir();
        }
        File f = new File(fpath, "mssender_" + _id + ".JPEG");
        try {
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();

            // Reached only after the file was written and closed, so a failed write records no
            // path.
            AppPreferences.saveSenderAvatar(_id, f.getPath());
            Log.e("", "classava===" + _id + "__" + f.getPath());
            if (bm != null) {
                bm.isRecycled();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e("", e1.getLocalizedMessage() + " // " + e1.getMessage());
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded; any exception is swallowed, so
     * callers only ever see null.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    // 取得网络图片
    public Drawable loadImageFromUrl(String url) {
        // Blocking GET through the Apache client with a 15000 ms connect timeout. Calling it on
        // the UI thread throws NetworkOnMainThreadException on modern Android. It returns null for
        // non-200 responses and for caught protocol or IO errors.
        InputStream i = null;
        Drawable d = null;
        try {
            HttpClient hc = new DefaultHttpClient();
            hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            HttpGet get = new HttpGet(url);
            HttpResponse hr;
            hr = hc.execute(get);
            if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity he = hr.getEntity();
                i = he.getContent();
                d = Drawable.createFromStream(i, "src");
                i.close();
            }
            hc.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

}
