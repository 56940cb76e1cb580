/*
 * Drives the login screen: it restores saved credentials, then signs the user in either by account
 * name and password or through QQ or Sina Weibo OAuth, and on success opens MainActivity and
 * closes itself. Every path ends in a SOAP call to the same web service, made on a worker thread.
 * Account login calls Login2, while the QQ and Weibo SDK callbacks first collect a token, an open
 * id and a nickname, then call OAuthQQ or OAuthsinaWeibo. Replies are strings compared against
 * fixed codes, and failures reach the UI through Handlers that show toasts. startin() and
 * startLogin() form the shared final step, and onStop() writes the name, and optionally the
 * password, back to the "userinfo" preferences that findView() reads at startup.
 */
package object.TMUK.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import vstc2.nativecaller.NativeCaller;

/**
 * Acts as the click listener for every button and image on the screen, and as the cancel listener
 * of the progress dialog, so that cancelling the dialog can interrupt the account login thread.
 */
public class LoginActivity extends Activity implements View.OnClickListener,DialogInterface.OnCancelListener
{
	// 基本数据
	private static final String LOG_TAG = "LoginActivity";
	private Context ctxContext;
	/**
	 * Holds the worker started by doClick(); onCancel reads it to interrupt an account login that
	 * is still running.
	 */
	private Thread loginThread;//这个线程不是多余 别删除
	/**
	 * Set only in doClick(); startLogin() compares it with endTime to keep the dialog up for about
	 * a second. For QQ and Weibo logins it stays 0 unless an account login ran first, so the
	 * difference is huge and no wait happens.
	 */
	private long startTime;
	private long endTime;	
	private Button btnLogin;
	private Button btnregister;
	private Button btnCancel;

	private TranslateAnimation mShowAnimation;
	/**
	 * 账号输入部分
	 */
	private EditText user;
	private EditText pwd;
	/**
	 * QQ输入部分
	 */
	private String token;
	/**
	 * Weibo token built in AuthDialogListener.onComplete and handed to UsersAPI; being static, it
	 * outlives this activity instance.
	 */
	public static Oauth2AccessToken accToken;
	private String qqAccessToken;
	private String qqOpenId;
	/**
	 * Open id of the successful third-party path (the QQ openid or the Weibo uid); it stays null
	 * for account login but is still sent to MainActivity as OpenId.
	 */
	private String thirdLoginOpenId = null;
	private String qqNickName;
	private String qqExpiresIn;
	private ImageView qqLogin ;
	private ImageView imgSina;
	/**
	 * 登陆窗口
	 */
    private RelativeLayout login;
    private RelativeLayout login_buttom;
    private RelativeLayout login_oauth;
	public static boolean isCKZD=false;
	private static boolean isCKPWD=false;
	private CheckBox ckZD;
	private CheckBox ckPWD;
    /**
     * Extra read from the launching Intent; only the value "2", together with a checked
     * remember-password box, triggers automatic login in onCreate.
     */
    private String isLogin=null;
    private ProgressDialog progressdialog = null;
    private boolean isStart=false;
	/**
	 * 第三方登陆部分
	 * 0不是第三方登陆
	 * 1第三方登陆
	 */
	private String sinaname;
	private String sinauid;
	private String expires_in;
	/**
	 * 0 for account login and 1 after a QQ or Weibo login succeeds; startLogin() adds the name and
	 * pwd extras only when it is 0.
	 */
	private int isThirdLogin;
	/**
	 * 关于SharedPreferences
	 */
	public static SharedPreferences sp;
	/**
	 * Reassigned by every addUserInfo* call, so after a save both sp and editor point at the
	 * "userinfo" file.
	 */
	private SharedPreferences.Editor editor ;

	private Weibo weibo;
	private SsoHandler Mssohandler;

	private Tencent mTencent;
	private static final String qqAppkey = "YOUR_QQ_APP_ID";
	
    
    private String name;
    private String pass;
	/**
	 * 常量定义
	 */
	static final String REDIRECT_URL = "http://app.example";
	static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Comma-separated permission list passed to Tencent.login for the QQ session.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	
	/**
	 * webservice的一些常用值
	 */
    private static final String serviceNameSpace="http://127.0.0.1/";
    /**
     * SOAP method names; each is appended to serviceNameSpace to form the SOAPAction passed to
     * HttpTransportSE.call.
     */
    private static final String getSupportlogin="Login2";
    private static final String qqOauthLogin="OAuthQQ";
    private static final String sinaOauthLogin="OAuthsinaWeibo";
	private static final String guid="YOUR_SERVICE_GUID";
	private static final String getCameraList="GetDevsList";
	/**
	 * Endpoint that all three login paths post to.
	 */
	private static final String ConnectionURL="http://webservice.example/Service.asmx";



