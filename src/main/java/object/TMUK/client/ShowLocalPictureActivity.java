/*
 * Shows a swipeable gallery of locally stored camera snapshots passed in through the launching
 * Intent, with the capture time read from each file name and a count line, and lets the user
 * delete one or all pictures or share the current one. onCreate reads the Intent extras and builds
 * the gallery adapter over arrayList, and onItemSelected keeps the position field in step with the
 * gallery. The share actions and the delete button act on that position field. A deletion removes
 * the database record through DatabaseUtil, then the file, then the list entry, and leaving by the
 * back button or back key returns the changed list as the activity result. Taps on the gallery
 * toggle the top and bottom bars, which a delayed handler message hides 1.5 seconds after start,
 * and sharing goes through a popup that dispatches to WeChat, QQ, Tencent Weibo, Sina Weibo or the
 * system share chooser.
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;

import object.p2pipcam.adapter.ShowLocPicGalleryAdapter;
import object.p2pipcam.customComponent.MyGallery;
import object.p2pipcam.dialog.GetShareToQQParamsDialog;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.UtilByWeiXin;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName ShowLocalPictureActivity.java
 * @Description: 该Activity用于展示本地图片墙
 */
public class ShowLocalPictureActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener,MyGallery.MyGalleryEvent{
	
	/**
	 * Log tag, also used by shareThread and the delete-all loop.
	 */
	private String TAG = "ShowLocalPictureActivity";
	/**
	 * Index in arrayList of the picture currently shown. It starts from the "position" extra and
	 * is updated by onItemSelected, and every share method and the delete button read it.
	 */
	private int position;
	/**
	 * Set in onCreate from the default display; public and static, so they can be read without an
	 * instance.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private RelativeLayout topLayout, bottomLayout;
	private TextView tvTitle,mTv_TakeTime,mTv_TakeDate,mTv_Sum,tvNoPics;
	private String strDate, strCameraName, strDID;
	private MyGallery mGallery;
	private ShowLocPicGalleryAdapter mAdapter;
	/**
	 * Each map holds at least a "path" entry with the picture file path. The adapter wraps this
	 * same list, so every removal must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> arrayList;
	private DatabaseUtil mDbUtil;
	private Button btnBack;
	private ImageButton btnShared;
	private Button btnDelete;
	private String desc ;
	/**
	 * DELETE and DELETEALL serve both as context-menu item ids and as the type argument to
	 * showDeletDialog.
	 */
	private final int DELETE = 0;
	private final int DELETEALL = 1;
	private ProgressDialog dialog;
	/**
	 * Rebuilt by each Sina upload callback before being posted to handler.
	 */
	private Message message; 

	/**
	 * Held statically, so the registered callback outlives any single activity instance until it
	 * is replaced.
	 */
	private static DeletePicInterface deletePicInterface;
	
	/**
	 * @Description: 删除图片的回调接口
	 **/
	public static interface DeletePicInterface{
		void delPic(String picPath,boolean forAll);
	}
	
	/**
	 * Replaces the static callback; passing null clears it.
	 */
	public static void setDeletePicInterface(DeletePicInterface dpi){
		deletePicInterface = dpi;
	}
	

	/**
	 * Created anew on each QQ or Tencent Weibo click; onActivityResult forwards results to it.
	 */
	private Tencent mTencent;
	private LinearLayout shared_by_sina, shared_by_qq, shared_by_qqzone,shared_by_qqweibo,
					  shared_by_weixin, shared_by_weixinquan;
	private PopupWindow pop;

