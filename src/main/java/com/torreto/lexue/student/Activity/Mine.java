/*
 * Shows the student's own profile screen: name, number, a QR code built from the user id, the
 * avatar, the approved classes and the bound parents, with each grid ending in an extra tile to
 * join a class or bind a parent. onCreate wires the views and starts getParents and getClasses;
 * each sends a POST on a worker thread and hands the reply to the main-looper MessageHandler with
 * a code (1 for classes, 3 for parents, 9 for failure), which parses it, rebuilds the list and
 * sets a fresh adapter. A static Receiver and the static handler let a broadcast send code 2,
 * which reloads the classes, and onResume reloads according to flags kept in Ap. The back key and
 * the title-bar button both return result code 2 with the first class name.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.CustomView.GridViewInScroll;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.ClassesModel;
import com.torreto.lexue.student.Model.ParentModel;
import com.torreto.lexue.student.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared main-thread state: the handler swaps classlist and parentlist for new lists, the back
 * handlers read classlist, and head_pic is written by several loaders, so whichever loader
 * finishes last decides the avatar shown.
 */
public class Mine extends BaseActivity{

	ImageButton im_titlebar_left;
	
	LinearLayout mine_head_ll;
	
	TextView name_tv,id_tv;
	CircularImage head_pic;
	ImageView qrcode_iv;
	
	GridViewInScroll classes_gridview,parents_gridview;
	GridAdapter_Classes classes_adapter;
	GridAdapter_Parents parents_adapter;
	
	/**
	 * Replaced by handler case 1; after any successful load its last element is the id-0 join
	 * tile, so it is empty only before the first load.
	 */
	List<ClassesModel> classlist = new ArrayList<ClassesModel>();
	/**
	 * Replaced the same way by handler case 3, ending with an id-0 bind tile.
	 */
	List<ParentModel.ValueBean> parentlist = new ArrayList<ParentModel.ValueBean>();
	
	/**
	 * Avatar URL copied into a field so the download thread started in case 1 can read it.
	 */
	String AVATARURL = "";
	
	/**
	 * Count of every parent in the reply, including those that getDataForParent drops for a status
	 * other than 1.
	 */
	private int parentSize ;
	
	/**
	 * Last path found by getDiskPath; it survives between calls, so a miss returns the previous
	 * hit, or null if there never was one.
	 */
	private String absolutePath;
	
	//关注
	RelativeLayout favor_ll,setting_ll;
	
	AlertDialog alertDialog;

	/**
	 * Static so the static Receiver can reach it; each onCreate replaces it with a handler whose
	 * callbacks act on that newest instance.
	 */
	private static Handler messageHandler;
	
	WaitingDialog waitingDialog;
	