	/**
	 * Order matters: findView() must run before the auto-login check, because it fills the fields
	 * from preferences and sets ckPWD. BridgeService is started here and stopped again in
	 * onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		ctxContext=this.getApplicationContext();
		findView();
		getData();
		Intent sevice = new Intent();
		sevice.setClass(this, BridgeService.class);
		startService(sevice);

		// Automatic login needs a network, a checked remember-password box, isLogin equal to "2"
		// and both restored fields non-empty. Otherwise the user has to press the login button.
		if(isNetworkAvailable())
		{
			if(ckPWD.isChecked() && "2".equals(isLogin) )
			{
				if(!user.getText().toString().equals("") && !pwd.getText().toString().equals(""))
				{
					doClick();
				}
			}
		}else											
		{
			// With no connected network the user only sees a warning and no login starts.
			Toast.makeText(getApplicationContext(), getString(R.string.login_time_timeout), Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * A missing extra leaves isLogin null, and "2".equals(null) is false, so no automatic login
	 * happens.
	 */
	private void getData()
	{
		isLogin = this.getIntent().getStringExtra("isLogin");
		Log.i("info","is:"+isLogin);
	}
	

	/**
	 * Scans every network the ConnectivityManager reports and returns true on the first one in the
	 * CONNECTED state. A null manager or null array yields false. Example: wifi DISCONNECTED and
	 * mobile CONNECTED gives true.
	 */
	public boolean isNetworkAvailable() 
	{
		boolean flag = false;
		ConnectivityManager connectManager = (ConnectivityManager) getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectManager != null) 
		{
			NetworkInfo[] infos = connectManager.getAllNetworkInfo();
			if (infos != null) 
			{
				for (int i = 0; i < infos.length; i++) 
				{
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) 
					{
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Binds views, restores saved credentials, starts the slide-up animation and prepares the
	 * progress dialog; the dialog must exist before doClick() can show it.
	 */
	public void findView() 
	{
        qqLogin = (ImageView) findViewById(R.id.qq_oauth);
        qqLogin.setOnClickListener(this);
		imgSina=(ImageView) findViewById(R.id.sina_oauth);
		imgSina.setOnClickListener(this);
		
		login_buttom = (RelativeLayout) findViewById(R.id.login_buttom_layout);
		login_buttom.setOnClickListener(this);
		login_oauth= (RelativeLayout) findViewById(R.id.login_buttom_oauth);
		login_oauth.setOnClickListener(this);
		login = (RelativeLayout) findViewById(R.id.login_window);

		/**
		 * 账号输入部分
		 */
		ckPWD = (CheckBox) findViewById(R.id.login_cb_savepwd);
		// The checkbox takes the checkPwd flag saved by onStop(), so it reflects the last session.
		ckPWD.setChecked(isPwdCheck());
		pwd = (EditText) findViewById(R.id.login_edit_pwd);
		user = (EditText) findViewById(R.id.login_edit_account);
		//记住密码
		if(isPwdCheck())
		{
			// With remember-password on, both username and userpwd are restored.
			SharedPreferences preference = getSharedPreferences("userinfo", MODE_PRIVATE);
			String getName = preference.getString("username", "");
			String getPwd = preference.getString("userpwd", "");
			user.setText(getName);
			pwd.setText(getPwd);
		}
		else
		{
			// With it off, only the name is restored and the password field stays empty.
			SharedPreferences preference = getSharedPreferences("userinfo", MODE_PRIVATE);
			String getName = preference.getString("username", null);
			user.setText(getName);
		}


		Animation animation = AnimationUtils.loadAnimation(this, R.anim.login_up);
		login.setAnimation(animation);
		animation.start();
		
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnregister=(Button) findViewById(R.id.login_btn_register);
		btnLogin.setOnClickListener(this);
		btnregister.setOnClickListener(this);

		// Cancelling this dialog with Back calls onCancel below.
		progressdialog = new ProgressDialog(this);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setOnCancelListener(this);
	    progressdialog.setMessage(getResources().getString(R.string.login_progress));
	}
	/**
	 * Reads the checkPwd flag from "userinfo"; it is false when nothing has been saved yet.
	 */
	private boolean isPwdCheck()
	{
		SharedPreferences sharePreferences = getSharedPreferences("userinfo", MODE_PRIVATE);  
		return sharePreferences.getBoolean("checkPwd", false);

	}
	/**
	 * 登陆
	 */
	private void doClick()
	{
		// Records the start time for the minimum-wait check in startLogin(), then validates the
		// input. Both fields are trimmed, so a password of only spaces counts as empty and shows
		// the empty-password toast without starting a thread.
		isStart=true;
		 startTime = new Date().getTime();
		String getname = user.getText().toString().trim();
		String getpwd = pwd.getText().toString().trim();
		if(getname!=null && ! getname.equals("")){
			if(getpwd!=null && ! getpwd.equals(""))
			{
				// Marks this as an account login so that startLogin() forwards the name and pwd.
				isThirdLogin=0;
				progressdialog.show();
				// The SOAP call runs off the main thread; the thread is kept so that onCancel can
				// interrupt it.
				loginThread=new Thread(accountLogin);
				loginThread.start();
			}else{
				Toast.makeText(this, getResources().getText(R.string.login_password_emput), Toast.LENGTH_SHORT).show();

			}
		}else{
			Toast.makeText(this, getResources().getText(R.string.login_account_emput), Toast.LENGTH_SHORT).show();
		}		
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.login_btn_login:
			if(isNetworkAvailable())
			{
				doClick();
			}
			else											
			{
				Toast.makeText(getApplicationContext(), getString(R.string.login_time_timeout), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.login_btn_register:
			Intent intent=new Intent(this,RegisterActivity.class);
			startActivity(intent);
			overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left  );
			break;
		// Tapping the bottom bar swaps it for the OAuth panel, and tapping the OAuth panel swaps
		// back, so only one of them is visible at a time.
		case R.id.login_buttom_layout:
			login_buttom.setVisibility(View.GONE);
			login_oauth.setVisibility(View.VISIBLE);
			break;
		case R.id.login_buttom_oauth:
			login_oauth.setVisibility(View.GONE);
			login_buttom.setVisibility(View.VISIBLE);
			break;
		case R.id.sina_oauth:
			Log.i("info","!!!!!!!!!!!!!!!!!!!!!!!!");
			// The Weibo result arrives through onActivityResult, which forwards it to
			// authorizeCallBack; on success AuthDialogListener.onComplete runs.
			weibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
			Mssohandler= new SsoHandler(this,weibo);
			Mssohandler.authorize(new AuthDialogListener());
			break;
			//qq登录部分
		 case R.id.qq_oauth:
	        	// A new Tencent instance is created on every tap, replacing any earlier one,
	        	// before the QQ flow starts.
	        	mTencent= Tencent.createInstance(qqAppkey,ctxContext);
	        	onQQClickLogin();	        		        	   
	            break;
		default:
			break;
		}
	}
	
	
	/**
	 * If the session is not valid, this starts the QQ login with SCOPE and a listener. If the
	 * session is already valid, the tap logs out instead, so tapping on a live session signs out
	 * rather than logging in.
	 */
	public void onQQClickLogin() 
	{
	    if (!mTencent.isSessionValid()) 
	    {
	        IUiListener listener = new BaseUiListener()
	        {
	        	//登陆回掉
	            @Override
	            protected void doComplete(JSONObject values) 
	            {
	        		try 
	        		{
	        			// getString throws JSONException when a key is missing, which skips the
	        			// nickname request and the server login entirely.
	        			qqOpenId = values.getString("openid");
	        			qqAccessToken = values.getString("access_token");
	        			qqExpiresIn= values.getString("expires_in");
	        			Bundle params = new Bundle();
	        			params.putString("openid", qqOpenId);
	        			params.putString("access_token", qqAccessToken);
	        			params.putString("expires_in", qqExpiresIn);

	        			//获取用户昵称
	        			JSONObject jsonObject = mTencent.request("user/get_simple_userinfo",params, "GET");
	        			try 
	        			{
	        				qqNickName= jsonObject.getString("nickname");
							saveQQloginInfo();
	        			} catch (JSONException e) {
	        				e.printStackTrace();
	        			}
	        			Log.i("info", "qqnickname="+qqNickName);
	        			// The server login starts even when the nickname lookup failed; qqNickName
	        			// then keeps its earlier value, which is null on a first attempt.
	        			Thread qqLoginT=new Thread(LoginByQQThread);
	        			qqLoginT.start();
	        		} 
	        		catch (JSONException e) 
	        		{
	        			e.printStackTrace();
	        		}
	                    
	            }         
	        };
	        mTencent.login(this,SCOPE, listener);
	    } 
	    else 
	    {
	        mTencent.logout(this);
	    }
			Log.i("info", "onQQClickLogin2");
	}
	
	//保存QQ登录信息
	private void saveQQloginInfo(){
        // Writes the QQ profile into "qq_username"; each key is committed on its own edit.
        SharedPreferences shared = getSharedPreferences("qq_username", MODE_PRIVATE);  
        shared.edit().putString("qqLoginName",qqNickName).commit();
		shared.edit().putString("qqopenid", qqOpenId).commit();
        shared.edit().putString("qqToken",qqAccessToken ).commit();
        shared.edit().putString("expires_in",qqExpiresIn ).commit();			
	}

	public void saveSinaLoginInfo()
	{
        // Stores the Weibo token, expiry and uid in "sinaInfo"; sinaLogin calls it only after the
        // server accepts the login.
        SharedPreferences shared = getSharedPreferences("sinaInfo", MODE_PRIVATE);  
        shared.edit().putString("token",token).commit();
        shared.edit().putString("expires_in",expires_in ).commit();
        shared.edit().putString("sinauid",sinauid ).commit();			
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Forwards every result to whichever SDK objects exist; both are null until their login
		// button is first tapped.
		if (mTencent != null)
		{    		
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (Mssohandler != null)
		{    		
			Mssohandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Adapter whose onComplete delegates to doComplete so that subclasses can override it. Errors
	 * and cancellations do nothing, so a failed QQ login leaves the screen unchanged.
	 */
	private class BaseUiListener implements IUiListener
	{
	    @Override
	    public void onComplete(JSONObject response)
	    {
	        doComplete(response);
	    }

	    protected void doComplete(JSONObject values)
	    {

	    }

	    @Override
	    public void onError(UiError e)
	    {

	    }

	    @Override
	    public void onCancel()
	    {

	    }
	}
	/**
	 * 新浪微博的数据回掉
	 */
    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
        	
            // The token, expiry and uid come from the callback Bundle; Long.parseLong below throws
            // if the uid is missing or not numeric.
            token = values.getString("access_token");
            expires_in = values.getString("expires_in");
            sinauid= values.getString("uid");
            accToken=(new Oauth2AccessToken(token, expires_in));
            Log.i("info", "---uid:"+sinauid);
	        //由上面获得的信息 获取用户的名字
			UsersAPI usersAPI = new UsersAPI( accToken);
	        // The profile reply goes to requestListener, which starts the SOAP login.
	        usersAPI.show(Long.parseLong(sinauid), requestListener);
        }

        /**
         * Errors, cancellation and exceptions are ignored here, so the user sees nothing.
         */
        @Override
        public void onError(WeiboDialogError e) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
      
      }
    

    /**
     * 	获得新浪微博的用户名
     */
    RequestListener requestListener = new RequestListener() {
		   @Override
		   public void onIOException(IOException arg0) {
		    
		   }
		   
		   @Override
		   public void onError(WeiboException arg0) {
		    
		   }
		   
		   // Parses the Weibo user JSON for "name" and then starts sinaLogin on a new thread;
		   // without a name no server login happens.
		   @Override
		   public void onComplete(String str) {
			   JSONObject jsonObj;
			   try {
				   jsonObj = new JSONObject(str);
				   sinaname = jsonObj.getString("name");
				   System.out.println("--screen_name"+sinaname);
				   Thread sinaThread=new Thread(sinaLogin);
				   sinaThread.start();
			   } catch (JSONException e) {
				   e.printStackTrace();
			   }
		   }
		  };
	/**
	 * 腾讯QQ登陆过程
	 */
	 Runnable LoginByQQThread=new Runnable(){
			@Override
			public void run() 
			{
				Log.i("info", "2222222222");
				// Sends the token, openid, nickname and guid to OAuthQQ as a SOAP 1.1 request.
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				SoapObject request=new SoapObject(serviceNameSpace,qqOauthLogin);
				request.addProperty("token",qqAccessToken);
				request.addProperty("openid",qqOpenId);
				request.addProperty("nickname",qqNickName);
				request.addProperty("guid",guid);
				Log.i("info", "----qqOpenId:"+qqOpenId+"==="+qqNickName);

				envelope.bodyOut=request;
				// dotNet=true makes ksoap2 format the body the way an ASMX service expects.
				envelope.dotNet=true;
				MarshalBase64 mb = new MarshalBase64();  
				mb.register(envelope);//在传出参数时对byte数组进行base64的转码  

				HttpTransportSE httpse=new HttpTransportSE(ConnectionURL);
				httpse.debug=true;
				try 
				{
					// Blocking network call on this worker thread. Exceptions are only printed, so
					// on failure the user gets no message.
					httpse.call(serviceNameSpace+qqOauthLogin, envelope);
					if(envelope.getResponse()!=null)
					{
						String result=""+envelope.getResponse().toString();
						Log.i("info", "-------------result:"+result);
						// Only the replies "47" or "5" lead on to MainActivity; any other reply
						// ends the thread without feedback.
						if(result.equals("47") || result.equals("5"))
						{
							Log.i("info", "qq login ok-------------------");
							
							// Set before startLogin() so that MainActivity receives the QQ openid
							// and isThirdLogin 1.
							thirdLoginOpenId=qqOpenId;
							isThirdLogin =1;
							// startin() only launches a background thread and returns at once, so
							// startLogin() can open MainActivity before the native setup finishes.
							startin();
							startLogin();
						}
					}
				}  catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		};
		
		/**
		 * 新浪微博登陆过程
		 */
		Runnable sinaLogin=new Runnable(){

			@Override
			public void run() {
				Log.i("info", "---sinaLogin--");
				// Same request shape as the QQ path, but sent to OAuthsinaWeibo with the Weibo uid
				// as openid.
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				SoapObject request=new SoapObject(serviceNameSpace,sinaOauthLogin);
				request.addProperty("token",token);
				request.addProperty("openid",sinauid);
				request.addProperty("nickname",sinaname);
				request.addProperty("guid",guid);
				Log.i("info", "--uid:"+sinauid+"--sinaname:"+sinaname);
				
				envelope.bodyOut=request;
				envelope.dotNet=true;
				MarshalBase64 mb = new MarshalBase64();  
				mb.register(envelope);//在传出参数时对byte数组进行base64的转码  
			
				HttpTransportSE httpse=new HttpTransportSE(ConnectionURL);
				httpse.debug=true;
				try 
				{
					httpse.call(serviceNameSpace+sinaOauthLogin, envelope);
					if(envelope.getResponse()!=null)
					{
						String result=""+envelope.getResponse().toString();
						Log.i("info", "-------------result:"+result);
						if(result.equals("47") || result.equals("5"))
						{
							Log.i("info", "sian ok-------------------");
							
							isThirdLogin =1;
							thirdLoginOpenId=sinauid;					
							// Weibo details are persisted here, after the server accepts them,
							// whereas QQ details are saved before its server call.
							saveSinaLoginInfo();
							startin();
							startLogin();
						}
					}
				}  catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
		};
	

    private void startLogin() throws InterruptedException
    {
          // Builds the MainActivity intent from the current isThirdLogin and thirdLoginOpenId,
          // waits so the dialog stays visible, then starts MainActivity, dismisses the dialog and
          // finishes this screen. An interrupt from onCancel during the sleep throws
          // InterruptedException and skips the whole transition.
          Intent intent = new Intent(this,MainActivity.class);
          if(isThirdLogin==0)
          {
          intent.putExtra("name", user.getText().toString().trim());
          intent.putExtra("pwd", pwd.getText().toString().trim());
          }
          intent.putExtra("isThirdLogin", isThirdLogin);
          intent.putExtra("OpenId", thirdLoginOpenId);
          Log.i("info", "OpenId"+thirdLoginOpenId+"---isThirdLogin=="+isThirdLogin);
          
          endTime = new Date().getTime();
          // If under a second has passed, it sleeps a fixed 1000 ms rather than the remainder.
          // Example: if 400 ms have passed, the total is about 1400 ms; if 1200 ms have passed,
          // there is no wait.
          if((endTime - startTime) <= 1000)
          {
        	  Thread.sleep(1000);
          }
          startActivity(intent);
 		  progressdialog.dismiss();
          // 关闭登录窗口界面
          finish();

    }
      //登入服务器系统服务 
    private void startin() 
    {
          // Starts a thread that initialises the native layer through NativeCaller and runs its
          // network detection, padding the work to at least one second; any exception is
          // swallowed.
          Log.i("info", "startin()");
          new Thread(new Runnable() 
          {
    	  @Override
    	  public void run()
    	  {
    		  try 
    		  {
                      NativeCaller.PPPPInitial("BBGJAHBEKNIJDCJPAOGDFBBMHHJMCCNLDNFBEBHCFEJLOGKJHCFICBLKHNLBMOKEFGMPLODKLBMMENDGJMIHIOEFJH");
                      long lStartTime =  new Date().getTime(); 
                      Log.d("info", "lStartTime: " + lStartTime);
                      NativeCaller.PPPPNetworkDetect();
                      long lEndTime = new Date().getTime();
                      Log.d("info", "lEndTime: " + lEndTime);
                      
                      // Same one-second padding rule as in startLogin(), with the same fixed
                      // sleep.
                      if((lEndTime - lStartTime) <= 1000)
                      {
                    	  Thread.sleep(1000);
                      }
    		  } 		  
    		  catch (Exception e) 
    		  {

    		  }
			
    	  }
          }).start();
      }


	Handler cancelHandler=new Handler()
      {
    	  
      };


      // 处理账号或者密码错误
      Handler pswHandler=new Handler()
      {
    	  // These Handlers are created with the activity on the main thread, so messages sent from
    	  // the login thread show their toasts there. This one is used for reply "2".
    	  @Override
    	  public void handleMessage(Message msg)
    	  {
    		  Toast.makeText(getApplicationContext(), getResources().getText(R.string.login_account_pwd_nomatch), Toast.LENGTH_LONG).show();
    	  }
      };

      // 处理账号错误
      Handler accHandler=new Handler()
      {
    	  // Used for reply "0" from Login2.
    	  @Override
    	  public void handleMessage(Message msg)
    	  {
    		  Toast.makeText(getApplicationContext(), getResources().getText(R.string.login_account_account_nomatch), Toast.LENGTH_LONG).show();
    	  }
      };
      // 处理超时
      Handler timeOutHandler=new Handler()
      {
    	  @Override
    	  public void handleMessage(Message msg)
    	  {
    		  // The timeout and error handlers dismiss the dialog themselves, because accountLogin
    		  // does not dismiss it on those paths.
    		  progressdialog.dismiss();
    		  Toast.makeText(getApplicationContext(), getString(R.string.login_timeout), Toast.LENGTH_LONG).show();
    	  }
      };
      // 处理服务器的意外回答
      Handler errorHandler=new Handler()
      {
    	  @Override
    	  public void handleMessage(Message msg)
    	  {
    		  progressdialog.dismiss();
    		  Toast.makeText(getApplicationContext(), getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
    	  }
      };
	/**
	 * 主界面服务器登陆方式
	 */
	 Runnable accountLogin = new Runnable()
	 {
		@Override
		public void run()
		{		
			// Calls Login2 with the trimmed name and password. Reply "1" goes on to startin() and
			// startLogin(); "2" and "0" show mismatch toasts; any other reply, or a null response,
			// shows the generic error.
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);

			SoapObject request=new SoapObject(serviceNameSpace,getSupportlogin);
			request.addProperty("name",user.getText().toString().trim());
			request.addProperty("pwd",pwd.getText().toString().trim());
			request.addProperty("guid",guid);
			
			envelope.bodyOut=request;
			envelope.dotNet=true;
			MarshalBase64 mb = new MarshalBase64();  

			mb.register(envelope);//在传出参数时对byte数组进行base64的转码  

			HttpTransportSE httpse=new HttpTransportSE(ConnectionURL);
			httpse.debug=true;
			try
			{
				httpse.call(serviceNameSpace+getSupportlogin, envelope);
				if(envelope.getResponse()!=null)
				{
					String result=""+envelope.getResult().toString();
					Log.i("info", "MainLogin-result:"+result);
					if(result.equals("1")) 
					{		
						Log.d("new","Runnable=1");
						startin();
						startLogin();
					}
					else if(result.equals("2"))
					{
						Message msg=new Message();
						pswHandler.sendMessage(msg);
						progressdialog.dismiss();
					}
					else if(result.equals("0"))
					{
						Message msg=new Message();
						accHandler.sendMessage(msg);
						progressdialog.dismiss();
					}
					else
					{
						errorHandler.sendMessage(new Message());
					}
				}
				else
				{
					errorHandler.sendMessage(new Message());
				}
			}  catch (IOException e) {
				// Any IOException, such as a failed connection, is reported to the user as a
				// timeout.
				Log.i("info", "IOException");
				Message msg=new Message();
				timeOutHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				Log.i("info", "XmlPullParserException");
				errorHandler.sendMessage(new Message());
				e.printStackTrace();
			} catch(InterruptedException e){
				// Reached when onCancel interrupts the thread during the wait in startLogin();
				// MainActivity is then never started.
				Log.i("info", "InterruptedException");
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onDestroy() 
	{
		// Stops the BridgeService started in onCreate, including when this screen finishes after a
		// successful login.
		super.onDestroy();
		Intent sevice = new Intent();
		sevice.setClass(this, BridgeService.class);
		stopService(sevice);
	}
	

	@Override
	protected void onStop() {
       // Saves credentials whenever the screen leaves view. With the box checked it saves both
       // name and password; otherwise it saves only the name. checkPwd is saved in both cases, and
       // an earlier saved password is left in place when only the name is written.
       if(ckPWD.isChecked())
       {
       	 addUserInfoPwdShare();
       }
       else 
       {
    	   addUserInfoNameShare();
       }
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed and replaced by a confirmation dialog; only its OK button finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Log.i("new","keyCode == KeyEvent.KEYCODE_BACK");
			showSureDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void showSureDialog() 
	{
		AlertDialog.Builder bui = new AlertDialog.Builder(this);
		bui.setIcon(R.drawable.eye4);
		bui.setMessage(R.string.exit_alert);
		bui.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				LoginActivity.this.finish();

			}
		});

		// A null listener just closes the dialog.
		bui.setNegativeButton(R.string.str_cancel, null);
		bui.show();
	}
	public void addUserInfoPwdShare() // 向程序插入用户信息 
	{ 
		sp = getSharedPreferences("userinfo",MODE_PRIVATE); 
		editor=sp.edit(); 
		editor.putString("username",user.getText().toString());
		editor.putString("userpwd",pwd.getText().toString());
		editor.putBoolean("checkPwd",ckPWD.isChecked());
		editor.commit(); 
	} 
	public void addUserInfoNameShare() // 向程序插入用户信息 
	{ 
		sp = getSharedPreferences("userinfo",MODE_PRIVATE); 
		editor=sp.edit(); 
		editor.putString("username",user.getText().toString());
		editor.putBoolean("checkPwd",ckPWD.isChecked());
		editor.commit(); 
	} 
	
	void addCkpwdInfo()
	{
			// Writes the name and password to the separate "ckpwd" file, which getCkpwdInfoShare
			// reads back into name and pass.
			SharedPreferences share=getSharedPreferences("ckpwd", MODE_PRIVATE);
			SharedPreferences.Editor et=share.edit();
			et.putString("username", user.getText().toString());
			et.putString("userpwd", pwd.getText().toString());
			et.commit();
	}
	private void getCkpwdInfoShare()
	{
	    	SharedPreferences sp = getSharedPreferences("ckpwd", MODE_PRIVATE);
	    	if(!sp.equals(""))
	    	{
	    	name = sp.getString("username", "");
	    	pass = sp.getString("userpwd", "");
	    	}	
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		Log.i("new","cancel");
		// Interrupts the account login thread if it is still running when the progress dialog is
		// cancelled.
		if(loginThread.isAlive()){
			loginThread.interrupt();
		}
		
	}


}
