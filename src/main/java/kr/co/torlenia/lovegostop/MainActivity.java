/*
 * Hosts the game as a native OpenGL view with an ad view layered over it, driven by integer-coded
 * messages that arrive through GameHandler into handleMessage. Those codes trigger ads, sharing,
 * Google Play Games sign-in and sign-out, leaderboards, achievements and cloud-save snapshots.
 * Results go back to native code through OpenGLView.nativeMessage and nativeRecvString. Sign-in
 * state lives in mSignedInAccount, snapshotsClient and gamesClient, which signIn fills and signOut
 * clears; every leaderboard, achievement and snapshot case in handleMessage checks isSignedIn
 * first. Lifecycle callbacks keep the window fullscreen, landscape and awake while resumed, and
 * pause or resume both views.
 */
package kr.co.torlenia.lovegostop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Calendar;

import kr.co.torlenia.util.GameHandler;
import kr.co.torlenia.util.AdBannerView;
import kr.co.torlenia.util.Logger2;
import kr.co.torlenia.util.MessageListener;
import kr.co.torlenia.util.OpenGLView;
import snapshots.SnapshotCoordinator;

/**
 * Receives GameHandler messages as a MessageListener; the handler in mHandlerParent is handed to
 * both views in onCreate so their requests land in handleMessage.
 */
public class MainActivity extends AppCompatActivity implements MessageListener{

    /**
    *@brief 화면을 전체화면으로 만든다.
    */
    private void setFullscreen ()
    {
        // Repeats the onCreate window flags so fullscreen and sensor landscape hold again on each
        // resume and focus gain.
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The system UI flags are set on layout, so layout must already exist; with
        // IMMERSIVE_STICKY a swipe shows the bars only briefly and the hidden state is kept.
        layout.setSystemUiVisibility(
                        android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Native rendering surface; its static nativeMessage and nativeRecvString calls are the
     * channel back to the game code.
     */
    OpenGLView glView;
    /**
    * 화면
    */
    AdBannerView gameView;
    /**
     * Root container holding glView beneath gameView; after sign-in it is also the view that Play
     * Games pop-ups attach to.
     */
    RelativeLayout layout;

    /**
    * 업적 및 리더보드 문자열 리소스 ID
    */
    public static final int[] resourceIds = {
            2131689500, 2131689501, 2131689502, 2131689503, 2131689504, 2131689505, 2131689506,
            2131689507, 2131689508, 2131689509, 2131689510, 2131689511, 2131689512, 2131689513,
            2131689514, 2131689515, 2131689516, 2131689517, 2131689518, 2131689519, 2131689520,
            2131689521, 2131689522, 2131689523, 2131689524, 2131689525, 2131689526, 2131689527,
            2131689528, 2131689529, 2131689530, 2131689531, 2131689597, 2131689598, 2131689599,
            2131689600, 2131689601, 2131689602
    };
    /**
     * Set only by a successful silent sign-in, and cleared at the start of each signIn call, on
     * final failure and after sign-out; isSignedIn tests only this field.
     */
    GoogleSignInAccount mSignedInAccount = null;
    /**
     * Cover image attached to each saved snapshot; decoded once in onCreate, so it is null before
     * then.
     */
    Bitmap mImage = null;
    /**
     * Built during field initialization with this activity as listener, so it already exists when
     * onCreate passes it to both views.
     */
    GameHandler mHandlerParent = new GameHandler(this);

    /**
     * Static bridge that lets anonymous task listeners route a failure and its description to
     * logError.
     */
    private static void reportError(MainActivity activity,Exception e, String message) {
        activity.logError(e, message);
    }

    private void logError(Exception e, String message) {
    }


    private boolean isSignedIn() {
        return (mSignedInAccount != null);
    }

    /**
     * Receives the intent fetched in case 4103; the achievements screen's result then goes to
     * onAchievementResult.
     */
    private void handleAchievementsIntent(Intent intent) {
        mAchievementLauncher.launch(intent);
    }


    /**
     * Registered as a field initializer, which meets the rule that result launchers be registered
     * before the activity starts; case 4101 launches it with the all-leaderboards intent.
     */
    ActivityResultLauncher<Intent> mLeaderboardLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onLeaderboardResult(result));
/**
    * Handle the leaderboard result.
    *
    * @param result Result object from the Activity.
    */
    private static void onLeaderboardResult(ActivityResult result){

    }

    ActivityResultLauncher<Intent> mAchievementLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onAchievementResult(result));
   /**
    * Handle the achievement result.
    *
    * @param result Result object from the Activity.
    */
    private static void onAchievementResult(ActivityResult result) {
    }