	//全局的静态实例
	public static Mine instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);
		
		waitingDialog = new WaitingDialog(this);
		
		instance = this;
		
		// Bound to the main looper so handleMessage may update views even though every message
		// comes from a worker thread or a delayed runnable.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		
		head_pic = (CircularImage) findViewById(R.id.head_pic);
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		// Title-bar back: after a load the first class name is the first approved class, or the
		// join tile's label when none are approved; before any load it is empty.
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String clname = "";
				if (classlist.size() > 0) {
					clname = classlist.get(0).getName();
				}
				setResult(2, getIntent().putExtra("clname", clname));
				finish();
			}
		});
		
		name_tv = (TextView) findViewById(R.id.name_tv);
		id_tv = (TextView) findViewById(R.id.id_tv);
		name_tv.setText(AppPreferences.loadRealName());
		id_tv.setText("乐学号: " + AppPreferences.loadUserNumber());
		
		//设置个人乐学号二维码
		qrcode_iv = (ImageView) findViewById(R.id.qrcode_iv);
		try {
			// Encodes a fixed URL prefix plus the stored user id; if encoding throws, the image
			// view stays empty.
			qrcode_iv.setImageBitmap(Create2DCode("http://m.qrcode-host.example/?s=" + AppPreferences.loadUserId()));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		classes_gridview = (GridViewInScroll) findViewById(R.id.classes_gridview);
		parents_gridview = (GridViewInScroll) findViewById(R.id.parents_gridview);
		
		mine_head_ll = (LinearLayout) findViewById(R.id.mine_head_ll);
		mine_head_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine.this,Mine_Setting.class));
			}
		});
		
		//关注和设置
		favor_ll = (RelativeLayout) findViewById(R.id.favor_ll);
		setting_ll = (RelativeLayout) findViewById(R.id.setting_ll);
		favor_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine.this,FavoritePointList.class));
			}
		});
		// onResume calls getParents as well, so the first start sends two parent requests, and
		// each reply rebuilds the grid.
		getParents();
		setting_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine.this,SettingActivity.class));
			}
		});
		
		//获取加入的班级列表
		getClasses();
		
		//注册广播
		Ap.registerOwnReceiver(this, receiver, "classesinforefresh");
	}
	
	//绑定的家长
	private void getParents(){			
		// When offline nothing is sent and no message is posted, so the parent grid keeps its
		// current content.
		if(Ap.isNetworkConnected()){
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					String result = "";
					try{
						//拼接URL
						String strUrlPath = getString(R.string.dataservice_user);
						strUrlPath += getString(R.string.inter_getuserparents);
							
						Map<String, String> params = new HashMap<String, String>();
						result = Ap.submitPostData(strUrlPath, params,false, true);
						Log.wtf("STRRESULT", result);
						
						// Only a non-null reply starting with '{' goes on as code 3; any other
						// reply, or an exception, sends code 9, which shows the generic error
						// dialog.
						if ("".equals(result) == false && result != null && result.startsWith("{")) {
							// getParents never opens the waiting dialog; this closes the shared
							// one, which getClasses may have opened.
							waitingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = result;
							messageHandler.sendMessage(msg);
						}else{
							waitingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							messageHandler.sendMessage(msg);
						}
						
					}catch(Exception e){
						e.printStackTrace();
						waitingDialog.dismiss();
						Log.e("ChooseClass", "ChooseClass 异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						messageHandler.sendMessage(msg);
					}
				}
			});
			thread.start();
		}
	}
	
	//获取加入的班级列表
	private void getClasses(){
				
		// Opened here with no network check; it is closed by whichever worker, this one or
		// getParents, reaches dismiss first.
		waitingDialog.show();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = "";
				try{
					//拼接URL
					String strUrlPath = getString(R.string.dataservice_user);
					strUrlPath += getString(R.string.inter_getuserclasses);
						
					Map<String, String> params = new HashMap<String, String>();
					result = Ap.submitPostData(strUrlPath, params,false, true);
					
					// Same acceptance rule as for parents, but a valid reply is sent as code 1.
					if ("".equals(result) == false && result != null && result.startsWith("{")) {
						waitingDialog.dismiss();
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = result;
						messageHandler.sendMessage(msg);
					}else{
						waitingDialog.dismiss();
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						messageHandler.sendMessage(msg);
					}
					
				}catch(Exception e){
					e.printStackTrace();
					waitingDialog.dismiss();
					Log.e("ChooseClass", "ChooseClass 异常==" + e.getLocalizedMessage());
					Message msg = Message.obtain();
					msg.what = 9;
					msg.obj = "";
					messageHandler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	//Drawable转换为Bitmap
	Bitmap drawable2Bitmap(Drawable drawable)
	{
		// A BitmapDrawable hands back its own bitmap; a NinePatchDrawable is drawn onto a new
		// bitmap of its intrinsic size, ARGB_8888 when not opaque and RGB_565 when opaque; any
		// other drawable type yields null.
		Bitmap bitmap = null;
		if(drawable instanceof BitmapDrawable){
			bitmap = ((BitmapDrawable)drawable).getBitmap();
	     }else if(drawable instanceof NinePatchDrawable){
	           bitmap = Bitmap.createBitmap(
	                    drawable.getIntrinsicWidth(),
	                    drawable.getIntrinsicHeight(),
	                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
	                            : Bitmap.Config.RGB_565);
	            Canvas canvas = new Canvas(bitmap);
	            // Bounds must be set before draw so the patch fills the whole new bitmap.
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
	            drawable.draw(canvas);
	        }
	    return bitmap;
	}
	
	//获取网络图片
	public Drawable loadImageFromUrl(String url) 
	{	
		// Blocking download, so every caller here runs it on a worker thread and posts the result
		// to the view. Returns null for a status other than 200, on protocol or IO errors, or when
		// the stream cannot be decoded.
		Drawable bmImg = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// Connection timeout of 15 * 1000 = 15000 ms.
			httpclient.getParams().setParameter("http.connection.timeout", 15 * 1000);
			
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpget);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				bmImg = Drawable.createFromStream(entity.getContent(), "src");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmImg;
	}
	
	//获取绑定的家长列表
	private List<ParentModel.ValueBean> getDataForParent(String resultstr)
	{
		// Parses the whole reply again with Gson and keeps only entries whose status is 1;
		// statuses 1, 0, 1 give a list of two. An empty string gives an empty list.
		List<ParentModel.ValueBean> list = new ArrayList<ParentModel.ValueBean>();
		if(!resultstr.equals(null) && !resultstr.equals(""))
		{
			Gson gson = new Gson();
			ParentModel parentModel = gson.fromJson(resultstr, ParentModel.class);

			int size = parentModel.getValue().size();
			for(int i = 0 ; i < size ; i++){
				if(parentModel.getValue().get(i).getStatus() == 1){
					list.add(parentModel.getValue().get(i));
				}
			}
		}
		
		return list;
	}
	
	//获取加入的班级列表
	private List<ClassesModel> getData(String resultstr)
	{
		// Expects the text of a JSON array of classes and keeps those with status 1, copying id,
		// name, number, avatar and the school's id and name into each model.
		List<ClassesModel> list = new ArrayList<ClassesModel>();
		if(!resultstr.equals(null) && !resultstr.equals(""))
		{
			JSONArray ja;
			try 
			{
				ja = new JSONArray(resultstr);
				for(int i=0;i<ja.length();i++)
				{
					JSONObject jObject = ja.getJSONObject(i);
					//status==1 即审核通过的班级
					if(jObject.getInt("status")==1)
					{
						ClassesModel cl = new ClassesModel();
						cl.setId(jObject.getInt("id"));
						cl.setName(jObject.getString("name"));
						cl.setNumber(jObject.getString("number"));
						cl.setAvatar(jObject.getString("avatar"));
						JSONObject schoolojb = jObject.getJSONObject("school");
						cl.setSchoolid(schoolojb.getInt("id"));
						cl.setSchoolname(schoolojb.getString("name"));
						// isNull is true for both an absent key and a JSON null, so either case
						// gives an empty city; otherwise the city is read from
						// school.district.city.name.
						if(!schoolojb.isNull("district"))
						{
							JSONObject district = schoolojb.getJSONObject("district");
							cl.setSchoolcity(district.getJSONObject("city").getString("name"));
						}else{
							cl.setSchoolcity("");
						}
						list.add(cl);
					}
				}
			} catch (JSONException e) 
			{
				// A malformed entry ends the loop; classes parsed before it are still returned.
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	//设置listview item
	private View CreateItemForParent(final int _id, String _name,final String _avatar,final int isClass,final String number)
	{
		// Builds one parent tile by hand: isClass 0 shows the bind icon and opens BindParentMain
		// on click, 1 shows the avatar and opens ParentInfoActivity with id and number; number is
		// passed on but not displayed.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		 LayoutInflater inflater = LayoutInflater.from(this);  
		 View view = inflater.inflate(R.layout.mineparentlist_item, null);  

		lp.setMargins(20, 10, 20, 10);
		view.setLayoutParams(lp);
		
		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
		name_tv.setText(_name);
		TextView id_tv = (TextView) view.findViewById(R.id.id_tv);
		id_tv.setText(String.valueOf(_id));
		TextView number_tv = (TextView) view.findViewById(R.id.number_tv);
		final ImageView pic_iv = (ImageView) view.findViewById(R.id.pic_iv);
		
		if(isClass == 0){
			pic_iv.setImageResource(R.drawable.mine_joinclass);
		}else {
			if("".equals(_avatar) == false && _avatar != null){
				// The stored value for this id picks the source: "1", empty or null means download
				// _avatar now; any other value is taken as a local file path, and a missing file
				// gives a null bitmap, which clears the image.
				if("1".equals(AppPreferences.loadClassAvatar(String.valueOf(_id))) || "".equals(AppPreferences.loadClassAvatar(String.valueOf(_id))) || AppPreferences.loadClassAvatar(String.valueOf(_id)) == null){
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Drawable dr = loadImageFromUrl(_avatar);
							pic_iv.post(new Runnable() {
								@Override
								public void run() {
									if(dr != null){
										pic_iv.setImageDrawable(dr);
									}else{
										// Shown when the download returns null.
										pic_iv.setImageResource(R.drawable.avatar_loading);
									}
								}
							});
						}
					}).start();	
				}else{
					Log.e("", "====!!!!!!!============" + AppPreferences.loadClassAvatar(String.valueOf(_id)));
					pic_iv.setImageBitmap(getDiskBitmap(AppPreferences.loadClassAvatar(String.valueOf(_id))));
				}
			}
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClass == 1) {
					startActivity(new Intent(Mine.this,ParentInfoActivity.class).putExtra("id", _id).putExtra("number", number));
				} else {
					startActivity(new Intent(Mine.this,BindParentMain.class));
				}
			}
		});
		return view;
	}
	
	//创建班级信息item
	private View CreateItem(final int _id, final String _name,final String _number,final String _avatar,final String _city,final int isClass)
	{
		// Class counterpart of CreateItemForParent: shows the number too, falls back to the class
		// background image, and on click opens ClassInfo for result with request code 1 and the id
		// as a string, or JoinClass when isClass is 0.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		 LayoutInflater inflater = LayoutInflater.from(this);  
		 View view = inflater.inflate(R.layout.mineclasslist_item, null);  

		lp.setMargins(20, 10, 20, 10);
		view.setLayoutParams(lp);
		
		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
		name_tv.setText(_name);
		TextView id_tv = (TextView) view.findViewById(R.id.id_tv);
		id_tv.setText(String.valueOf(_id));
		TextView number_tv = (TextView) view.findViewById(R.id.number_tv);
		number_tv.setText(_number);
		final ImageView pic_iv = (ImageView) view.findViewById(R.id.pic_iv);
		
		if(isClass == 0){
			pic_iv.setImageResource(R.drawable.mine_joinclass);
		}else {
			if("".equals(_avatar) == false && _avatar != null){
				// Same cache rule as in CreateItemForParent, keyed by the class id.
				if("1".equals(AppPreferences.loadClassAvatar(String.valueOf(_id))) || "".equals(AppPreferences.loadClassAvatar(String.valueOf(_id))) || AppPreferences.loadClassAvatar(String.valueOf(_id)) == null){
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Drawable dr = loadImageFromUrl(_avatar);
							pic_iv.post(new Runnable() {
								@Override
								public void run() {
									if(dr != null){
										pic_iv.setImageDrawable(dr);
									}else{
										pic_iv.setImageResource(R.drawable.avatar_classbg);
									}
								}
							});
						}
					}).start();	
				}else{
					Log.e("", "====!!!!!!!============" + AppPreferences.loadClassAvatar(String.valueOf(_id)));
					pic_iv.setImageBitmap(getDiskBitmap(AppPreferences.loadClassAvatar(String.valueOf(_id))));
				}
			}
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isClass==1)
				{
					startActivityForResult(new Intent(Mine.this,ClassInfo.class).putExtra("id", String.valueOf(_id)).putExtra("name", _name).putExtra("number", _number)
							.putExtra("avatar", _avatar).putExtra("city", _city),1);
				}else{
					startActivity(new Intent(Mine.this,JoinClass.class));
				}
			}
		});
		return view;
	}
	
	//保存到存储卡
	private void saveToLocal(Drawable dr,String _id)
	{
		// Writes the drawable as a JPEG at quality 50 to Lexue_stu/class_<id>.JPEG under external
		// storage, then records that path with saveClassAvatar, so later tiles for this id take
		// the disk branch instead of downloading.
		Bitmap bm = drawable2Bitmap(dr);
		Log.e("", "path=====" + Environment.getExternalStorageDirectory().getPath()+"/Lexue_stu/");
		File fpath = new File(Environment.getExternalStorageDirectory().getPath()+"/Lexue_stu/");
		if (!fpath.exists())
		{
			// mkdir creates only this last directory, so the external storage root must already
			// exist.
			fpath.mkdir();
		}
		
		File f = new File(fpath,"class_"+_id+".JPEG");
		try {
			f.createNewFile();
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
			
			//保存班级头像路径
			AppPreferences.saveClassAvatar(_id, f.getPath());
			Log.e("", "classava===" + _id + "__" + f.getPath());
		
			if(bm!=null)
			{
				//如果b Bitmap没有被回收，返回值是 false，否则返回值是 true。
				bm.isRecycled();
			}
			
		}catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		} catch (IOException e1) 
		{
			e1.printStackTrace();
			Log.e("", e1.getLocalizedMessage() + " // " + e1.getMessage());
		}
	}
	
	/**
	 * Encodes str as a 300 by 300 QR matrix, sized at encoding so nothing is scaled afterwards,
	 * and paints it into an ARGB_8888 bitmap of the matrix size.
	 */
	public Bitmap Create2DCode(String str) throws com.google.zxing.WriterException {        
	      //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败  
	      BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, 300, 300);  
	     
	      int width = matrix.getWidth();  
	      int height = matrix.getHeight();  
	      
	      //二维矩阵转为一维像素数组,也就是一直横着排了  
	      int[] pixels = new int[width * height];  
	      for (int y = 0; y < height; y++) {  
	        // Row-major index: with width 300, the module at x 5, y 2 lands at 2 * 300 + 5 = 605.
	        int offset = y * width;  
	        for (int x = 0; x < width; x++) {  
	          if (matrix.get(x, y)) {  
	            // Set modules get one fixed colour; the others stay 0, which is fully transparent
	            // in ARGB_8888, so the view background shows through.
	            pixels[offset + x] = 0xff802208;
	          }
	        }  
	      }  
	      
	      Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);  
	      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
	      return bitmap;  
	    }
	
	/**
	 * Checks two global flags in Ap and clears each after acting on it, so each change is handled
	 * once; parents are reloaded on every resume.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();

		//修改头像后刷新头像
		if(Ap.avatar_refresh==1)
		{
			head_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Reads the locally stored avatar path; a missing file gives null, which clears the
			// image.
			head_pic.setImageBitmap(getDiskBitmap(AppPreferences.loadUserAvatar_Local()));
			Ap.avatar_refresh = 0;
		}
	
		//修改信息后刷新班级信息及头像 -  本班级
		if(Ap.classinfo_refresh_mine==1)
		{
			getClasses();
			Ap.classinfo_refresh_mine = 0;
		}
		
		//获取绑定的家长
		getParents();	
	}

	//班级信息修改后通过广播刷新
	public static class Receiver extends BroadcastReceiver
	{
		/**
		 * Waits 500 ms, then sends code 2 through the static handler, which reloads the classes on
		 * the latest Mine instance.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("MINE_Recevier", "================");
			// This Handler uses the looper of the thread running onReceive; the actual reload
			// still runs on the main looper through messageHandler.
			new Handler().postDelayed(new Runnable() 
			{
				@Override
				public void run() { 
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = "";
					messageHandler.sendMessage(msg);
				}
			}, 500);
		}
	}
	/**
	 * Registered in onCreate for the "classesinforefresh" action and unregistered in onDestroy.
	 */
	Receiver receiver = new Receiver();
	
	/**根据文件路径获取文件并转换为bitmap*/
	private Bitmap getDiskBitmap(String pathString) {
		// Returns null when the file does not exist or decoding fails; a null path throws inside
		// the try and also gives null, and every exception is swallowed.
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if(file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**根据文件路径获取文件的绝对路径*/
	private String getDiskPath(String pathString) {
		// Decodes the file only as a check, discarding the bitmap, then stores its absolute path;
		// when the file is missing it returns whatever an earlier call stored.
		try {
			File file = new File(pathString);
			if(file.exists()) {
				BitmapFactory.decodeFile(pathString);
				absolutePath = file.getAbsolutePath();
			}
		} catch (Exception e) {
		}
		return absolutePath;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(receiver!=null)
		{
			unregisterReceiver(receiver);
		}
	}
	
	//通过Gridview配置班级信息加载
	public class GridAdapter_Classes extends BaseAdapter
	{
		/**
		 * Keeps the list it is given, not a copy, so it shows exactly the list the handler built.
		 */
		private List<ClassesModel> list;
		private LayoutInflater layoutInflater;
				
		public GridAdapter_Classes(Context context,List<ClassesModel> _list)
		{
			list = _list;
			this.layoutInflater = LayoutInflater.from(context);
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
			
			// Inflates a new row on every call; convertView is not used, and each call repeats the
			// avatar choice, starting a new download thread whenever that tile needs one.
			View view = null;
			if (this.layoutInflater != null) {
				view = layoutInflater.inflate(R.layout.mineclasslist_item, null);
				
				TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
				name_tv.setText(list.get(position).getName());
				TextView id_tv = (TextView) view.findViewById(R.id.id_tv);
				id_tv.setText(String.valueOf(list.get(position).getId()));
				TextView number_tv = (TextView) view.findViewById(R.id.number_tv);
				number_tv.setText(list.get(position).getNumber());
				final ImageView pic_iv = (ImageView) view.findViewById(R.id.pic_iv);
				
				// Id 0 marks the join tile appended by the handler; every other id is a real
				// class.
				if(list.get(position).getId() == 0){
					pic_iv.setImageResource(R.drawable.mine_joinclass);
				}else {
					if("".equals(list.get(position).getAvatar()) == false && list.get(position).getAvatar() != null){
						if("1".equals(AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId()))) || "".equals(AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId()))) || AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId())) == null){
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The list element is read on the worker thread when it runs,
									// not when the thread is created.
									final Drawable dr = loadImageFromUrl(list.get(position).getAvatar());
									pic_iv.post(new Runnable() {
										@Override
										public void run() {
											if(dr != null){
												pic_iv.setImageDrawable(dr);
											}else{
												pic_iv.setImageResource(R.drawable.avatar_classbg);
											}
										}
									});
								}
							}).start();	
						}else{
							Log.e("", "====!!!!!!!============" + AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId())));
							pic_iv.setImageBitmap(getDiskBitmap(AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId()))));
						}
					}
				}
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Real classes open ClassInfo for result with request code 1; the join
						// tile opens JoinClass.
						if(list.get(position).getId() != 0){
							startActivityForResult(new Intent(Mine.this,ClassInfo.class).putExtra("id", String.valueOf(list.get(position).getId())).putExtra("name", list.get(position).getName()).putExtra("number", list.get(position).getNumber())
							.putExtra("avatar", list.get(position).getAvatar()).putExtra("city", list.get(position).getSchoolcity()),1);
						}else{
							startActivity(new Intent(Mine.this,JoinClass.class));
						}
					}
				});
				
			}
			return view;
		}
	}
	
	//通过Gridview配置家长信息加载
		public class GridAdapter_Parents extends BaseAdapter
		{
			/**
			 * Same work as GridAdapter_Classes but for parents: id 0 is the bind tile, real
			 * parents open ParentInfoActivity with id and number, and the download fallback is the
			 * loading image.
			 */
			private List<ParentModel.ValueBean> list;
			private LayoutInflater layoutInflater;
					
			public GridAdapter_Parents(Context context,List<ParentModel.ValueBean> _list)
			{
				list = _list;
				this.layoutInflater = LayoutInflater.from(context);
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
				
				View view = null;
				if (this.layoutInflater != null) {
					view = layoutInflater.inflate(R.layout.mineparentlist_item, null);
					
					TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
					name_tv.setText(list.get(position).getRealName());
					TextView id_tv = (TextView) view.findViewById(R.id.id_tv);
					id_tv.setText(String.valueOf(list.get(position).getId()));

					final ImageView pic_iv = (ImageView) view.findViewById(R.id.pic_iv);
					
					if(list.get(position).getId() == 0){
						pic_iv.setImageResource(R.drawable.mine_joinclass);
					}else {
						if("".equals(list.get(position).getAvatar()) == false && list.get(position).getAvatar() != null){
							// The cached path is looked up with loadClassAvatar keyed by the
							// parent id, using the same "1", empty or null rule.
							if("1".equals(AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId()))) || "".equals(AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId()))) || AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId())) == null){
								new Thread(new Runnable() {
									@Override
									public void run() {
										final Drawable dr = loadImageFromUrl(list.get(position).getAvatar());
										pic_iv.post(new Runnable() {
											@Override
											public void run() {
												if(dr != null){
													pic_iv.setImageDrawable(dr);
												}else{
													pic_iv.setImageResource(R.drawable.avatar_loading);
												}
											}
										});
									}
								}).start();	
							}else{
								Log.e("", "====!!!!!!!============" + AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId())));
								pic_iv.setImageBitmap(getDiskBitmap(AppPreferences.loadClassAvatar(String.valueOf(list.get(position).getId()))));
							}
						}
					}
					
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(list.get(position).getId() != 0){
								startActivity(new Intent(Mine.this,ParentInfoActivity.class).putExtra("id", list.get(position).getId())
										.putExtra("number", list.get(position).getNumber()));
							}else{
								startActivity(new Intent(Mine.this,BindParentMain.class));
							}
						}
					});
					
				}
				return view;
			}
		}
		
	/**
	 * Dispatches worker results on the main thread: 1 is the class reply, 2 a reload request, 3
	 * the parent reply and 9 a failure; other codes are ignored.
	 */
	class MessageHandler extends Handler
	{
		public MessageHandler(Looper looper) 
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				//加载数据刷新
				case 1:
					// Ap.getMap turns the reply into a map; a "result" of "0" means success, and
					// any other value shows the server's message or, when there is none, the
					// generic error.
					Map<String,Object> backmap = Ap.getMap(msg.obj.toString());
					String result = backmap.get("result").toString();
					if(!"0".equals(result))
					{
						if(backmap.get("message")!=null)
						{
							showMessageDialog(backmap.get("message").toString(),false);
						}else{
							showMessageDialog(getString(R.string.backdataerror),false);
						}
					}else{
						// value carries the class array as text for getData.
						String value = backmap.get("value").toString();

						classlist.clear();
						// The field now points to a new list, so the adapter created below is
						// bound to it rather than to the cleared one.
						classlist = getData(value);
						
						//添加班级按钮
						ClassesModel model = new ClassesModel();
						model.setId(0);
						model.setName("加入新班级");
						model.setNumber("0");
						classlist.add(model);
						
						//gridview绑定班级列表
						classes_adapter = new GridAdapter_Classes(Mine.this, classlist);
						// A new adapter is set each time instead of notifying the old one, because
						// the list object itself changed.
						classes_gridview.setAdapter(classes_adapter);
					
						//头像
						if ("".equals(AppPreferences.loadAvatar()) == false && AppPreferences.loadAvatar() != null){
							// Reached when a remote avatar is recorded: a stored local copy is
							// decoded from disk, otherwise the image is downloaded from AVATARURL;
							// with no remote avatar the loading image is shown.
							if("".equals(AppPreferences.loadUserAvatar_Local()) == false && AppPreferences.loadUserAvatar_Local() != null){
								head_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
								head_pic.setImageBitmap(getDiskBitmap(AppPreferences.loadUserAvatar_Local()));
							}else {
								AVATARURL = AppPreferences.loadAvatar();
				            	new Thread(new Runnable() {
									@Override
									public void run() {
										final Drawable dr = loadImageFromUrl(AVATARURL);
										head_pic.post(new Runnable() {
											@Override
											public void run() {
												head_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
												// dr is null when the download failed, which clears
												// the image.
												head_pic.setImageDrawable(dr);
											}
										});
									}
								}).start();	
							}
							
						} else {
							head_pic.setImageResource(R.drawable.avatar_loading);
						}
					}
					break;
					
				//班级信息变更刷新
				case 2:
					getClasses();
					break;
					
				case 3:
					Gson gson = new Gson();
					// Parses the parent reply with Gson; a result of 0 means success, anything
					// else shows the generic error.
					ParentModel parentModel = gson.fromJson(msg.obj.toString(), ParentModel.class);
					int parentResult = parentModel.getResult();
					if("0".equals(parentResult)||parentResult == 0){									
						// Taken before filtering, so it counts parents of every status.
						parentSize = parentModel.getValue().size();
						parentlist.clear();
						// getDataForParent parses the same text again and keeps only parents with
						// status 1.
						parentlist = getDataForParent(msg.obj.toString());
						
						//添加绑定家长按钮
						ParentModel.ValueBean model = new ParentModel.ValueBean();
						model.setId(0);
						model.setRealName("绑定家长");
						model.setNumber("0");
						parentlist.add(model);
						
						//gridview绑定家长列表
						parents_adapter = new GridAdapter_Parents(Mine.this, parentlist);
						parents_gridview.setAdapter(parents_adapter);
					
						// Glide loads asynchronously with the loading image as placeholder; case 1
						// also sets head_pic, so the later of the two decides what stays.
						Glide.with(Mine.this).load(AppPreferences.loadAvatarUrl()).placeholder(R.drawable.avatar_loading).into( head_pic);
					}else{
						showMessageDialog(getString(R.string.backdataerror),false);
					}
					
					break;
				case 9:
					showMessageDialog(getString(R.string.backdataerror),false);
					break;
				default:
					break;
			}
		}
	}
	
	//显示信息框
	private void showMessageDialog(String content,final boolean isNetwork)
	{
		// show() comes before setContentView so the dialog's window exists and the custom layout
		// replaces its default content.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
		content_tv.setText(content);
		final Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
		
		// isNetwork true shows cancel and a confirm that opens network settings; false shows only
		// a confirm that closes the dialog. Every call in this class passes false.
		if(isNetwork)
		{
			cancle_btn.setVisibility(View.VISIBLE);
			confirm_btn.setText("设置网络");
		}else{
			cancle_btn.setVisibility(View.GONE);
			confirm_btn.setText("确认");
		}
		
        confirm_btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				if(isNetwork)
				{
					alertDialog.dismiss();
					Ap.openNetworkConfig(Mine.this);
				}else{
					alertDialog.dismiss();
				}

			}
		});
        
        cancle_btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				alertDialog.dismiss();
			}
		});
	}
	
	//处理物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		//按下键盘上返回按钮
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Same result as the title-bar button; returning true consumes the key so the default
			// back handling does not run, while other keys go to super.
			String clname = "";
			if (classlist.size() > 0) {
				clname = classlist.get(0).getName();
			}
			setResult(2, getIntent().putExtra("clname", clname));
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
