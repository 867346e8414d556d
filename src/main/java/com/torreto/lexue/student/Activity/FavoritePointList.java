/*
 * Loads a three-level hierarchy of knowledge points (chapters, subchapters, points) on a
 * background thread and shows it as an expandable tree. The JSON is flattened into FileBean rows
 * of (id, parent id, name), and SimpleTreeAdapter builds the tree from those rows. A WaitingDialog
 * is shown before the request and dismissed on each exit path of the worker. Results reach
 * MessageHandler on the main looper as `what` 1 (response body) or 9 (failure), and tapping a leaf
 * opens FavoriteQuesList with that node's id.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torreto.lexue.student.Adapter.SimpleTreeAdapter;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.KnowledgePoint;
import com.torreto.lexue.student.Model.KnowledgePoint_adapter;
import com.torreto.lexue.student.R;
import com.torreto.lexue.student.Tree.FileBean;
import com.torreto.lexue.student.Tree.Node;
import com.torreto.lexue.student.Tree.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritePointList extends BaseActivity {
	private ListView mTree;
	private TreeListViewAdapter mAdapter;
	/**
	 * Replaced as a whole by each successful response and then handed to a new tree adapter.
	 */
	private List<FileBean> mDatas2 = new ArrayList<FileBean>();
	public static FavoritePointList instance = null;
	ImageButton im_titlebar_left;
	AlertDialog alertDialog;
	WaitingDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favoritepointlist);
		instance=this;
		waitingDialog=new WaitingDialog(this);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoritePointList.this.finish();
			}
		});
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		mTree = (ListView) findViewById(R.id.id_tree);

		// Binding the handler to the main looper lets handleMessage update views even though
		// messages are posted from the worker thread.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		getFavPoints();




	}
	/**
	 * Chapters become roots with parent 0, subchapters take their chapter's id as parent, and
	 * points take the id of whichever chapter or subchapter holds them. Children are added before
	 * their parent: chapter 3 holding subchapter 7 with point 11 yields (11,7), (7,3), (3,0). An
	 * exception stops parsing and returns the rows built so far.
	 */
	private List<FileBean> getData(String result){
		List<FileBean> list = new ArrayList<FileBean>();
		if(result.equals(null)||result.equals("")){

			return list;
		}else{
			try{
				JSONArray jArray = new JSONArray(result);
				for(int i =0;i<jArray.length();i++){
					JSONObject jObject = jArray.getJSONObject(i);

					KnowledgePoint model = new KnowledgePoint();
					model.setId(jObject.getInt("id"));
					model.setName(jObject.getString("name"));
					model.setPid(0);

					// A missing or null "subchapters" entry is skipped, so a chapter may hold
					// points directly, subchapters, both, or neither.
					if(!jObject.isNull("subchapters")){
						JSONArray adapterja = jObject.getJSONArray("subchapters");
						for(int j=0;j<adapterja.length();j++){
							JSONObject adaobj = adapterja.getJSONObject(j);

							KnowledgePoint_adapter ada = new KnowledgePoint_adapter();
							ada.setId(adaobj.getInt("id"));
							ada.setName(adaobj.getString("name"));
							ada.setPid(jObject.getInt("id"));


							if(!adaobj.isNull("points")){
								JSONArray poja = adaobj.getJSONArray("points");
								for(int k=0;k< poja.length();k++){
									JSONObject poobj = poja.getJSONObject(k);

									list.add(new FileBean(poobj.getInt("id"), ada.getId(),
											poobj.getString("name")));
								}
							}


							list.add(new FileBean(ada.getId(),ada.getPid(),ada.getName()));
						}
					}
					if(!jObject.isNull("points")){
						JSONArray pointoja = jObject.getJSONArray("points");
						for(int j=0;j<pointoja.length();j++){
							JSONObject pointobj = pointoja.getJSONObject(j);
							list.add(new FileBean(pointobj.getInt("id"), jObject.getInt("id"),
									pointobj.getString("name")));
						}
					}

					// Only the id and name of `model` reach this row; its parent id of 0 marks it
					// as a root.
					list.add(new FileBean(model.getId(),0,model.getName()));




				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return list;
	}
	private Handler messageHandler;
	private void getFavPoints(){
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_homework)
								+ getString(R.string.inter_getfavoritemathpoints);
						Map<String, String> params = new HashMap<String, String>();
						// The same fixed bookId and bookIndex are sent on every request.
						params.put("bookId", 14+"");
						params.put("bookIndex",5+"");

						String strResult = Ap.submitPostData(
								strUrlPath, params, false, true);

						// A body not starting with "{" counts as a failure and is reported as
						// `what` 9.
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}else{
							waitingDialog.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ChooseClass", "ChooseClass 异常=="
								+ e.getLocalizedMessage());
						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						messageHandler.sendMessage(message);
					}
				}
			});
			t.start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet),true);
		}

	}
	TextView nodata_tv;
	private void showMessageDialog(final String content,final boolean isNetwork){
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView)window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button)window.findViewById(R.id.cancle_btn);
		if(isNetwork){
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		}else{
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		confirm_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isNetwork){
					alertDialog.dismiss();
					Ap.openNetworkConfig(FavoritePointList.this);
				}else{
					alertDialog.dismiss();
				}
			}

		});
		cancle_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}

		});
	}
	/**
	 * Ignores messages once the activity is finishing. For `what` 1 with result "0" it rebuilds
	 * the tree, or shows the empty-state text when there are no rows. A non-"0" result shows the
	 * server's "message" if present, otherwise the generic error; `what` 9 always shows the
	 * generic error.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) return;
			switch (msg.what) {
				case 1:
					Map<String, Object> map = Ap.getMap(msg.obj.toString());
					String result = map.get("result").toString();
					if (("0").equals(result)) {
						String value = map.get("value").toString();
						mDatas2 = getData(value);

						if(mDatas2.size()>0){
							try {
								mTree.setVisibility(View.VISIBLE);
								nodata_tv.setVisibility(View.GONE);
								mAdapter = new SimpleTreeAdapter<FileBean>(mTree, FavoritePointList.this, mDatas2, 10);

								// Only leaves start the question list; taps on chapter or
								// subchapter nodes do nothing in this listener.
								mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
									@Override
									public void onClick(Node node, int position) {
										//leaf 叶子
										if (node.isLeaf()) {
											startActivity(new Intent(FavoritePointList.this, FavoriteQuesList.class).putExtra("pointid",node.getId()));
										}
									}

								});
							}catch(Exception e){
								e.printStackTrace();
							}

							mTree.setAdapter(mAdapter);
						}else{
							mTree.setVisibility(View.GONE);
							nodata_tv.setVisibility(View.VISIBLE);
						}



					} else {

						if(map.get("message")!=null){
							showMessageDialog(map.get("message").toString(),false);
						}else{
							showMessageDialog(getString(R.string.backdataerror),false);
						}

					}
					break;
				case 9:
					showMessageDialog(getString(R.string.backdataerror),false);
					break;
			}
		}
	}


}
