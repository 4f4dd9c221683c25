/*
 * Hosts the game as a single Android activity: onCreate records device facts (Android ID, first
 * Google account name, SDK level, referral link) into static fields, builds the C_Canvas view with
 * its render loop, and creates the Handlers through which static callers reach the main thread.
 * Typed text flows from dispatchKeyEvent into inputBuffer, and pushText hands the whole buffer to
 * the current EditField through textHandler, while keyboardHandler shows or hides the soft
 * keyboard. Lifecycle callbacks pause and resume the canvas, render loop and SoundManager, and the
 * SoundManager is carried across configuration changes through onRetainNonConfigurationInstance.
 * Static helpers such as postEvent and showKeyboard only print a stack trace until onCreate has
 * created their handlers.
 */
package start;

import Platform.Browser.C_Canvas;
import Platform.graphics.SimpleGraphics;

import app.CrashReport;
import app.chat.ChatPanel;
import app.chat.EditField;
import app.main.GameController;
import app.message.ObjectList;
import app.ui.layout.FrameView;
import app.ui.script.Command;
import app.event.EventType;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.ident.AccountCallback;
import android.ident.ActivityLauncher;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.tapjoy.TapjoyConnect;

import tordania.audio.SoundManager;
import tordania.core.ActivityController;
import tordania.core.GameContext;
import tordania.core.GlState;

import stuffs.gcmutils.GCMIntentService;
import stuffs.gcmutils.GcmRegistrar;
import stuffs.gcmutils.TokenSender;
import stuffs.social.SharePost;
import stuffs.social.SocialManager;

public class MainActivity extends Activity
{
	/**
	 * Assigned in onCreate; toggleGcm and the package-version lookup in onCreate read it.
	 */
	public static MainActivity activeInstance;	 
	/**
	 * Created in onCreate on the main thread; each message passes the full inputBuffer text to
	 * textListener.
	 */
	public static Handler textHandler;
	public static Handler keyboardHandler;
	InputMethodManager inputMethodManager;
	SoundManager engine;
	
	/**
	 * These three statics stay null or zero until onCreate fills them.
	 */
	private static String androidId;
	private static String accountName;
	private static int sdkVersion;

	ActivityLauncher accountHelper = new ActivityLauncher(this);
	C_Canvas canvas = null;
	private ActivityController renderLoop = null;
	/**
	 * Set by onRetainNonConfigurationInstance so onDestroy does not release the engine that the
	 * next instance picks up.
	 */
	private boolean retainingConfig = false;
	public static String versionName = "unknown";
	public static String referrer = "none";
	StringBuilder inputBuffer = new StringBuilder();
	static SocialManager messageDispatcher;
	EditField textListener = null;
	public static boolean isPaused = false;
	/**
	 * Count of characters between the end of inputBuffer and the cursor, kept non-negative by
	 * setCursorOffset; with "abcd" and offset 1, typed text goes in at index 3, before 'd'.
	 */
	private int cursorOffset = 0;
	/**
	 * Set only when onPause finds music playing, so onResume restarts music only when it was
	 * playing before.
	 */
	public boolean needsEngineResume = false;
	FrameView auxHelper = null;    
	private static Handler eventHandler;
	/**
	 * Starts true, so the first onStart sends nothing; onStop and onStart each send a flag only on
	 * a change of state.
	 */
	public static boolean gcmActive = true;
	
	/**
	 * A negative value means the density is not computed yet; getDensity fills it on first call.
	 */
	private float density = -1;
	
	public float getDensity() {		
		// Converting 1 dip yields pixels per dip, for example 1.5 on a display whose density scale
		// is 1.5.
		if(density < 0)
			density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
	    return density;
	}
	
	
	public static String getAndroidId() {
		return androidId;
	}
	
	public static String getAccountName() {
		return accountName;
	}	
	
	public static int getSdkVersion() {
		return sdkVersion;
	}
	   