    /**
    * 자동 로그인이 안 되면 한 번 사용자에게 로그인을 묻고 다시 시도한다.
    */
    boolean mSignInPrompted = false;
    /**
     * Whatever the sign-in screen returns, the callback runs signIn again, so a second silent
     * attempt decides the outcome. Because mSignInPrompted is set before launching, a second
     * failure takes the error branch instead of prompting again.
     */
    ActivityResultLauncher<Intent> mSignInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> signIn());

    /**
    *@brief 구글 로그인
    */
    private void signIn()
    {
        // Create the client used to sign in to Google services.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(
                this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .requestScopes(new Scope("https://www.googleapis.com/auth/games_lite"))
                        .build());

        // Clears state first, so isSignedIn reports false while the silent attempt is pending.
        mSignedInAccount = null;
        snapshotsClient = null;
        gamesClient = null;

        // The listener is bound to this activity, so it is removed if the activity stops before
        // the task completes.
        signInClient.silentSignIn().addOnCompleteListener(
                this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task)
                    {
                        if (task.isSuccessful())
                        {
                            // Resetting the flag lets a later failure prompt the user once again.
                            mSignInPrompted = false;
                            // The signed in account is stored in the task's result.
                            OpenGLView.nativeMessage(0, 1);
                            mSignedInAccount = task.getResult();
                            snapshotsClient = Games.getSnapshotsClient(MainActivity.this, mSignedInAccount);
                            gamesClient = Games.getGamesClient(MainActivity.this, mSignedInAccount);
                            // Play Games pop-ups such as achievement unlocks appear at the top of
                            // layout.
                            gamesClient.setGravityForPopups(Gravity.TOP);
                            gamesClient.setViewForPopups(layout);

                        }
                        else if (!mSignInPrompted)
                        {
                            // No account signed in yet: the user signs in, then this runs again.
                            mSignInPrompted = true;
                            // Example: silent attempt fails, flag becomes true, sign-in screen
                            // shows, launcher calls signIn, silent attempt fails again, and the
                            // else branch below runs.
                            mSignInLauncher.launch(signInClient.getSignInIntent());
                        }
                        else
                        {
                            // Second failure in a row: reset the flag for next time, drop all
                            // clients, and report the disconnection to native code and the user.
                            mSignInPrompted = false;
                            mSignedInAccount = null;
                            snapshotsClient = null;
                            gamesClient = null;

                            OpenGLView.nativeMessage(0, 0);

                            String strMessage = getString(R.string.server_disconnect);
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                                    .setMessage(strMessage)
                                    .setPositiveButton(android.R.string.ok, null);

                            builder.show();
                        }
                    }});
    }

    private void signOut() {
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOption);
        // The client uses only the default games options. On completion, successful or not, local
        // state is cleared and native code gets (0, 0).
        googleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        mSignedInAccount = null;
                        snapshotsClient = null;
                        gamesClient = null;
                        OpenGLView.nativeMessage(0, 0);
                        Toast.makeText(MainActivity.this, "로그아웃되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(final String fileName)
    {
        // Wait until the named file is closed, then open it
        Task<Integer> closed =  SnapshotCoordinator.getInstance().waitForClosed(fileName);

        // continueWithTask runs its continuation whether the wait succeeded or failed, so a failed
        // wait is only reported and the open is still attempted.
        return closed.addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    reportError(MainActivity.this, e, "There was a problem waiting for the file to close!");
                }})

               .continueWithTask(new Continuation<Integer, Task<SnapshotsClient.DataOrConflict<Snapshot>>>()
                {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Integer> task)
                    {
                        // createIfNotFound makes a first save on a fresh account create the file.
                        // The most-recently-modified policy asks the service to settle conflicts
                        // by picking the newest version; callers still check isConflict and treat
                        // a conflict as no data.
                        return SnapshotCoordinator.getInstance().open(
                                        snapshotsClient, fileName,
                                        true /* createIfNotFound */,
                                        SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                               .addOnFailureListener(new OnFailureListener()
                               {
                                   @Override
                                   public void onFailure(Exception e)
                                   {
                                       reportError(MainActivity.this, e, getString(R.string.error_opening_file));
                                   }});
                    }
                });
    }

    private void writeSnapshot(final byte[] data, final String desc)
    {
        // Get the SnapshotsClient from the signed in account.
        snapshotsClient = Games.getSnapshotsClient(this, mSignedInAccount);

        Logger2.logWarning("SNAPSHOTS", "writeSnapshot : " + mSnapshotName);

        openSnapshot(mSnapshotName).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
            {
                // A failed open returns without writing, and so does a conflict below; an open
                // failure was already reported inside openSnapshot.
                if (!task.isSuccessful())
                    return;

                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                Snapshot snapshot = null;
                if (!result.isConflict()) {
                    // No conflict, so the snapshot can be written.
                    snapshot = result.getData();
                }

                if(snapshot == null)
                    return;

                Logger2.logWarning("MainActivity", "save snapshots : " + desc + "/" + mImage);

                // Write the data and update the metadata
                snapshot.getSnapshotContents().writeBytes(data);

                // The contents are replaced with data. The metadata sets the cover image and a
                // description, which case 3 stamps with the current time.
                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        .setCoverImage(mImage)
                        .setDescription(desc)
                        .build();

               // Committing through the coordinator marks the name busy until closed, so a later
               // openSnapshot of the same name waits for this upload.
               SnapshotCoordinator.getInstance().commitAndClose(snapshotsClient, snapshot, metadataChange);
            }
        });
    }

    /**
    * @brief 스냅샷
    */
    SnapshotsClient snapshotsClient = null;
    /**
    * @brief 스냅샷을 로드함
    */
    ActivityResultLauncher<Intent> snapshotLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result){ handleResult(result); }
                /**
                * Handle the snapshot result.
                *
                * @param result Result object from the Activity.
                */
                public void handleResult(ActivityResult result) {
                    // A cancelled picker returns no data intent. A result without snapshot
                    // metadata also stops here, leaving mSnapshotName unchanged.
                    if (result == null || result.getData() == null) {
                        // User either canceled out or some other error occurred
                        return;
                    }

                    Intent intent = result.getData();
                    if (!intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                        return;
                    }

                    // Load a snapshot.
                    SnapshotMetadata snapshotMetadata =
                            intent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                    // The picked name replaces mSnapshotName, so later saves in case 3 and loads
                    // in case 2 also use that file.
                    mSnapshotName = snapshotMetadata.getUniqueName();

                    // Load the game data from the Snapshot
                    loadSnapshot();

                    Logger2.logWarning("MainActivity", "snapshot file name : " + mSnapshotName);
                }
            });

    /**
    * 이전에 저장된 스냅샷을 로드함.
    */
    void loadSnapshot() {
        // The dialog stays up until one of the listeners below calls dismissProgress.
        showProgress("저장 데이터가 없어 서버를 확인 중 입니다.");

        openSnapshot(mSnapshotName)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Each outcome sends exactly one code-8193 reply to native code: the saved
                        // text, or an empty string when nothing could be read.
                        OpenGLView.nativeRecvString(8193, "");
                        dismissProgress();
                    }})
                .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                    @Override
                    public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                        Snapshot snapshot = null;
                        String strMessage = "구글 드라이브에 저장된 내용이 없습니다.";

                        if (!result.isConflict()) {
                            // There was no conflict, so use the data.
                            snapshot = result.getData();
                        }

                        // A conflict is handled as if no snapshot existed: native code gets an
                        // empty string and the default no-data toast shows.
                        if (snapshot == null)
                        {
                            OpenGLView.nativeRecvString(8193, "");
                            // Report the error.
                            Logger2.logError("MainActivity", "Conflict was not resolved automatically, waiting for user to resolve.");
                        }
                        else
                        {
                            try
                            {
                                // readFully returns the whole payload; its length decides between
                                // sending the text and sending an empty string.
                                mSnapshotBytes = snapshot.getSnapshotContents().readFully();
                                if(mSnapshotBytes.length > 0)
                                {
                                    strMessage = "구글 드라이브에 저장된 내용을 불러왔습니다.";
                                    // Decodes with the platform default charset, the same one
                                    // getBytes() uses when case 3 saves.
                                    OpenGLView.nativeRecvString(8193, new String(mSnapshotBytes, 0, mSnapshotBytes.length));
                                }
                                else
                                {
                                    OpenGLView.nativeRecvString(8193, "");
                                }
                                Logger2.logWarning("MainActivity", "Snapshot loaded.");
                            }
                            catch (IOException e)
                            {
                                // A read error also sends an empty reply and switches the toast to
                                // the error text; the snapshot is still discarded below.
                                OpenGLView.nativeRecvString(8193, "");
                                strMessage = "구글 드라이브에서 내용을 불러오는 중 오류가 발생했습니다.";
                                Logger2.logDebug("MainActivity", "Error while reading snapshot contents: " + e.getMessage());
                            }

                            // Dispose of the Snapshot object.
                            SnapshotCoordinator.getInstance().discardAndClose(snapshotsClient, snapshot)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            reportError(MainActivity.this, e, "There was a problem discarding the snapshot!");
                                        }});
                        }
                        // Shown on every success path with the text chosen above, before the
                        // progress dialog is dismissed.
                        Toast.makeText(MainActivity.this, strMessage, Toast.LENGTH_SHORT).show();

                        dismissProgress();
                    }
                });
    }

    /**
    * 현재 상태를 업로드할 파일명 : saveGame
    */
    private String mSnapshotName = "saveGame";
    /**
    * 로딩된 스냅샷 데이터
    */
    byte[] mSnapshotBytes;

    /**
     * Created lazily by showProgress and reused by later calls.
     */
    public ProgressDialog mProgress;
    public void dismissProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    public void showProgress(String str) {
        // One indeterminate dialog is made on first use; later calls only change its message and
        // show it again.
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setIndeterminate(true);
        }

        mProgress.setMessage(str);
        mProgress.show();
    }
    /** 구글 게임 서비스 */
    GamesClient gamesClient = null;

    @Override
    public void handleMessage(Message msg) {
        // Dispatches on msg.what, with arg1 and obj carrying per-code arguments; unknown codes
        // fall to default and do nothing.
        switch (msg.what)
        {
            case -3:
                gameView.showWebBanner();
                break;

            case -1:
                // Sends the task to the background, then finishes this activity.
                moveTaskToBack(true);
                finish();
                break;

            // 환경설정
            case 4096:
               gameView.showExitPrompt(msg.arg1);
                break;
            case 4099:
               gameView.showRewardedVideo(msg.arg1);
                break;

            case 4098:
                // Answers the readiness query back to native code under the same code: 1 for
                // ready, 0 otherwise.
                OpenGLView.nativeMessage(4098, gameView.isRewardedAdReady() ? 1 : 0);
                break;

            // Select the next available option, cycling through four positions
            case 4097:

                // Tries up to four positions starting at rotationCursor, using i % 4. Positions 1
                // and 2 have their own sources, while 0 and 3 both use the last branch. A source
                // that is not ready is called with 0; a ready one is shown with 1 and the cursor
                // moves past it. Example: cursor 0, last-branch source not ready, slot-1 source
                // ready: shown at i = 1 and the cursor becomes 2. If none is ready, the cursor
                // stays put.
                for (int i = rotationCursor; i < rotationCursor + 4; i++) {
                    int j = i % 4;
                    if (j == 1) {
                        if (gameView.isCaulyReady()) {
                            gameView.showCaulyInterstitial(1);
                            rotationCursor = i + 1;
                            // Leaves only the for loop; the break after the loop exits the switch.
                            break;
                        } else {
                            gameView.showCaulyInterstitial(0);
                        }
                    } else if (j == 2) {
                        if (gameView.isTnkReady()) {
                            gameView.showTnkInterstitial(1);
                            rotationCursor = i + 1;
                            break;
                        } else {
                            gameView.showTnkInterstitial(0);
                        }
                    } else if (gameView.isInterstitialReady()) {
                        gameView.showAdmobInterstitial(1);
                        rotationCursor = i + 1;
                        break;
                    } else {
                        gameView.showAdmobInterstitial(0);
                    }
                }

                break;

            // Share action
            case 4112:

                // A chooser lets the user pick which app sends the plain-text invitation.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "우리같이 3인 고스톱해요!\nhttp://share.example/and/gostop/post.php");
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, "공유하기"));
                break;

            // Load saved data from the snapshot
            case 2:
                // When signed out, native code still gets an empty 8193 reply, so it receives an
                // answer either way.
                if(isSignedIn()) loadSnapshot();
                else    OpenGLView.nativeRecvString(8193, "");
                break;

            // Save data to the snapshot
            case 3:
                // msg.obj must be the save text as a String. When signed out, the request is
                // dropped with no reply to native code.
                if(isSignedIn())
                    writeSnapshot(((String)msg.obj).getBytes(), "Modified data at: " + Calendar.getInstance().getTime());
                break;

            case 4101:
                Logger2.logDebug("MainActivity", "Leaderboard start");
                if (isSignedIn()) {
                    // The leaderboards screen launches only if fetching its intent succeeds;
                    // otherwise the completion is just logged.
                    Games.getLeaderboardsClient(this,mSignedInAccount)
                            .getAllLeaderboardsIntent()
                            .addOnCompleteListener(new OnCompleteListener<Intent>(){
                                @Override
                                public void onComplete(Task<Intent> task) {
                                    Logger2.logWarning("MainActivity", "onComplete AllLeaderboards.");
                                    if (task.isSuccessful()) mLeaderboardLauncher.launch(task.getResult());
                                }});
                } else {
                    Toast.makeText(this, "구글 플레이 서비스 로그인이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;

            case 4103:
                if (isSignedIn()) {
                    Games.getAchievementsClient(this,mSignedInAccount)
                            .getAchievementsIntent()
                            .addOnSuccessListener(intent -> handleAchievementsIntent(intent));
                } else {
                    Toast.makeText(this, "구글 플레이 서비스 로그인이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;

            case 4100:
                if (isSignedIn())
                {
                    // Find where the leaderboard ids start in resourceIds
                    int j = 0;
                    // Finds the index of the first leaderboard id (32 in the current table) and
                    // adds msg.arg1. Example: arg1 = 2 gives resourceIds[34]. arg1 must stay
                    // within 0..5 for the 38-entry array.
                    for(int i = 0; i < resourceIds.length; i++)
                    {
                        if(resourceIds[i] == 2131689597)
                            j = i;
                    }

                    Logger2.logWarning("MainActivity", "Leaderboard submitScore : "+getString(resourceIds[j+msg.arg1]));
                    // msg.obj must be a boxed Long, which this cast unboxes.
                    Games.getLeaderboardsClient(this,mSignedInAccount)
                            .submitScore(getString(resourceIds[j+msg.arg1]), (long)msg.obj);
                }
                break;

            case 4102:
                if (isSignedIn())
                {
                    // Unlike case 4100, arg1 indexes resourceIds directly from the start.
                    Games.getAchievementsClient(this,mSignedInAccount)
                            .unlock(getString(resourceIds[msg.arg1]));
                }
                break;

            // 구글 플레이 서비스를 로그인한다.
            case 0:
                // Starts the silent-then-prompt flow; native code learns the result through
                // nativeMessage(0, 1) or (0, 0).
                signIn();

                break;
            // 구글 플레이 서비스를 로그아웃한다.
            case 1:
                signOut();
                break;

            case 100:
                // Opens the page in whichever app handles ACTION_VIEW for that URI.
                Intent pageIntent = new Intent(Intent.ACTION_VIEW);
                pageIntent.setData(Uri.parse("http://share.example/and/gostop/post.php"));
                startActivity(pageIntent);

                break;

            default:
                break;
        }
    }

    /** 회전 커서 */
    int rotationCursor = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Window flags are set before setContentView; setFullscreen cannot run yet because layout
        // is created below.
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        mImage = BitmapFactory.decodeResource(getResources(), R.drawable.snapshot);

        layout = new RelativeLayout(this);

        // Both views share mHandlerParent. gameView is added second, so it is drawn above glView.
        glView = new OpenGLView(this, mHandlerParent);
        gameView = new AdBannerView(this, mHandlerParent);


        layout.addView(glView);
        layout.addView(gameView);

        setContentView(layout);
        // Logs every launch extra; a non-null "gold" value, such as the one BroadcastD's
        // notification sends, goes to native code as its string form with code 8192.
        if (getIntent().getExtras() != null) {
            Logger2.logInfo("MainActivity", "getIntent().getExtras()");

            for (String key : getIntent().getExtras().keySet()) {

                Object value = getIntent().getExtras().get(key);
                Logger2.logInfo("MainActivity", "Key: " + key + " Value: " + value);

                if(key.compareTo("gold")==0 && value != null) {
                    OpenGLView.nativeRecvString(8192, value.toString());
                }
            }
        }
        MobileAds.initialize(getApplicationContext());
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both views exist here because onCreate always creates them.
        glView.onDestroy();
        gameView.destroyAds();
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            // Consuming Back stops the default handling that would finish the activity; the game
            // can still close itself through message -1.
            return true;
        default:
            break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Restores the stream saved in onResume, so the volume keys go back to their previous
		// target while paused.
		setVolumeControlStream(savedVolumeStream);
		// Lets the screen sleep again while paused.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        glView.onPause();
        gameView.pauseAds();
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

        // layout exists here because onCreate runs before the first onResume.
        setFullscreen();

        // The old stream is saved before switching so onPause can undo it; while resumed, the
        // volume keys control music playback.
        savedVolumeStream = getVolumeControlStream();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        glView.onResume();
        gameView.resumeAds();

		// A pending resume is reported once as message 4113 with arg1 1; the flag is then cleared
		// whether or not anything was sent.
		if(mHandlerParent!=null && resumePending) {
            mHandlerParent.sendMessage(mHandlerParent.obtainMessage(4113, 1, 0));
        }
        resumePending = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies fullscreen each time the window regains focus, for example after a dialog or
		// the share chooser closes.
		if(hasFocus) {
		    setFullscreen();
		}
	}

	/** 이전 볼륨 컨트롤 스트림 */
	static int savedVolumeStream;

	/** true이면 onResume에서 핸들러에 알린다. */
	boolean resumePending = false;
}
