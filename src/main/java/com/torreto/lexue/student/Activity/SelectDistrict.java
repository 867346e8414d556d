/*
 * Lets the user pick a district in the city named by the launching Intent, then opens the school
 * picker for it. onCreate reads the city extras, wires the title bar and the current-city row, and
 * calls getDistricts. getDistricts posts the city id to the server on a worker thread and hands
 * the raw reply to MessageHandler on the main looper as message 1 (a reply that starts with "{")
 * or 9 (an empty or non-JSON reply, or an exception). Case 1 parses the "value" field through
 * getData into DistrictModel items and binds them to the grid through a new GridAdapter. Tapping a
 * cell starts SelectSchool with that district's id, and showMessageDialog reports server and
 * network errors.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.DistrictModel;
import com.torreto.lexue.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectDistrict extends BaseActivity {

    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static SelectDistrict instance = null;

    WaitingDialog waitingDialog;

    ImageButton im_titlebar_left;

    GridView gridView;

    GridAdapter adapter;

    /**
     * Replaced as a whole by each successful reply, not appended to.
     */
    List<DistrictModel> districtlist = new ArrayList<DistrictModel>();

    /**
     * Filled by getExtra from the "cityid" extra and sent as the "id" request parameter.
     */
    private String cityid = "";

    private String cityname = "";

    LinearLayout thiscity_ll;

    TextView thiscity_tv;

    AlertDialog alertDialog;

    private Handler messageHandler;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Extras are read before anything else so that cityname and cityid are set before the
        // views and getDistricts use them.
        getExtra();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectdistrict);

        instance = this;
        waitingDialog = new WaitingDialog(this);

        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);

        im_titlebar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                finish();
            }
        });

        thiscity_ll = (LinearLayout) findViewById(R.id.thiscity_ll);
        thiscity_tv = (TextView) findViewById(R.id.thiscity_tv);
        // The label is rewritten only when a city name was passed; otherwise the layout's own text
        // stays.
        if (!"".equals(cityname)) {
            thiscity_tv.setText("当前城市: " + cityname + " >更换");
        }
        // Both the back button and the current-city row just finish this activity and return to
        // the previous screen.
        thiscity_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);

        // The handler is bound to the main looper so handleMessage runs on the UI thread, where
        // the grid and dialogs may be touched; the worker thread only sends messages.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);

        getDistricts();
    }

    /**
     * Message 1 carries the raw reply string in obj; message 9 carries an empty string and always
     * ends in the generic error dialog.
     */
    class MessageHandler extends Handler {
        public MessageHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {

                case 1:
                    // Only a result of "0" takes the success path. For example,
                    // {"result":"0","value":[{"id":"5","name":"A"}]} yields one grid cell labelled
                    // A whose click passes "5".
                    Map<String, Object> map = Ap.getMap(msg.obj.toString());
                    String result = map.get("result").toString();

                    if ("0".equals(result)) {
                        String value = map.get("value").toString();
                        districtlist = getData(value);
                        adapter = new GridAdapter(SelectDistrict.this, districtlist);
                        gridView.setAdapter(adapter);

                    } else {
                        // A server-supplied message is shown when present; otherwise the generic
                        // data-error text is used.
                        if (map.get("message") != null) {
                            showMessageDialog(map.get("message").toString(), false);
                        } else {
                            showMessageDialog(getString(R.string.backdataerror), false);
                        }
                        return;
                    }
                    break;

                case 9:
                    showMessageDialog(getString(R.string.backdataerror), false);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Connectivity is checked first: offline, the dialog with the network-settings button appears
     * and no request is made. Online, the POST runs on a new thread, because Android forbids
     * network access on the main thread.
     */
    private void getDistricts() {
        if (Ap.isNetworkConnected()) {
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_getdistricts);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", cityid);
                        Log.wtf("ID", "" + cityid);

                        String strResult = Ap.submitPostData(strUrlPath, params, false, true);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", cityid);

                        // Runs only after submitPostData returns without throwing, whatever the
                        // reply holds, and passes the interface name and city id to Ap.
                        Ap.Analy_InterfaceWithExtra(SelectDistrict.this, "UserGetSchoolAreas", map);

                        // A reply counts as usable only when it is non-empty and begins with "{".
                        // Anything else, such as an HTML error page, is reported as message 9.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {

                            waitingDialog.dismiss();

                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);

                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("SelectDistrict", "SelectDistrict 异常==" + e.getLocalizedMessage());

                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }

                }
            });

            t.start();
        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    /**
     * Wraps the list it was constructed with; a fresh adapter is created for every successful
     * reply.
     */
    public class GridAdapter extends BaseAdapter {
        private List<DistrictModel> list;
        private LayoutInflater layoutInflater;

        public GridAdapter(Context context, List<DistrictModel> _list) {
            list = _list;
            layoutInflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new cell is inflated for every position and convertView is not reused; if there is
            // no inflater, null is returned.
            View view = null;
            if (layoutInflater != null) {
                view = layoutInflater.inflate(R.layout.selectdistrict_grid_item, null);

                TextView name_tv = (TextView) view.findViewById(R.id.districtname_tv);
                final TextView districtid_tv = (TextView) view.findViewById(R.id.districtid_tv);

                name_tv.setText(list.get(position).getName());
                // The district id is kept in a TextView inside the cell and read back on click, so
                // the Intent carries whatever text that view holds.
                districtid_tv.setText(list.get(position).getId());
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SelectDistrict.this, SelectSchool.class).putExtra("districtid", districtid_tv.getText().toString()));
                    }
                });

            }

            return view;
        }
    }

    /**
     * Wraps a lone object in brackets so that both an array and a single object parse. For
     * example, {"id":"3","name":"X"} becomes [{"id":"3","name":"X"}] and then one model. Every
     * element needs "id" and "name". If getString throws on a missing key, the exception is caught
     * and the items read so far are returned, possibly none.
     */
    private List<DistrictModel> getData(final String result) {
        List<DistrictModel> list = new ArrayList<DistrictModel>();
        String json = result;
        if (!json.startsWith("[")) {
            json = "[" + json + "]";
        }
        if (!json.equals(null) && !json.equals("")) {
            JSONArray jArray;
            try {
                jArray = new JSONArray(json);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);

                    DistrictModel city = new DistrictModel();
                    city.setId(jObject.getString("id"));
                    city.setName(jObject.getString("name"));

                    list.add(city);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        return list;
    }

    /**
     * Each call builds a new AlertDialog and stores it in alertDialog, so the button handlers
     * dismiss the latest dialog. The custom messagedialog layout replaces the window content after
     * show(). With isNetwork true, a cancel button is shown and confirm opens the network settings
     * through Ap. With isNetwork false, the single confirm button only dismisses the dialog.
     */
    private void showMessageDialog(final String content, final boolean isNetwork) {

        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();

        window.setContentView(R.layout.messagedialog);

        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(content);

        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

        if (isNetwork) {
            cancle_btn.setVisibility(View.VISIBLE);
            confirm_btn.setText("设置网络");
        } else {
            cancle_btn.setVisibility(View.GONE);
            confirm_btn.setText("确认");
        }

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (isNetwork) {
                    alertDialog.dismiss();
                    Ap.openNetworkConfig(SelectDistrict.this);
                } else {
                    alertDialog.dismiss();
                }
            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Reads both extras from the launching Intent; an absent extra leaves the field null rather
     * than empty.
     */
    private void getExtra() {
        cityname = this.getIntent().getStringExtra("cityname");
        cityid = this.getIntent().getStringExtra("cityid");

    }

}