	/**
	 * The post's type becomes the message code, and eventHandler later passes the post to
	 * messageDispatcher.handlePost on the main thread.
	 */
	public static void postEvent(SharePost p) {
    	try {
	    	Message msg = new Message();
	    	msg.what = p.getType();
	    	msg.obj = p;
	    	eventHandler.sendMessage(msg);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Enabling builds a new GcmRegistrar for activeInstance; disabling unregisters it; failures go
	 * to CrashReport.
	 */
	public static void toggleGcm(boolean enabled) {			
    	try {
    		if(enabled) {    			    			
        		new GcmRegistrar(activeInstance);        		
    		} else
        		GCMRegistrar.unregister(activeInstance);
		} catch(Exception e) {
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}
	}
	
	/**
	 * Posts code 0, which keyboardHandler treats as a request to show the keyboard; it can be
	 * called from any thread.
	 */
	public static void showKeyboard() {
		try {
			keyboardHandler.sendEmptyMessage(0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks textHandler to deliver the current buffer to textListener on the main thread.
	 */
	private static void pushText() {
		try {
			textHandler.sendEmptyMessage(0);    			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results go through ActivityLauncher, which serves the photo, gallery and text-input
			// requests made through accountHelper.
			ActivityLauncher.dispatchResult(requestCode, resultCode, data);
		} catch(Exception e) {
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}
	}

	
	@Override
	public void onBackPressed() {
		try {
			if(canvas != null) 
				canvas.onBackKey();
			else
				// Graphics not initialized yet
				super.onBackPressed();
		} catch(Exception e) {
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);			
			
			Uri data = getIntent().getData();		
			androidId = Settings.System.getString(super.getContentResolver(), Settings.Secure.ANDROID_ID); 
			
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			// Takes the first Google account's name, or "unknown" when the device has none.
			accountName = accounts.length <= 0 ? "unknown" : accounts[0].name;
					
			sdkVersion = Build.VERSION.SDK_INT;
			
			EasyTracker easyTracker = EasyTracker.getInstance();
			easyTracker.setContext((Context)this);
			EasyTracker.getTracker().g("GOOGLE_PLAY");

	        // A utm_source parameter makes the URI path the referrer; otherwise a referrer
	        // parameter's value is used; with neither, referrer stays "none".
	        if (data != null) {
	            if (data.getQueryParameter("utm_source") != null) {
	            	EasyTracker.getTracker().f(data.getPath());
	            	referrer = data.getPath();	  
	            	Log.v("MainActivity", "utm_source: " + referrer);
	            } else if (data.getQueryParameter("referrer") != null) {
	            	EasyTracker.getTracker().e(data.getQueryParameter("referrer"));
	            	referrer = data.getQueryParameter("referrer");
	            	Log.v("MainActivity", "referrer: " + referrer);
	            } else
	            	Log.v("MainActivity", "No referral link");
	        } else
            	Log.v("MainActivity", "No referral link, uri = null");			        
			
			// Tap joy
			TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY"); 

			com.aarki.a_2.b(this, "YOUR_AARKI_SECURITY_KEY");
	        
	        // Must be set before the package lookup below, which reads activeInstance.
	        activeInstance = this;	        
	     
	        // Initializing main variables
	 		GameContext.initialize(this);
	        
			if(canvas == null) {
				// Managing keyboard
				canvas = new C_Canvas(this);
				canvas.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		            public void onGlobalLayout() {
		            	Rect r = new Rect();
		            	canvas.getWindowVisibleDisplayFrame(r);
		            	// Compares the root view's height with the visible frame to estimate how
		            	// much space the soft keyboard takes.
		            	int screenHeight = canvas.getRootView().getHeight();
		            	// r.bottom is the position above soft keypad or device button.
		            	// if keypad is shown, the r.bottom is smaller than that before.
		            	int keypadHeight = screenHeight - (r.bottom - r.top);

                        ChatPanel.bottomLimit = r.bottom - r.top;
		            	// Example: a root height of 1920 and a visible height of 1000 give
		            	// keypadHeight 920, which exceeds 320, so hidden becomes true.
		            	ChatPanel.hidden = keypadHeight > screenHeight / 6 ? true : false;
		            }
				});	            
				renderLoop = new ActivityController(this, canvas);
			}
			
			try {
				PackageInfo pInfo = activeInstance.getPackageManager().getPackageInfo(activeInstance.getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch(PackageManager.NameNotFoundException e) {
			}
			
			this.setContentView(canvas);
					
			if(engine == null) {
				try {
					// After a configuration change the previous instance's SoundManager is reused
					// and its music resumed; otherwise a new one is built.
					if(getLastNonConfigurationInstance() != null) {
						engine = (SoundManager) getLastNonConfigurationInstance();
						this.engine.resumeMusic();
					} else
						engine = new SoundManager(this);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	
			
			try {
				MainActivity.textHandler = new Handler() {
		        	 public void handleMessage(Message message) {
		        		 try {
		        			 textListener.onResult(inputBuffer.toString());
		        		 } catch(Exception e) {
		        			 e.printStackTrace();
		        		 }
		        	 }
		        };
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				keyboardHandler = new Handler() {
		        	 public void handleMessage(Message message) {
		        		 // Code 0 shows the keyboard and code 1 hides it; other codes are ignored.
		        		 switch(message.what) {
		        		 case 0:
		        			 // The manager is fetched lazily on the first show, so a hide request
		        			 // before any show does nothing.
		        			 if(inputMethodManager == null) {
		        				 Log.e("MUST SHOW KEYBOARD", ""); 
		        				 inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	        					
		        			 }
		        			 
		        			 // Shows the keyboard only while ChatPanel.hidden is false.
		        			 if(!ChatPanel.hidden)
		        				 inputMethodManager.toggleSoftInput(0, 4);
		        			 break;
		        		 
		        		 case 1:
        					Log.e("MUST HIDE KEYBOARD", "");
        					if(inputMethodManager != null)
        						inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		        			break;
		        		 }
		        	 }
		        };
			} catch(Exception e) {
				e.printStackTrace();
			}
	        
		    try {
				messageDispatcher = new SocialManager();
		        
				// Initializing event manager
				eventHandler = new Handler() {
	        	 public void handleMessage(Message message) {
	        		 try {
	        			 messageDispatcher.handlePost((SharePost)message.obj);
	        		 } catch(Exception e) {
	        			 e.printStackTrace();
	        		 }
	        	 }
	        };
			} catch(Exception e) {
				e.printStackTrace();
			} 
	        
		} catch(Exception e) {
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}
	}

	
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			
			if(engine == null) return;
			// When the engine was handed to the next instance, it is kept alive and the flag is
			// cleared instead.
			if(!retainingConfig) {
				engine.releaseAll();
			} else
				// Engine was handed over to the next instance, only reset the flag
				retainingConfig = !retainingConfig;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
         
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		this.setIntent(intent); 
	}

	
	@Override
	protected void onPause() {	    
	    // Set before the try block so the flag changes even if a later pause step throws.
	    isPaused = true;
		try {		
	    	super.onPause();	    	
	    	canvas.onPause();
	    	if(renderLoop != null)
	    		renderLoop.pause();
	    
	    	if(engine != null) {
	    		// Music is paused only if playing, and sound effects are stopped in every case.
	    		if(engine.isMusicPlaying()) {
	    			needsEngineResume = true;
	    			engine.pauseMusic();
	    		}
	    		engine.stopEffects();
	    	}

            TapjoyConnect.getTapjoyConnectInstance().appPause();
		} catch(Exception e) {
			e.printStackTrace();	
			CrashReport.logger.logException(e);
		}
	}

	
	@Override
	protected void onResume() {
		isPaused = false;
		try {
			// Frame and GL state are reset before the canvas and render loop resume.
			SimpleGraphics.nextFrame();
			GlState.reset();
			
	    	super.onResume();
	    	this.canvas.onResume();
	    	C_Canvas.resetGlState();
	    	
	    	if(renderLoop != null)
	    		renderLoop.resume();
	    	
	    	if(engine != null && needsEngineResume) {
	    		engine.resumeMusic();
	    		needsEngineResume = false;
	    	}
		} catch(Exception e) {
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}
        // appResume is called outside the try block, so it runs even when an earlier step of
        // onResume threw.
        TapjoyConnect.getTapjoyConnectInstance().appResume();
	}

	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		// The returned engine is picked up by the next instance's onCreate via
		// getLastNonConfigurationInstance.
		return engine;
	}

	
	@Override
	public void onStart()
	{
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        
		try {
			if(!gcmActive) {
				MainActivity.gcmActive = true;
				TokenSender.sendFlag(true);
			}
		} catch(Exception e) {
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}
		
    	EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
		
		try {
			if(gcmActive) {
				MainActivity.gcmActive = false;
				TokenSender.sendFlag(false);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		EasyTracker.getInstance().activityStop(this);
	}
	
	
	/**
	 * Swaps in a fresh C_Canvas as the content view, then runs onStart and onResume directly to
	 * restart sessions, the render loop, music and GL state.
	 */
	public final void startCanvas() {
		try {
			canvas = new C_Canvas(this);
			setContentView(canvas);
			this.onStart();
			this.onResume();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without a listener; otherwise clears the buffer and pushes the empty text.
	 */
	public final void resetInput() {
		if(textListener == null) return;
		if(this.inputBuffer.length() > 0)
			inputBuffer.delete(0, inputBuffer.length());
		pushText();
	}
	
	/**
	 * A null text is stored as empty; the buffer is pushed only when a listener is attached.
	 */
	public final void setInputText(String text) {
		
		if(inputBuffer.length() > 0)
			inputBuffer.delete(0, inputBuffer.length());
		inputBuffer.append(text == null ? "" : text);
		
		if(textListener != null)
			pushText();
	}

	public final void endTextInput() {
		// The keyboard hide is requested only while ChatPanel.hidden is true; the listener is then
		// detached and the buffer cleared.
		try {
			if(ChatPanel.hidden)
				keyboardHandler.sendEmptyMessage(1);
			textListener = null;
			this.inputBuffer.delete(0, inputBuffer.length());			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Stays false when any step below throws.
		boolean returnValue = false;
		try {
			try {
				
				switch(event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					break;
					
				case KeyEvent.ACTION_UP:
					int keyCode = event.getKeyCode();
					
					// Keys without a unicode char are only checked for backspace.
					final int chr = event.getUnicodeChar(event.getMetaState());	        			           				
	           		
	           		// Keys without a character only act as backspace, which deletes the character
	           		// just left of the cursor; with "abc" and offset 1 it removes index 1, leaving
	           		// "ac".
	           		if(chr == 0) {
	           			if(keyCode == KeyEvent.KEYCODE_DEL && (this.inputBuffer.length() - cursorOffset > 0))
	           				this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1 - this.cursorOffset);
	           			break;
	           		}
	        		
	           		// Handling particular cases
	           		if(keyCode == KeyEvent.KEYCODE_ENTER) {
	           			GameController.instance.handleCommand(new Command('g', EventType.KEYBOARD, EventType.ENTER, null));
	           			break;
	           		}
	        		
	           		inputBuffer.insert(inputBuffer.length() - cursorOffset, (char)chr);
	        		break;
				
				// Multi-character events insert their whole string at the cursor.
				case KeyEvent.ACTION_MULTIPLE:
					String s = event.getCharacters();
					inputBuffer.insert(inputBuffer.length() - cursorOffset, s);
					break;
				}
				
				// The listener is refreshed after every key action, then the canvas gets the event
				// first and the default dispatch runs only if the canvas does not consume it.
				if(textListener != null)	        			        			
					pushText();
					
				if(canvas.dispatchKeyEvent(event))
					returnValue = true;
				else
					returnValue = super.dispatchKeyEvent(event);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}			
		return returnValue;
	}

	
	/**
	 * Photo, gallery, URL, text-input and account-email requests are all delegated to
	 * accountHelper.
	 */
	public final void capturePhoto(AccountCallback callback) {
		accountHelper.capturePhoto(callback);
	}

	
	public final void pickFromGallery(AccountCallback callback) {
		accountHelper.pickFromGallery(callback);
	}

	
	public final void openUrl(String url) {
		accountHelper.openUrl(url);
	}

	
	public final void setTextListener(EditField listener, String text) {
		setInputText(text);
		textListener = listener;
	}

	
	public final void showTextInput(AccountCallback callback, String text, boolean password) {
		accountHelper.showTextInput(callback, text, password);		
	}
		
	
	public final ObjectList getAccountEmails() {
		return accountHelper.getAccountEmails();
	}
	
	
	/**
	 * The sound wrappers below do nothing when no engine exists and only print exceptions.
	 */
	public final void playEffect(String name) {
		try {
			if(engine != null)
				engine.playEffect(name);
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	   
	public final void playEffectOnce(String name) {
		try {
			if(engine != null)
				engine.playEffectOnce(name);
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}
    
    
    public final void setEffectsEnabled(boolean enabled) {
		try {
			if(engine != null)
				if(enabled)
					engine.enableEffects();
				else
					engine.disableEffects();
		} catch(Exception e) {
			e.printStackTrace();
		}
    } 

	
	/**
	 * Runs the pause and stop callbacks directly, so music, effects, render loop and sessions stop
	 * without leaving the activity.
	 */
	public final void suspendActivity() {
		try {
			onPause();
			onStop();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public final void setMusicEnabled(boolean enabled) {
		try {
			// Runs on the main thread; enabling also resumes music, while disabling releases it.
			runOnUiThread(new Runnable() {
	        	public final void run() {
	        		if(engine != null) { 
	        			if(enabled) {
	        				engine.enableMusic();
	        				engine.resumeMusic();
	        			} else
	        				engine.releaseMusic();
						}						
	        	}
	        });			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public final void setOneShotEffectsEnabled(boolean enabled) {
		try {
			if(engine != null)
				if(enabled)
					engine.enableEffectOnce();
				else
					engine.disableEffectOnce();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public final void pauseAmbient() {
		try {
			if(engine != null)
				engine.pauseAmbient();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public final void toggleMute() {
		try {
			if(engine != null)
				engine.toggleMute();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public final boolean isMuted() {
		// Reports not muted when no engine exists.
		return engine != null ? engine.isMuted() : false;
	}

	
	public final void setAmbientVolume(float volume) {
		try {
			if(engine != null)
				engine.setAmbientVolume(volume);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public final void playAmbient(float volume) {
		try {
			if(engine != null)
				engine.playAmbient(volume);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setCursorOffset(int cursorOffset) {
		// Negative offsets are clamped to 0, which puts the cursor at the end of the buffer.
		this.cursorOffset = cursorOffset < 0 ? 0 : cursorOffset;
	}
}
