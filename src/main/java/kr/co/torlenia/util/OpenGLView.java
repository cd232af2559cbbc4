/*
 * Hosts a native game engine inside a GLSurfaceView that is also its own renderer. The constructor
 * keeps the activity and handler in static fields, initialises native code through nativeCreated,
 * and starts GameThread, which requests a frame about every 16 ms; onDrawFrame then runs
 * nativeUpdate and nativeDrawFrame. Static dispatchers take integer codes from LibCmd and Cmd and
 * either forward them to the GameHandler, drive the SoundPlayer effects and music, paint text into
 * a bitmap returned as PNG bytes, or save and load AES-encrypted game data in a SQLite file. Most
 * shared state is static, so a second view replaces the first one's activity, handler and players.
 * LIB_INIT_JAVA must come before any sound command, and TEXT_CREATE_BITMAP must come before the
 * other text commands.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLView extends GLSurfaceView
                            implements GLSurfaceView.Renderer {

    String apkFilePath = null;
    /**
     * Millisecond time of the previous checkFPS call. Together with frameCnt and timeElapsed it
     * counts frames until a full second has passed.
     */
    long fpsStartTime = 0;
    int frameCnt = 0;
    double timeElapsed = 0.0;
    static String tag = "OpenGLView";
    /**
     * Effect player created by LIB_INIT_JAVA and null until then, which is why destroyThread
     * checks it before releasing.
     */
    private static SoundPlayer Snd = null;
    static Activity mActivity;
    /**
     * Index of the background track last started by LIB_PLAY_BGM, or -1 for none. LIB_PAUSE_BGM
     * sets it back to -1, and resumeGame restarts the track only when the value is 0 or more.
     */
    static int lastPlay;
    /**
     * lThreadTime is stamped on the GL thread after each drawn frame; the game thread subtracts it
     * from lCurrentTime to work out how long to sleep.
     */
    long lCurrentTime, lThreadTime;
    public static SoundPlayer[] Bgm;
    public static Vibrator vib;
    static {
        System.loadLibrary("native-lib");
        lastPlay = -1;
    }

    static SoundPlayer getSound() {return Snd;}
    /**
     * Receives every message that javaMessage and saveData forward.
     */
    static GameHandler mMainHandler;

    public OpenGLView(Activity activity, GameHandler handler)
    {
        super(activity);

        mActivity = activity;
        mMainHandler = handler;

        // Key material for encrypt, decrypt and decrypt2021; the GCM methods take only its first
        // 16 characters.
        deviceID = activity.getString(R.string.device_id);
        prefs = activity.getSharedPreferences("gostopdata", Context.MODE_PRIVATE);
        // GLSurfaceView requires the GL version to be set before setRenderer, and the render mode
        // to be set after it.
        setEGLContextClientVersion(1);
        setRenderer(this);

        requestFocus();
        // With this mode, frames are drawn only when requestRender is called, and GameThread is
        // the code that calls it.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setFocusableInTouchMode(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        PackageInfo pi;
        // Stays 0 if the package lookup fails, and that 0 is what reaches nativeCreated.
        int versionCode = 0;
        try {
            pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Runs before the game thread starts, so it finishes before the first render request.
        nativeCreated(activity.getAssets(), versionCode);

        mThreadGame = new GameThread(mActivity);
        mThreadGame.start();

        // With JAVA_NONE, each dispatcher matches no action and returns 0.
        javaMessage(LibCmd.JAVA_NONE, null, null);
        javaMessageS(LibCmd.JAVA_NONE, null, null);
        javaMessageSS(LibCmd.JAVA_NONE, null, null);
        javaTextTexture(LibCmd.JAVA_NONE, null, null);
    }

    /**
     * Paces rendering and parks while paused. It shares isRun, isWait and the two timestamps with
     * the enclosing view and with the GL thread.
     */
    public class GameThread extends Thread {

        public GameThread(Context context) {
            // Both timestamps start equal, so the first loop pass sees 0 ms elapsed and sleeps the
            // full 16 ms.
            isRun = true;
            isWait = false;
            lThreadTime = System.currentTimeMillis();
            lCurrentTime = System.currentTimeMillis();
        }

        /**
         * Clearing isRun ends the loop at its next check, and the notify releases a loop parked by
         * pauseGame. The sound players and native state are released afterwards.
         */
        public void destroyThread() {
            isWait = false;
            isRun = false;
            synchronized (this) {
                // Wakes a loop parked by pauseGame so that it ends.
                this.notify();
            }
            if(getSound() != null) getSound().release();
            if(Bgm != null) {
                for(int i = 0; i < Bgm.length; i++) Bgm[i].release();
            }

            nativeDestroy();
        }

        /**
         * Music is paused and native code told first. The loop sees isWait only after its current
         * render request, then waits on this thread's monitor until resumeGame or destroyThread
         * notifies it. lastPlay is left unchanged, so resuming restarts the same track.
         */
        public void pauseGame() {
            Log.i("OpenGLView", "pauseThread");
            if(Bgm != null) {
                for(int i = 0; i < Bgm.length; i++) Bgm[i].pauseMusic();
            }

            nativePause();
            isWait = true;

            synchronized (this) {
                this.notify();
            }
        }

        /**
         * isWait is cleared before the notify, so the woken loop does not park again on its next
         * pass.
         */
        public void resumeGame() {
            Log.i("OpenGLView", "resumeThread");
            if(Bgm != null) {
                if(lastPlay >= 0) Bgm[lastPlay].playMusic();
            }

            nativeResume();
            isWait = false;

            synchronized (this) {
                this.notify();
            }
        }

        long frameDelay;
        /**
         * Sleeps so that requests are about 16 ms apart. If the last frame finished 6 ms ago,
         * frameDelay is 10 and the thread sleeps 10 ms; if it finished 20 ms ago, frameDelay is -4
         * and the frame is requested at once.
         */
        @Override
        public void run() {
            super.run();
            while (isRun) {
                try {
                    lCurrentTime = System.currentTimeMillis();

                    frameDelay = 16 - (lCurrentTime - lThreadTime);

                    if (frameDelay > 0)
                        Thread.sleep(frameDelay);

                    requestRender();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (this) {
                    if(isWait) {
                        Log.i("OpenGLView", "isWait");
                        try {
                            this.wait();
                        } catch (Exception e) {}
                    }
                }
            }
        }

    }

    public static GameThread mThreadGame;
    public boolean isRun;
    public boolean isWait;

    /**
     * The view framework does not call this; the owner must call it to stop the loop and release
     * sound and native resources.
     */
    public void onDestroy() {
        mThreadGame.destroyThread();
    }

    /**
     * Routes to the game thread, which restarts the last track, resumes native code and releases
     * the parked loop.
     */
    @Override
    public void onResume() {
        mThreadGame.resumeGame();
    }

    @Override
    public void onPause() {
        mThreadGame.pauseGame();
    }

    /**
     * Renderer callbacks such as this one run on the GL thread, not the UI thread.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        nativeUpdate();
        nativeDrawFrame();
        // Stamped after drawing, so the game thread measures its 16 ms from the end of the last
        // frame.
        lThreadTime = System.currentTimeMillis();
    }


    /**
     * Holds the PNG bytes of the text bitmap during TEXT_FINISH_BITMAP.
     */
    private static ByteArrayOutputStream byteArray = null;
    /**
     * Routes a command code to the handler, the data loader or the sound players, and always
     * returns 0. param1 and param2 must hold every index a command reads; only the commands that
     * read nothing accept null.
     */
    public static int javaMessage(int cmd, int[] param1, int[] param2)
    {
        Logger2.logDebug(tag, "javaMessage:" + cmd);

        switch (cmd) {
            case LibCmd.JAVA_NONE:
                break;

            // These codes, and JAVA_GAME_QUIT (100), reach the handler as an empty message whose
            // what field equals the code.
            case -3:
            case 0:
            case 1:
            case LibCmd.JAVA_GAME_QUIT:
                mMainHandler.sendEmptyMessage(cmd);
                break;
            case LibCmd.JAVA_SHOWDIALOG:
                mMainHandler.sendEmptyMessage(cmd);
                break;
            case LibCmd.JAVA_REQUEST_DATA:
                // loadData(0) already sends decrypted database data to native code itself; the
                // preferences are read only when the table has no row. An empty string sends
                // message 2. For savetype 0, the value is decrypted with the Android ID key and
                // may turn into null on failure. Any other savetype passes the stored text
                // unchanged.
                if(loadData(0) == false)
                {
                    int savetype = prefs.getInt("savetype", 0);
                    String strData = prefs.getString("gamedata", "");

                    if(strData.length() == 0) {
                        mMainHandler.sendMessage(mMainHandler.obtainMessage(2));
                    }
                    else {
                        if(savetype == 0 && strData.compareTo("") != 0) strData = decryptOLD(strData);
                        nativeRecvString(LibCmd.JAVA_REQUEST_DATA, strData);
                    }
                }
                break;

            case LibCmd.JAVA_SHOW_POPUP:
            case LibCmd.JAVA_LINK_POPUP:
            case 4097:
            case 4101:
            case 4104:
            case 4105:
                mMainHandler.sendEmptyMessage(cmd);
                break;

            case LibCmd.JAVA_RESET_DATA:
            {
                // arg1 carries param1[0].
                mMainHandler.sendMessage(mMainHandler.obtainMessage(cmd, param1[0], 0));
                break;
            }

            case LibCmd.JAVA_BUY_ID:
            case LibCmd.JAVA_BUY_IAP:
            {
                // arg1 carries param1[0] and arg2 carries param2[0].
                mMainHandler.sendMessage(mMainHandler.obtainMessage(cmd, param1[0], param2[0]));
                break;
            }

            case LibCmd.JAVA_BUY_END:
            {
                // two ints from native combined into one 64-bit value
                long result = param2[0];
                // Example: param2 {1, 5} gives (1 << 32) | 5 = 4294967301, boxed as the message
                // object. param2[1] is sign-extended when it widens to long, so {1, -1} gives -1.
                result = result << 32;
                result = result | param2[1];
                mMainHandler.sendMessage(mMainHandler.obtainMessage(cmd, param1[0], 0, result));
                break;
            }


            case LibCmd.JAVA_MAIN_EVENT:
            {
                mMainHandler.sendEmptyMessage(cmd);
            }
            break;

            case LibCmd.LIB_INIT_JAVA:
            {
                // The effect for slot i is resource id R.raw.f0000 + i, so the 36 effect resources
                // must have consecutive ids. There is one music player, for R.raw.b0000.
                Snd = new SoundPlayer();
                Snd.init(mActivity);
                for(int i = 0; i < 36; i++) Snd.loadSound(i, R.raw.f0000 + i);

                Bgm = new SoundPlayer[1];
                for(int i = 0; i < Bgm.length; i++) {
                    Bgm[i] = new SoundPlayer();
                    Bgm[i].loadMusic(mActivity, R.raw.b0000+ i);
                }
            }
            break;

            case LibCmd.LIB_PLAY_SOUND:
                // Throws NullPointerException if LIB_INIT_JAVA has not run, and the same holds for
                // the music commands below. With one music player, the only valid index is 0.
                Snd.playSound(param1[0]);
                break;
            case LibCmd.LIB_PLAY_BGM:
                Bgm[param1[0]].playMusic();
                lastPlay = param1[0];

                break;
            case LibCmd.LIB_STOP_BGM:
                // lastPlay is not cleared here, so a later resumeGame starts the stopped track
                // again.
                Bgm[param1[0]].stopMusic();
                break;
            case LibCmd.LIB_PAUSE_BGM:
                Bgm[param1[0]].pauseMusic();
                lastPlay = -1;
                break;
            case LibCmd.LIB_SOUND_VOL:
                // Each step of param1[0] adds 0.5: a value of 1 gives 0.5f and 2 gives 1.0f.
                Snd.setVolume(0.5f * param1[0]);
                break;
        }

        return 0;
    }

    /**
     * Only Cmd.JAVA_SAVE_DATA is acted on: it saves param into table 0. nValue is ignored and the
     * result is always 0.
     */
    public static int javaMessageS(int cmd, String param, int[] nValue) {
        if(cmd == Cmd.JAVA_SAVE_DATA) {
            saveData(0, param);
        }

        return 0;
    }


    /**
     * One bitmap, canvas and paint serve every text command until the next TEXT_CREATE_BITMAP
     * replaces them.
     */
    private static Bitmap bmpText = null; 
    private static	Canvas canvasText = null;
    private static Paint pntText = null;
    /**
     * A width of 0 turns the outline off. The default colour is opaque black in ARGB order. Both
     * are static, so they survive a new bitmap.
     */
    private static float nStrokeWidth = 0.0f;
    private static int nStrokeColor = 0xff000000;
    private static float textW, textH;
    
    /**
     * Expected order: TEXT_CREATE_BITMAP, then size, colour, font and stroke, then one or more
     * JAVA_DRAWCHAR calls, then TEXT_FINISH_BITMAP. Each create makes a fresh Paint, so size,
     * colour and font must be set again afterwards. Apart from the font command, these commands
     * throw NullPointerException if no paint exists yet.
     */
    public static int javaTextTexture(int nCmd, String strText, int[] nValue) {
        switch(nCmd) {
	    case LibCmd.TEXT_CREATE_BITMAP:
		{
		    // The old bitmap is recycled before it is replaced.
		    if(bmpText != null) bmpText.recycle();
		    textW = nValue[0];
		    textH = nValue[1];
				
		    bmpText = Bitmap.createBitmap(nValue[0], nValue[1], Bitmap.Config.ARGB_4444);
		    canvasText = new Canvas(bmpText);
		    pntText = new Paint(Paint.FILTER_BITMAP_FLAG);
		    pntText.setAntiAlias(true);	

		    // Clears the bitmap to transparent, so only painted text carries alpha.
		    canvasText.drawColor(Color.TRANSPARENT, Mode.CLEAR); 
		    return 1;
		}
	    case LibCmd.JAVA_DRAWCHAR:
		{
		    // nValue holds x in [0], the top y in [1], alignment bits in [2], bold when [3] is 1,
		    // and in [4] 0 for alignment within the bitmap or any other value to treat x as an
		    // anchor point. Returns the line height.
		    Rect rect = new Rect();
		    if(nValue[3] == 1) {
		    	pntText.setFakeBoldText(true);
		    } else {
		    	pntText.setFakeBoldText(false);
		    }
		    // Resets the scale before measuring, so a shrink from an earlier draw does not carry
		    // over.
		    pntText.setTextScaleX(1);
		    pntText.getTextBounds(strText, 0, strText.length(), rect);
            // shrink horizontally until the text fits the bitmap width
            float scale = textW / rect.width();
            int drawnWidth = rect.width();
            // Each pass narrows the scale by 0.05 starting from the exact ratio. A 250 px wide
            // string in a 200 px bitmap is first tried at 0.8 - 0.05 = 0.75. Text that already
            // fits skips the loop and keeps scale 1.
            while(drawnWidth > textW) {
                scale -= 0.05f;
                pntText.setTextScaleX(scale);
                pntText.getTextBounds(strText, 0, strText.length(),rect);
                drawnWidth = rect.width();
            }
            
	    pntText.setTextAlign(Align.LEFT);

            // 0x10 centres and 0x20 right-aligns; anything else stays left. The compound
            // assignment truncates to int: with textW 200 and drawnWidth 119, centring adds 40.5,
            // so x grows by 40. In anchor mode, x = 100 becomes 100 - 59 = 41.
            switch (nValue[2] & 0x0f0) {
	    	case 0x10:	// HOR_CENTER
	    	    if (nValue[4] == 0) nValue[0] += (textW - drawnWidth) / 2.0f;
	    	    else nValue[0] -= drawnWidth / 2;
		    break;
	    	case 0x20:	// HOR_RIGHT
	    	    if (nValue[4] == 0) nValue[0] += (textW - drawnWidth);
	    	    else nValue[0] -= drawnWidth;
		    break;
	    	default:
            }
            
            // ascent is negative, so descent 5.2 and ascent -20.5 give (int) 25.7 + 1 = 26.
            int vertical = (int) (pntText.descent() - (pntText.ascent())) + 1;
            pntText.setStyle(Paint.Style.FILL);
            // drawText takes the baseline as y, so subtracting ascent puts the top of the text at
            // nValue[1].
            canvasText.drawText(strText, nValue[0], nValue[1] - pntText.ascent(), pntText);
            if(nStrokeWidth > 0) {
		    	// The outline is drawn over the fill. The fill style and colour are restored
		    	// afterwards so later draws are not outlined in the stroke colour.
		    	int c = pntText.getColor();
	            pntText.setStyle(Paint.Style.STROKE);
	            pntText.setStrokeWidth(nStrokeWidth);
	            pntText.setColor(nStrokeColor);
		        canvasText.drawText(strText, nValue[0], nValue[1] - pntText.ascent(), pntText);
	            pntText.setStyle(Paint.Style.FILL);
	            pntText.setColor(c);
            }
            
            return vertical;
		}
	    case LibCmd.TEXT_FINISH_BITMAP:
		{
		    byteArray = new ByteArrayOutputStream();
		    // PNG is lossless, so the quality value has no effect. The bitmap is kept until the
		    // next create, and the native result is returned.
		    bmpText.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
            int ret = nativeByteMessage(LibCmd.TEXT_FINISH_BITMAP, byteArray.toByteArray());
		    
		    try {
		    	byteArray.close();
		    } catch (IOException e) {
				e.printStackTrace();
		    }
		    
		    return ret;
		}
	    case LibCmd.TEXT_SET_STROKE:
            // The integer division happens before the result is stored as a float: 150 gives 1.0,
            // and 99 gives 0, which turns the outline off.
            nStrokeWidth = nValue[0] / 100;
		break;
        case LibCmd.TEXT_SET_STROKE_COLOR:
            // Components are alpha, red, green and blue, each 0 to 255: {255, 255, 0, 0} gives
            // 0xFFFF0000. A value above 255 spills into the neighbouring byte.
            nStrokeColor = (nValue[0]<<24) | (nValue[1]<<16) |
                    (nValue[2]<<8) | (nValue[3]);
            break;

	    case LibCmd.TEXT_SET_SIZE_BITMAP:
        	pntText.setTextSize(nValue[0]);
        	pntText.setTextAlign(Align.LEFT);
		break;
            
	    case LibCmd.TEXT_SET_COLOR_BITMAP:
        	pntText.setARGB(nValue[0], nValue[1], nValue[2], nValue[3]);
		break;
	    // The name "default" in any case restores the system typeface; other names are asset
	    // paths. Without a paint the command is silently dropped, and the font is not remembered
	    // for the next bitmap.
	    case LibCmd.TEXT_SET_BITMAP_FONT:
	    	if(pntText != null) {
	    		if(strText.compareToIgnoreCase("default") == 0) {
		    		pntText.setTypeface(null);
	    		} else {
		    		pntText.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), strText));
	    		}
	    	}
	    	break;

	    default:
		break;		
        }

        return 0;
    }

    public static final int DB_VERSION = 1;
    public static final String DBDATA = "Data";
    /**
     * Each name is used as a table index throughout: index 0 holds game data and index 1 holds
     * option data.
     */
    public static final String TABLE_NAME[] = {"saveGamedata", "saveOption"};  // saveGamedata 우선. saveOption에 쓰는 데이터는 saveGamedata에 붙여 관리함.
    /**
     * Used as the NCHAR length in CREATE TABLE; SQLite does not enforce declared lengths.
     */
    public static final int TABLE_SIZE[] = {8192, 512};
    /**
     * Both tables live in one database file. tableIndex is static, so onUpgrade uses the index of
     * the most recently constructed helper.
     */
    public static class DbHelper extends SQLiteOpenHelper {
        static int tableIndex = 0;

        DbHelper(Context context, int index) {
            super(context, "gostopdata.db", null, DB_VERSION);
            tableIndex = index;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger2.logDebug("duelgoplus", "onCreate");
            db.execSQL("begin;");
            for(int i = 0; i < TABLE_NAME.length; i++) {
                db.execSQL(String.format("CREATE TABLE %s (_id INTEGER, %s NCHAR(%d) not null);",
                        TABLE_NAME[i], DBDATA, TABLE_SIZE[i]));
            }

            db.execSQL("commit;");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,  int newVersion) {
            db.execSQL(String.format("DROP TABLE %s", TABLE_NAME[tableIndex]));
            onCreate(db);
        }
    }

    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
    static String deviceID;
    private static final int GCM_IV_LENGTH = 12;
    /**
     * 16 bytes, passed to GCMParameterSpec as 128 bits.
     */
    private static final int GCM_TAG_LENGTH = 16;

    /**
     * Reports whether table index has a row with _id 0. It opens and closes its own helper.
     * saveData uses the result to choose between UPDATE and INSERT, and loadData uses it to decide
     * whether to read.
     */
    static boolean chkDB(int index) {
        DbHelper helper = new DbHelper(mActivity, index);
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE _id = 0;", DBDATA, TABLE_NAME[index]), null);
        if(cursor.moveToFirst()) {
            cursor.close();
            db.close();
            helper.close();
            Logger2.logDebug("duelgoplus", "true " + index);
            return true;
        }

        cursor.close();
        db.close();
        helper.close();
        Logger2.logDebug("duelgoplus", "false " + index);
        return false;
    }

    /**
     * Expects Base64 of a 12-byte IV followed by the GCM ciphertext and tag, as written by
     * encrypt. Any failure inside the try, including a tag mismatch or a deviceID shorter than 16
     * characters, falls back to decrypt2021. The Base64 decode runs before the try, so malformed
     * input throws to the caller instead.
     */
    private static String decrypt(String keys) {
        byte[] encodeData = Base64.decode(keys, Base64.DEFAULT);
        byte[] iv = Arrays.copyOfRange(encodeData, 0, GCM_IV_LENGTH);

        try {
            String pw = deviceID.substring(0, 16);
            Key keyspec = new SecretKeySpec(pw.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, new GCMParameterSpec(GCM_TAG_LENGTH * Byte.SIZE, iv));
            byte[] result = cipher.doFinal(encodeData, GCM_IV_LENGTH, encodeData.length - GCM_IV_LENGTH);
            return new String(result, StandardCharsets.UTF_8);

        } catch (Exception e) {
            return decrypt2021(keys);
        }
    }

    /**
     * Uses the whole deviceID as the key with the provider's default AES mode. It logs and returns
     * null on any failure.
     */
    public static String decrypt2021(String keys) {
        try {
            Key keyspec = new SecretKeySpec(deviceID.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            return new String(cipher.doFinal(Base64.decode(keys, Base64.DEFAULT)),
                    "UTF-8");
        } catch (Exception e) {
            Logger2.logDebug("test", "decrypt_error:" + e.toString());
        }
        return null;
    }

    /**
     * Keys AES with the device's Android ID. It is used only for preference data whose savetype is
     * 0, and returns null on failure.
     */
    public static String decryptOLD(String keys) {
        try {
            String pw = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            Key keyspec = new SecretKeySpec(pw.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            return new String(cipher.doFinal(Base64.decode(keys, Base64.DEFAULT)),
                    "UTF-8");
        } catch (Exception e) {
            Logger2.logDebug("test", "decrypt_error:" + e.toString());
        }
        return null;
    }

    private static String encrypt(String keys) {
        // A fresh random IV each call means the same text encrypts differently on every save.
        byte[] iv = new byte[GCM_IV_LENGTH];
        (new SecureRandom()).nextBytes(iv);
        try {
            String pw = deviceID.substring(0,16);
            Key keyspec = new SecretKeySpec(pw.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, new GCMParameterSpec(GCM_TAG_LENGTH * Byte.SIZE, iv));

            // Output matches the layout decrypt reads. Base64.DEFAULT inserts line breaks, which
            // decoding accepts. Any exception, such as a deviceID under 16 characters, returns
            // null.
            byte[] result = cipher.doFinal(keys.getBytes(StandardCharsets.UTF_8));

            // IV is stored in front of the ciphertext
            byte[] encodeData = new byte[result.length + GCM_IV_LENGTH];
            System.arraycopy(iv, 0, encodeData, 0, GCM_IV_LENGTH);
            System.arraycopy(result, 0, encodeData, GCM_IV_LENGTH, result.length);

            return Base64.encodeToString(encodeData, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveData(int index, String strOptionData) {
        Logger2.logDebug("duelgoplus", "saveData " + index);

        // Writes the single _id 0 row in one transaction. The ciphertext is placed inside double
        // quotes in the SQL, and Base64 text contains no quote characters. If encrypt returned
        // null, String.format writes the text null.
        boolean chked = chkDB(index);
        DbHelper helper = new DbHelper(mActivity, index);
        SQLiteDatabase db = helper.getWritableDatabase();

        String strEncrypt = encrypt(strOptionData);
        db.execSQL("begin;");
        if(chked) {
            db.execSQL(String.format("UPDATE %s SET _id = 0, %s=\"%s\" WHERE _id = 0;",
                    TABLE_NAME[index], DBDATA, strEncrypt));
        }
        else {
            db.execSQL(String.format("INSERT INTO %s VALUES (0, \"%s\");",
                    TABLE_NAME[index], strEncrypt));
        }
        db.execSQL("commit;");
        db.close();
        helper.close();

        // For a game save, the plaintext goes to the handler as JAVA_MAKE_DATA with any cached
        // option text appended after '@': game "abc" and option "x" send "abc@x". An option save
        // only caches its text. Because the cache is never reloaded, an option must be saved in
        // this process before it is appended.
        if(index == 0) {
            if(OpenGLView.strOptionData != null && OpenGLView.strOptionData.length() != 0)
                strOptionData = strOptionData + '@' + OpenGLView.strOptionData;
            mMainHandler.sendMessage(mMainHandler.obtainMessage(LibCmd.JAVA_MAKE_DATA, strOptionData));
        }
        else if(index == 1) {
            OpenGLView.strOptionData = strOptionData;
        }

        Logger2.logWarning("MainActivity", "saveData : " + strEncrypt);
    }

    static String strOptionData = null;
    /**
     * Returns true only when table index has a row and its decrypted text, possibly null, was sent
     * to native code. Table 0 reports with code 0x2001 and table 1 with 0x2002.
     */
    public static boolean loadData(int index) {
        Logger2.logDebug("duelgoplus", "loadData " + index);

        boolean chked = chkDB(index);
        boolean ret = false;
        if(chked) {
            DbHelper helper = new DbHelper(mActivity, index);
            SQLiteDatabase db = helper.getReadableDatabase();

            Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE _id = 0", DBDATA, TABLE_NAME[index]), null);

            ret = true;
            if(cursor.moveToFirst()) {
                String str = cursor.getString(0);
                String strDecrypt = decrypt(str);
                nativeRecvString(index + LibCmd.JAVA_REQUEST_DATA, strDecrypt);
            }
            else ret = false;

            cursor.close();
            db.close();
            helper.close();
        }

        return ret;
    }

    /**
     * Drops the table only when it has a _id 0 row; an empty table is left in place.
     */
    void dropDBTable(int index) {
        boolean chked = chkDB(index);
        DbHelper helper = new DbHelper(mActivity, index);
        SQLiteDatabase db = helper.getWritableDatabase();

        if(chked) {
            db.execSQL(String.format("DROP TABLE %s;", TABLE_NAME[index]));
        }

        db.close();
        helper.close();
    }

    /**
     * Adds the time since the last call and logs frames per second once a second has accumulated:
     * 60 calls over 1.0 s log 60. On the first call fpsStartTime is 0, so the whole epoch time
     * counts and the first log appears at once.
     */
    void checkFPS() {
        long curTime = System.currentTimeMillis();
        long lastTime = fpsStartTime;
        float deltaTime = (curTime - lastTime) * 0.001f;

        frameCnt++;
        timeElapsed += deltaTime;
        if(timeElapsed >= 1.0f)
        {
            Logger2.logInfo(tag, "fps : " + (float)(frameCnt/timeElapsed));
            frameCnt = 0;
            timeElapsed = 0.0f;
        }

        fpsStartTime = System.currentTimeMillis();
    }


    /**
     * Only Back is forwarded, and only while not paused. The superclass result is always returned,
     * so forwarding does not consume the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(isWait) return super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK) nativeOnKeyEvent(keyCode, event.getAction());

        return super.onKeyDown(keyCode, event);
    }

    /**
     * While paused, touches are dropped but still reported as handled. Coordinates come from the
     * pointer that caused the action. The values are copied into finals because queueEvent runs
     * the native call later on the GL thread, in order with update and draw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isWait) return true;

        final float touchX = event.getX(event.getActionIndex());
        final float touchY = event.getY(event.getActionIndex());
        final int action = event.getAction();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnTouchEvent(touchX, touchY, action);
            }
        });

        return true;
    }  

    /**
     * Implemented in the library loaded by the static block. The surface, update and draw calls
     * run on the GL thread; pause, resume and destroy run on whichever thread drives the
     * lifecycle.
     */
    public static native void nativeCreated(AssetManager assets, int ver);
    public static native void nativeSurfaceCreated();
    public static native void nativeSurfaceChanged(int w, int h);
    public static native void nativeDrawFrame();
    public static native int nativeMessage(int cmd, int param);
    public static native int nativeByteMessage(int cmd, byte[] param);
    public static native void nativeOnTouchEvent(float x, float y, int action);
    public static native void nativeOnKeyEvent(int keyCode, int action);
    public static native void nativeUpdate();
    public static native void nativeResume();
    public static native void nativePause();
    public static native void nativeDestroy();
    public static native void nativeRecvString(int num, String str);

    /**
     * Ignores its arguments and returns 0.
     */
    public static int javaMessageSS(int cmd, String param1, String param2) {
        return 0;
    }
}

/**
 * JAVA_SAVE_DATA has the same value as LibCmd.JAVA_REQUEST_DATA; only javaMessageS reads it.
 */
abstract class Cmd {
    public static final int JAVA_SAVE_DATA = 0x2001;

}

/**
 * The JAVA_* and LIB_* codes are read by javaMessage, and the TEXT_* codes with JAVA_DRAWCHAR by
 * javaTextTexture. Values repeat across the two groups (4096 is both JAVA_RESET_DATA and
 * TEXT_CREATE_BITMAP), so a code's meaning depends on the method that receives it.
 */
abstract class LibCmd {
    public static final int JAVA_NONE = -100;

    public static final int JAVA_GAME_QUIT = 100;
    public static final int JAVA_REQUEST_DATA = 0x2001;
    public static final int JAVA_MAIN_EVENT				= 0x1007;		/* 핸들러로 메인액티비티에서 처리 */

    public static final int JAVA_SHOWDIALOG = 4112;
    public static final int JAVA_RESET_DATA = 4096;
    public static final int JAVA_BUY_END = 4100;
    public static final int JAVA_BUY_ID = 4102;
    public static final int JAVA_BUY_IAP = 4099;
    public static final int JAVA_SHOW_POPUP = 4113;
    public static final int JAVA_LINK_POPUP = 4098;
    /**
     * Sent by saveData to the handler and not handled in javaMessage.
     */
    public static final int JAVA_MAKE_DATA = 3;

    public static final int TEXT_CREATE_BITMAP             = 4096;
    public static final int JAVA_DRAWCHAR                  = 0;
    public static final int TEXT_FINISH_BITMAP             = 4099;
    public static final int TEXT_SET_STROKE                = 4100;
    public static final int TEXT_SET_STROKE_COLOR          = 4101;
    public static final int TEXT_SET_SIZE_BITMAP           = 4097;
    public static final int TEXT_SET_BITMAP_FONT           = 1;
    public static final int TEXT_SET_COLOR_BITMAP          = 4098;
    /**
     * Base for the sound commands, placing them above every other code.
     */
    public static final int LIB_CMD = 65536;

    public static final int LIB_INIT_JAVA   = -4;
    public static final int LIB_PLAY_SOUND  = LIB_CMD;
    public static final int LIB_STOP_BGM    = LIB_CMD + 1;
    public static final int LIB_PLAY_BGM    = LIB_CMD + 2;
    public static final int LIB_PAUSE_BGM   = LIB_CMD + 3;
    public static final int LIB_SOUND_VOL   = LIB_CMD + 4;
}