	//获取新浪accesstoken和openid
	private String sinatoken,sinaexpires_in,sinauid;
	/**
	 * Loaded by getQQInfo from preferences; each is null when never saved.
	 */
	private String qqAccessToken,qqexpires_in,qqOpenId;
	//获取新浪name
	private String sinaname;
	/**
	 * App ids passed to WXAPIFactory and Tencent.createInstance respectively.
	 */
	private static final String weixinAppkey = "YOUR_WEIXIN_APP_ID";
	private static final String qqAppkey = "YOUR_QQ_APP_ID";
	/**
	 * The WeChat thumbnail is scaled to exactly 150x150 px, ignoring the picture's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI weixinApi;
	private SsoHandler Mssohandler;
	private Weibo weibo;
	/**
	 * Public and static; replaced by AuthDialogListener each time Sina authorization succeeds.
	 */
	public static Oauth2AccessToken accToken  ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getDataFromOther must run before the adapter is built, because the adapter receives
		// arrayList.
		super.onCreate(savedInstanceState);
		/**
		 * @decription 获取数据
		 */
		getDataFromOther();			
		
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showlocalpicture);
		screenWidth  = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		mDbUtil = new DatabaseUtil(this);
		findView();
		// The adapter and this activity share one list instance, so deletions made in
		// showDeletDialog appear once notifyDataSetChanged is called.
		mAdapter = new ShowLocPicGalleryAdapter(ShowLocalPictureActivity.this, arrayList);
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemSelectedListener(this);
		// Registering this activity makes a long press on a gallery item open onCreateContextMenu.
		mGallery.setOnCreateContextMenuListener(this);
		mGallery.setMyTouch(this);
		mGallery.setSelection(position);
		tvTitle.setText(strCameraName);
		mTv_TakeDate.setText(strDate);
		desc = getResources().getString(R.string.sum_pic);
		// Count first, then the 1-based index: 10 pictures starting at position 2 display desc
		// followed by "10/3".
		mTv_Sum.setText(desc+arrayList.size()+"/"+(position+1));
		// After 1500 ms, case 1 of mHandler hides both bars.
		mHandler.sendEmptyMessageDelayed(1, 1500);
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	// 添加菜单项
	menu.setHeaderTitle(R.string.list_option);
	// The item ids DELETE (0) and DELETEALL (1) are matched in onContextItemSelected.
	menu.add(0,DELETE, 0, R.string.delete_local_picture);
	menu.add(0,DELETEALL, 0, R.string.delete_local_all_picture);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu comes from the gallery, so menuInfo is AdapterContextMenuInfo. pos is the
		// long-pressed item, which can differ from the position field.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = menuInfo.position;
		Log.i("info", "position----"+pos);
		switch (item.getItemId()) {
		case DELETE: {
			showDeletDialog(DELETE,pos);
			break;
		}
		case DELETEALL: {
			showDeletDialog(DELETEALL,pos);
			break;
		}
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 方法说明：从外界获取传递过来的数据
	 */
	private void getDataFromOther() {
		// Each extra may be absent: a missing "position" gives 0, and a missing "list" leaves
		// arrayList null.
		Intent intent = getIntent();
		if (intent != null) {
			Log.d("tag", "intent!=null");
			strDID = intent.getStringExtra("did");
			strDate = intent.getStringExtra("date");
			strCameraName = intent.getStringExtra("camera_name");
			position = intent.getIntExtra("position", 0);
			// Unchecked cast; the caller must have put an ArrayList of maps under "list".
			arrayList = (ArrayList<Map<String, Object>>) intent
					.getSerializableExtra("list");
		}else{
			Log.d("tag", "intent==null");
		}
	}

	/**
	 * 方法说明：FindView
	 */
	private void findView() {
		btnShared = (ImageButton) findViewById(R.id.btn_shared);
		mGallery = (MyGallery) findViewById(R.id.showlocalpic_gallery);
		mTv_TakeTime = (TextView) findViewById(R.id.takepic_time);
		mTv_TakeDate = (TextView) findViewById(R.id.takepic_date);
		mTv_Sum = (TextView) findViewById(R.id.picdesc);
		btnBack = (Button) findViewById(R.id.back);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		tvTitle = (TextView) findViewById(R.id.takepic_title);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
		tvNoPics = (TextView)findViewById(R.id.localpic_tv_nopic);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.top);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.top_bg);
		// One tiled drawable serves as the background of both the top and bottom bars; REPEAT
		// fills each bar with the decoded image.
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		/**
		 * @apiNote 像素抖动 ，此apiNoet使bitmap更平滑
		 */
		drawable.setDither(true);
		layout.setBackgroundDrawable(drawable);
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottom.setBackgroundDrawable(drawable);
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnShared.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Returns the possibly shrunken list to the caller with result code 1, then finishes.
			mAdapter.notifyDataSetChanged();
			Intent data = new Intent();
			data.putExtra("list", arrayList);
			setResult(1,data); 
			finish();
		break;
		case R.id.shared_by_sina:
			Log.i("info", "shared_by_sina");
			sharedToSina();
			break;
		case R.id.shared_by_qq:	   
			// Credentials from getQQInfo must be loaded before OnClickSharedToQQ applies them to
			// the fresh Tencent instance.
			mTencent = Tencent.createInstance(qqAppkey, this);
			getQQInfo();
			OnClickSharedToQQ();						
			break;
		case R.id.shared_by_qqzone:
			sharedPic();
			break;
		case R.id.shared_by_weixin:
			sharedToWeiXin(true);
			break;
		case R.id.shared_by_weixinquan:
			sharedToWeiXin(false);
			break;
		case R.id.shared_by_qqweibo:
			mTencent = Tencent.createInstance(qqAppkey, this);
			getQQInfo();
			sharedToQQWeiBo();
			break;
		case R.id.btn_shared:
			// With an empty list no popup opens, since every share method indexes arrayList at
			// position.
			if (arrayList.size() > 0) {
				showSharedPopupWindow();
			}
			break;
		case R.id.btn_delete:
			if (arrayList.size() > 0) {
				// Deletes the picture currently shown, whereas the context menu deletes the
				// long-pressed one.
				showDeletDialog(DELETE, position);
			}
			break;
		default:
			break;
		}
    
	}
    /**
     * @Description: share photo to weixin
     * @param isSession : true-scene 0 (chat session), false-scene 1 (moments timeline)
     */
    private void sharedToWeiXin(boolean isSession) {
		// The API is created and registered on every call. When WeChat is not installed nothing is
		// sent and the user gets no feedback.
		weixinApi = WXAPIFactory.createWXAPI(getApplicationContext(), weixinAppkey, true);
		weixinApi.registerApp(weixinAppkey);
		Log.i("info", "isWXAppInstalled"+weixinApi.isWXAppInstalled());
		if(weixinApi.isWXAppInstalled()){
			String path =  (String)arrayList.get(position).get("path");
			//初始化一个WXImageObject,设置路径
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(path);
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			//设置缩略图
			Bitmap bmp = BitmapFactory.decodeFile(path);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = UtilByWeiXin.bmpToByteArray(thumbBmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			// Scene 0 is the chat session and scene 1 the timeline, as the javadoc states.
			req.scene = isSession ? 0 : 1;
			weixinApi.sendReq(req);
		}
	}  
    
   
	private String buildTransaction(final String type) {
		// The type followed by the current milliseconds, for example "img" plus the millisecond
		// count; a null type gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

    /**
     * @function:  share picture to Tencent Weibo
     */
	private void sharedToQQWeiBo() {
		    //获取保存的accessToken
    	if(qqOpenId!=null && qqAccessToken!=null && qqexpires_in!=null){
    		mTencent.setOpenId(qqOpenId);
        	mTencent.setAccessToken(qqAccessToken, qqexpires_in+"");
    	}
    	String filePath =  (String)arrayList.get(position).get("path");
		// With no valid session the SDK is logged out and nothing is posted.
		if (mTencent.isSessionValid()) {
        	Bundle bundle = new Bundle();
        	bundle.putString("format", "xml");
        	bundle.putString("content", "#eye4\u93c5\u9e3f\u5158\u6d5c\ufffd");
        	Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        	ByteArrayOutputStream baos=new ByteArrayOutputStream();
        	// JPEG quality 40 shrinks the upload. The bytes go under "pic" in a POST to
        	// "t/add_pic_t", and because BaseApiListener gets needReAuth false, its
        	// reauthorization branch never runs here.
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        	byte[] buff = baos.toByteArray();
        	bundle.putByteArray("pic", buff);
        	mTencent.requestAsync("t/add_pic_t", bundle, "POST", new BaseApiListener("add_pic_t",false), null);		
        	
			// Safe to recycle here, because the compressed bytes are already copied into buff.
			bitmap.recycle();
		}else{
			mTencent.logout(this);
		}
		
	}
	
	/**
	 * @function: 获取保存的AccessToken
	 */
	public void getQQInfo() {
		// Reads the "qq_username" preferences; missing keys yield null, which makes the credential
		// step in the share methods skip.
		SharedPreferences sp = getSharedPreferences("qq_username", MODE_PRIVATE);
		qqAccessToken = sp.getString("qqToken", null);
		qqOpenId = sp.getString("qqopenid", null);
		qqexpires_in = sp.getString("expires_in", null);
	}
	
	
    /**
     * @Function: share piture to QQ
     */
	private void OnClickSharedToQQ() {
    	//获取保存的accessToken
    	if(qqOpenId!=null && qqAccessToken!=null && qqexpires_in!=null){
    		mTencent.setOpenId(qqOpenId);
        	mTencent.setAccessToken(qqAccessToken, qqexpires_in+"");
    	}
		String filePath =  (String)arrayList.get(position).get("path");
		// The dialog collects share parameters for the file. On completion it stores them in
		// shareParams, then starts a thread that runs shareThread.
		new GetShareToQQParamsDialog(ShowLocalPictureActivity.this, filePath, new GetShareToQQParamsDialog.ShareToQQParamsListener() {
			
			@Override
			public void onComplete(Bundle params) {
				shareParams = params;					
		        Thread thread = new Thread(shareThread);
		        thread.start();
			}
		}).show();
	}
	
    /**
     * Written by the dialog callback before the worker thread starts, then read by shareThread on
     * that thread.
     */
    Bundle shareParams = null;
	Runnable shareThread = new Runnable() {

		@Override
		public void run() {
			Log.v(TAG, "Begin Thread");
			// doShareToQQ runs on the worker thread. The empty message afterwards only makes
			// shareHandler log arg1, which is 0.
			doShareToQQ(shareParams);

	        Message msg = shareHandler.obtainMessage();
	        shareHandler.sendMessage(msg);
		}

	};
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs on the main
	 * looper.
	 */
	Handler shareHandler = new Handler(){
		public void handleMessage(Message msg) {
			Log.v("info", "handleMessage:" + msg.arg1);
		}
	};
	/**
	 * @function: share picture to QQ by using share API
	 */
	 private void doShareToQQ(Bundle params){
		  // All three callbacks only log; no result reaches the user.
		  mTencent.shareToQQ(this, params, new IUiListener(){
			  
			   @Override
			   public void onError(UiError e) {
				   Log.i("info", "onError");				
			   }
			   
			   @Override
			   public void onComplete(JSONObject response) {
				   Log.i("info", "JSONObject"+response.toString());
			   	
			   }
			   
			   @Override
			   public void onCancel() {
				   Log.i("info", "onCancel");
				   
			   }    
			  });
		 

	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Forwards every activity result to the Tencent instance so that its login and share flows
		// can complete.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

     /**
      * @function   get Sina Info
      */
    public void getSinaInfo(){
    	Log.i("info", "getSinaInfo");
    	// Loads the Sina token and expiry from the "sinaInfo" preferences; missing keys give null.
    	SharedPreferences sp = getSharedPreferences("sinaInfo", MODE_PRIVATE);
    	sinatoken = sp.getString("token", null);
    	sinaexpires_in = sp.getString("expires_in", null);
    	Log.i("info", "sinatoken"+sinatoken+"=="+"sinaexpires_in=="+sinaexpires_in);

    }
    
	/**
	 * @function: share pic to sinaWeiBo
	 */
	public void sharedToSina() {
		//新浪分享
        weibo = Weibo.getInstance(LoginActivity.CONSUMER_KEY, LoginActivity.REDIRECT_URL);
        Mssohandler = new SsoHandler(this,weibo);  
        Mssohandler.authorize(new AuthDialogListener());
	}
	
	/**
	 * On successful authorization, builds a token and uploads the current picture; the error,
	 * exception and cancel callbacks do nothing.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		
	        @Override
	        public void onComplete(Bundle values) {
	            sinatoken = values.getString("access_token");
	            sinaexpires_in = values.getString("expires_in");
	            sinauid = values.getString("uid");
	            accToken = new Oauth2AccessToken(sinatoken, sinaexpires_in);

	            Log.i("info", "sinatoken"+sinatoken+"---"+sinaexpires_in);
	            StatusesAPI api = new StatusesAPI(accToken);
	            String filePath =  (String)arrayList.get(position).get("path");
	            // pop always exists at this point, because the Sina option is reachable only from
	            // the popup.
	            pop.dismiss(); 
	            // Each upload callback dismisses the progress dialog if one exists, then posts
	            // what 0 on failure or what 1 on success. handler shows a toast only for 1.
	            api.upload("#eye4\u93c5\u9e3f\u5158\u6d5c\ufffd", filePath, "0", "0", new RequestListener() {
					
					@Override
					public void onIOException(IOException e) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// A fresh Message is needed each time, because a Message that has been
						// sent cannot be sent again.
						message = new Message();
						message.what = 0;
						handler.sendMessage(message);
						Log.i("info", "...");
					}
					
					@Override
					public void onError(WeiboException e) {
						if (dialog != null) {
							dialog.dismiss();
						}
						message = new Message();
						message.what = 0;
						message.obj = e;
						handler.sendMessage(message);
						Log.i("info", "onError"+e);
						
					}
					
					@Override
					public void onComplete(String response) {
						if (dialog != null) {
							dialog.dismiss();
						}
						message = new Message();	
	                    message.what = 1;
						message.obj = response;
						handler.sendMessage(message);
						Log.i("info", "onError"+response);
					}
				});
	            
	        }

	        @Override
	        public void onError(WeiboDialogError e) {
	            
	        }

	        @Override
	        public void onWeiboException(WeiboException e) {
	            
	        }

	        @Override
	        public void onCancel() {
	            
	        }
	    }
	
	RequestListener requestListener = new RequestListener() {
		public void onIOException(IOException e) {
		}

		public void onError(WeiboException e) {

		}

		public void onComplete(String response) {
			try {
				// A response without "name" throws JSONException, which is caught and printed,
				// leaving sinaname unchanged.
				JSONObject jsonObj = new JSONObject(response);
				sinaname = jsonObj.getString("name");
				System.out.println("--screen_name" + sinaname);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressWarnings("deprecation")
	public void showSharedPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.shared_img_popupwindow, null);        
        // Centred over the gallery. The empty BitmapDrawable background together with focusable
        // and outside-touchable lets a tap outside or the back key dismiss the popup.
        pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable()); 
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        
        pop.showAtLocation(mGallery, Gravity.CENTER, 0, 0);
     
        // Each option routes to onClick, which tells them apart by view id.
        shared_by_sina = (LinearLayout)view.findViewById(R.id.shared_by_sina);
        shared_by_sina.setOnClickListener(this);
        shared_by_qq   = (LinearLayout)view.findViewById(R.id.shared_by_qq);
        shared_by_qq.setOnClickListener(this);
        shared_by_qqzone = (LinearLayout)view.findViewById(R.id.shared_by_qqzone);
        shared_by_qqzone.setOnClickListener(this);
        shared_by_weixin = (LinearLayout)view.findViewById(R.id.shared_by_weixin);
        shared_by_weixin.setOnClickListener(this);
        shared_by_weixinquan = (LinearLayout)view.findViewById(R.id.shared_by_weixinquan);
        shared_by_weixinquan.setOnClickListener(this);
        shared_by_qqweibo = (LinearLayout)view.findViewById(R.id.shared_by_qqweibo);
        shared_by_qqweibo.setOnClickListener(this);

	}
	/**
	 * @fuction: implement system share function.(实现系统分享功能）
	 */
	public void sharedPic(){
		String filePath =  (String)arrayList.get(position).get("path");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri uri = Uri.fromFile(new File(filePath)); 
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "\u6fc2\u85c9\u5f38\u93ba\u3128\u5d18");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "#eye4\u93c5\u9e3f\u5158\u6d5c\ufffd \u9361\ue7d2\u7d1d\u93b4\u621e\ue11c\u9366\u3124\u5a07\u9422\u3125\u2589\u7459\u55da\u63ea\u6434\u98ce\u6b91eye4\u93c5\u9e3f\u5158\u6d5c\u621e\u5abf\u93bd\u52ea\u7c21\u6d93\ufffd\u7d36\u9365\u5267\u5896\u951b\u5c7c\u7d98\u6d94\u71b8\u6f75\u7487\u66e1\u762f\u935d\u582c\u7d12");  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        intent.putExtra(Intent.EXTRA_STREAM, uri);  
        startActivity(Intent.createChooser(intent, "eye4\u93c5\u9e3f\u5158\u6d5c\u621d\u6d58\u9417\u56e7\u578e\u6d5c\ufffd"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back button, but returns super's value, so the default back
		// handling still finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAdapter.notifyDataSetChanged();
			Intent data = new Intent();
			Log.i("info", "back时arrayList-----size"+arrayList.size()+"......."+arrayList.toString());
			data.putExtra("list", arrayList);
			
			setResult(1, data); 
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 方法说明： 从文件名中抽取第11到16位的拍照时间，并把"_"换成":"
	 * @param filePath
	 * @return
	 */
	private String getContent(String filePath) {
		String time;
		// Takes the name after the last "/" and reads characters 11 to 15. For a name whose
		// characters 11 to 15 are "12_30", this returns the takepicture_time text followed by
		// "12:30"; a name shorter than 16 characters throws StringIndexOutOfBoundsException.
		String name = filePath.substring(filePath.lastIndexOf("/") + 1);
		time = name.substring(11, 11 + 5);

		time = time.replace("_", ":");

		return getResources().getString(R.string.takepicture_time)+time;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The parameter shadows the field, so this.position is needed to store the selection.
		this.position = position;
		String path =  (String)arrayList.get(position).get("path");
		String content= getContent(path);
		mTv_TakeTime.setText(content);
		mTv_Sum.setText(desc+arrayList.size()+"/"+(position+1));	
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}

	// 显示删除对话框
	private void showDeletDialog(final int type,final int position) {
		Log.i("info", "type======"+type);
		// This local dialog shadows the ProgressDialog field of the same name.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.del_alert);
		dialog.setPositiveButton(R.string.str_ok, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Saved before removal to compute the 1-based index shown in the count line
				// afterwards.
				int tempposition=position;
				// The database stays open for the whole confirm action and is closed at its end.
				mDbUtil.open();
				switch (type) {
				case DELETE:
					Log.d("tag", "arrayList.size:"+arrayList.size());
					Map<String, Object> map = arrayList.get(position);
					String filePath = (String) map.get("path");
					Log.i("info", "111111==="+filePath);
					// The file and list entry are removed only when the database reports the
					// record deleted; otherwise nothing changes.
					if (mDbUtil.deleteVideoOrPicture(strDID, filePath,"picture")) {
						//delete successfully
						File file = new File(filePath);
						if (file != null) {
							file.delete();
							// Removing the only picture hides the time and shows a count of 0.
							if(1 == arrayList.size()){
								mTv_TakeTime.setVisibility(View.INVISIBLE);
								mTv_Sum.setText(desc+"0");
								map.clear();
								arrayList.remove(position);				
								mAdapter.notifyDataSetChanged();	

							}else{
								
								 // Removing the last picture shows the previous one's time. For
								 // example, deleting position 4 of 5 leaves 4 pictures and shows
								 // "4/4".
								 if(position==arrayList.size()-1){
									String path =  (String)arrayList.get(position-1).get("path");
									Log.i("info", "111111111111=="+path);
									String content= getContent(path);
									mTv_TakeTime.setText(content);
									map.clear();
									arrayList.remove(position);
									
									mTv_Sum.setText(desc+arrayList.size()+"/"+(tempposition));
									mAdapter.notifyDataSetChanged();	
								}else{
									// Otherwise the next picture slides into this slot. Deleting
									// position 1 of 5 raises tempposition to 2 and shows "4/2".
									String path =  (String)arrayList.get(position+1).get("path");
									String content= getContent(path);
									mTv_TakeTime.setText(content);
									tempposition++;
									map.clear();
									arrayList.remove(position);
									mTv_Sum.setText(desc+arrayList.size()+"/"+tempposition);
									mAdapter.notifyDataSetChanged();
								}
							}		
						}
					}
					break;
				case DELETEALL:
					// Every entry is visited whatever the database result. Entries whose database
					// delete failed keep their files, but still leave the list when it is cleared
					// below.
					for (int i = 0; i < arrayList.size(); i++) {
						Map<String, Object> map2 = arrayList.get(i);
						String filePath2 = (String) map2.get("path");
						Log.d(TAG, "filePath:" + filePath2);
						if (mDbUtil.deleteVideoOrPicture(strDID, filePath2,"picture")) {// delete
																				// successfully
						Log.d(TAG, "delete all: position:" + i);
						File file = new File(filePath2);
						if (file != null) {
							file.delete();
						}
						} else {// delete failure
							Log.d(TAG, "delete fail:" + i);
						}
						map2.clear();
					}
					arrayList.clear();
					mTv_TakeTime.setVisibility(View.INVISIBLE);
					mTv_Sum.setText(desc+"0");
					mAdapter.notifyDataSetChanged();
					break;
				}
				
				/**
				 * @description 如果图片全部删除，显示无图片的textview
				 */
				if(arrayList.size() == 0){
					
					// When nothing is left, shows the no-pictures text, forces both bars visible
					// and sets isShowing to match, so the next tap hides them.
					tvNoPics.setVisibility(View.VISIBLE);
					isShowing =true;
					topLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
				}
				
				mDbUtil.close();
			}
		});
		dialog.setNegativeButton(R.string.str_cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears and drops the list when the activity is destroyed.
		if (arrayList != null) {
			arrayList.clear();
			arrayList = null;
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only when the activity handles configuration changes itself. It rebuilds the
		// adapter and gallery wiring as onCreate does and keeps the current position.
		mAdapter = null;
		mAdapter = new ShowLocPicGalleryAdapter(ShowLocalPictureActivity.this, arrayList);
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemSelectedListener(this);
		mGallery.setOnCreateContextMenuListener(this);
		mGallery.setMyTouch(this);
		mGallery.setSelection(position);
		
	}

	//mGallery的touch事件回调
	private float x1=0,x2=0,y1=0,y2=0;
	/**
	 * Tracks whether the top and bottom bars are visible; myTouch, mHandler and showDeletDialog
	 * keep it in step.
	 */
	private boolean isShowing = false;
	float beforeLenght = 0,afterLenght = 0;
	boolean isScale = false;
	float currentScale = 1.0f;
	@Override
	public void myTouch(MotionEvent event) {
		Log.d("tgg", "ShowLoc myTouch ");
		// ACTION_MASK strips the pointer index, so multi-touch events map to the basic action
		// codes.
		switch (event.getAction()&MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			Log.d("tgg", "ShowLoc down ");
			x1 = event.getX();
			y1 = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("tgg", "ShowLoc move ");
			x2 = event.getX();
			y2 = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			Log.d("tgg", "ShowLoc up ");
			x2 = event.getX();
			y2 = event.getY();
			// Movement under 25 px on both axes counts as a tap. Down at (100,200) and up at
			// (110,215) toggles the bars, while up at (160,200) is treated as a swipe and only
			// logged.
			if(Math.abs(x1-x2)<25&&Math.abs(y1-y2)<25){
				if(isShowing){
					isShowing = false;
					topLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
				}else{
					isShowing = true;
					topLayout.setVisibility(View.VISIBLE);
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}else{
				Log.d("tgg", "ShowLoc up fling ");
			}	

			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 1, sent from onCreate, is handled.
			switch ( msg.what) {
			case 1:
				isShowing = false;
				topLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
		
	};
		
	/**
	 * Checks the "ret" field of Tencent API responses and, for 100030 when reauthorization was
	 * requested, starts incremental authorization; every error callback is empty.
	 */
	private class BaseApiListener implements IRequestListener {
	    private String mScope = "all";
	    private Boolean mNeedReAuth = false;
	    
	    	public BaseApiListener(String scope, boolean needReAuth) {
	    		super();
	    		mScope = scope;
	    		mNeedReAuth = needReAuth;
	    	}
	    
		@Override
		public void onComplete(final JSONObject response, Object state) {	      
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			try {
				int ret = response.getInt("ret");
				if (ret == 100030 && mNeedReAuth) {
					// 增量授权，拉起增量授权界面
					Runnable r = new Runnable() {
						public void run() {
							mTencent.reAuth(ShowLocalPictureActivity.this, mScope,
									new BaseUiListener());
						}
					};
					// runOnUiThread makes reAuth start on the main thread, whichever thread
					// delivers onComplete.
					ShowLocalPictureActivity.this.runOnUiThread(r);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached when the response has no integer "ret".
				Log.e("toddtest", response.toString());
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
	
		}


		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
				
		}


	

		@Override
		public void onJSONException(JSONException e, Object state) {
		
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
				
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
				
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
		
		}
	}

	/**
	 * Shows a toast only for what 1 (upload success); failure messages with what 0 show nothing.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				Toast.makeText(ShowLocalPictureActivity.this, "\u9352\u55d5\u97e9\u93b4\u612c\u59db", Toast.LENGTH_LONG).show();
			}
		}
	} ;
	
	/**
	 * Passed to reAuth; all of its callbacks are empty.
	 */
	private class BaseUiListener implements IUiListener {
	    	
	    	@Override
		public void onComplete(JSONObject response) {
	    		doComplete(response);
		}
		
	    	protected void doComplete(JSONObject values) {
			
		}
	    public BaseUiListener() {
	    }
	    @Override
	    public void onError(UiError e) {
	    }
	    @Override
	    public void onCancel() {
	    }
		
	}

}
