/*
 * Shows asset sounds in a grid with four action buttons. onCreate lists the assets' sounds folder,
 * drops .raw names, prepares the second kept name in a MediaPlayer and gives the names and player
 * to a two-column grid adapter. Sharing or downloading a sound stores its action in
 * featureFunction and opens the reward dialog first, while sharing the app and showing libraries
 * run at once. Both sound actions copy the asset named by selectedSound, either to a Downloads
 * folder after a storage permission check or to the cache for a FileProvider share. Pause and
 * resume are forwarded to IronSource, and onDestroy releases the player.
 */
package tellara.memes.random.sounds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.alert.AdsController;
import ads.alert.AlertManager;
import base.app.ads.alert.AppsCallback;
import ads.alert.ConsentData;
import base.app.ads.alert.GridSpanLookup;
import ads.alert.RewardAdState;
import base.app.ads.alert.Utils;
import base.app.ads.alert.fab.FabItem;

import com.ironsource.mediationsdk.IronSource;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;

public final class MainActivity extends AppCompatActivity {
    /**
     * Set to 0 in the static block at the end of the class.
     */
    public static final int ZERO_VALUE;
    /**
     * Raw map from a boxed view id to the View found for it; findCachedViewById creates it lazily,
     * so it is null until the first lookup.
     */
    public HashMap viewCache;
    /**
     * Created and prepared in onCreate with firstSound, passed to the grid adapter, and released
     * in onDestroy.
     */
    public MediaPlayer mediaPlayer;
    public AlertManager alertManager;
    public RecyclerView soundList;
    public RewardAdState adapter;
    public ConsentData dataStore;
    /**
     * Holds the action of the last reward-gated button pressed, set just before the reward dialog
     * is shown.
     */
    public Function0<Unit> featureFunction;
    public Rest restClient;
    /**
     * The second name of the filtered sound list, loaded into the player at startup.
     */
    public String firstSound = "";
    /**
     * Asset file name, relative to sounds/, that shareSound and copySoundToDownloads read; it
     * starts empty.
     */
    public String selectedSound = "";
    public AdsController adsManager;
    public List<FabItem> fabItems;

    public MainActivity() {
        // The list order is the order in which onCreate wires the buttons. The fourth argument is
        // read there through getNeedsReward, so share-sound and download wait for the reward
        // dialog. Each lambda returns Unit.INSTANCE because the action is a Kotlin
        // Function0<Unit>.
        this.fabItems = Arrays.asList(
                new FabItem("SHARE THE APP", R.drawable.shared, R.id.fab_shared, false, () -> {
                    shareApp();
                    return Unit.INSTANCE;
                }),
                new FabItem("SHARE THE SOUND", R.drawable.share_sound, R.id.fab_share_sound, true, () -> {
                    shareSound();
                    return Unit.INSTANCE;
                }),
                new FabItem("DOWNLAOD SOUND", R.drawable.download, R.id.fab_save, true, () -> {
                    saveSound();
                    return Unit.INSTANCE;
                }),
                new FabItem("OPEN LIBRARIES", R.drawable.book, R.id.fab_readme, false, () -> {
                    readmeLibrary();
                    return Unit.INSTANCE;
                }));
    }

    /**
     * Shows the HTML libraries string in a dialog whose links open on tap. The context comes from
     * alertManager, so calling this before onCreate sets that field throws NullPointerException.
     */
    public final void readmeLibrary() {
        AlertManager manager = this.alertManager;
        Objects.requireNonNull(manager);
        Context context = manager.getActivity();
        TextView textView = new TextView(context);
        // Padding is given in dp and converted to pixels for the screen density: 10 dp at the
        // sides, 8 dp at top and bottom.
        textView.setPadding(Utils.dpToPx(10, context), Utils.dpToPx(8, context), Utils.dpToPx(10, context), Utils.dpToPx(8, context));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the resource markup into spans, and LinkMovementMethod makes the
        // link spans respond to taps.
        textView.setText(Html.fromHtml(context.getString(R.string.libraries)));
        // Opaque white, so the text shows over the transparent dialog window set below.
        textView.setBackgroundColor(Color.WHITE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setClickable(true);
        textView.setLinksClickable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textView);
        AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();

        // The window is read from the dialog that show() returned, so the change applies to the
        // dialog already on screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    // Copies the selected sound from the assets into an app folder under Downloads.
    public final void copySoundToDownloads() throws IOException {
        MainActivity context = this;
        String sound = this.selectedSound;
        String dirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String folderName = context.getString(R.string.app_name);

        // Spaces in the app name become underscores for the folder, so a name such as "Meme Box"
        // gives Downloads/Meme_Box; mkdirs also creates any missing parent folders.
        String folderName2 = folderName.replace(" ", "_");
        File tmp = new File(dirName + '/' + folderName2);
        if (!tmp.exists()) {
            tmp.mkdirs();
        }

        Log.i("Test", "copyResources");
        // The asset is opened by the exact selectedSound name, before the target name is
        // normalised; a missing asset throws IOException out of this method.
        InputStream inputStream = context.getAssets().open("sounds/" + sound);
        // The target name swaps spaces for underscores and is lowercased below, so "Air Horn.mp3"
        // is saved as air_horn.mp3.
        String finalFileName = sound.replace(" ", "_");
        if (!new File(finalFileName.toLowerCase()).exists()) {
            // Both streams close on every path, failures included.
            try (inputStream; FileOutputStream fileOutputStream = new FileOutputStream(new File(dirName + '/' + folderName2, finalFileName.toLowerCase()))) {
                byte[] buff = new byte[1024];
                // Copies in 1024-byte chunks and writes only the count actually read, so the last
                // short chunk is not padded; a read result of -1 ends the loop.
                for (int read = inputStream.read(buff, 0, 1024); read != -1; read = inputStream.read(buff, 0, 1024)) {
                    fileOutputStream.write(buff, 0, read);
                }

                inputStream.close();
                fileOutputStream.close();
                // Success is shown only after both streams close; copy failures show an error.
                getAlertManager().showSuccess("Save successfully!");
            } catch (FileNotFoundException e) {
                Log.i("Testing", "copyResources - " + e.getLocalizedMessage());
                getAlertManager().showError("The sound could not be saved :S");
            } catch (IOException e) {
                Log.i("Testing", "copyResources - " + e.getLocalizedMessage());
                getAlertManager().showError("The sound could not be saved :S");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any IOException from listing or opening assets, or from preparing the player, is
        // rethrown through sneakyThrow and leaves onCreate as the original exception.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_main);
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.dataStore = new ConsentData(this);
            this.adsManager = new AdsController(this);
            ConsentData data = this.dataStore;

            this.alertManager = new AlertManager(this, data);
            this.restClient = new Rest();
            // The loop keeps each listed name that does not end in .raw. The check is
            // case-sensitive because the ignoreCase argument is false.
            String[] soundFiles = this.getAssets().list("sounds");
            System.out.println("EL tamaño es: " + soundFiles.length);
            ArrayList<String> list = new ArrayList<>();
            int index = 0;
            int count = soundFiles.length;

            while (index < count) {
                String fileName = soundFiles[index];
                ++index;
                System.out.println("Elemento " + fileName);
                if (!StringsKt.endsWith(fileName, ".raw", false)) {
                    list.add(fileName);
                }
            }

            // Takes the second kept name, at index 1, so at least two names must survive the
            // filter or get throws IndexOutOfBoundsException.
            this.firstSound = list.get(1);
            this.mediaPlayer = new MediaPlayer();
            System.out.println("El primer sonido es: " + this.firstSound);
            // The asset is read through a descriptor with an offset and a length because it sits
            // inside the package file; the descriptor is closed once the player has its data
            // source.
            AssetFileDescriptor descriptor = this.getAssets().openFd("sounds/" + this.firstSound);
            MediaPlayer player = this.mediaPlayer;
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            // prepare() is synchronous, so the player is ready before the adapter receives it.
            this.mediaPlayer.prepare();
            this.mediaPlayer.setVolume(1.0F, 1.0F);
            RecyclerView recyclerView = (RecyclerView) this.findCachedViewById(R.id.listaDeBotones);
            this.soundList = recyclerView;
            MediaPlayer adapterPlayer = this.mediaPlayer;
            this.adapter = new RewardAdState(list, this, adapterPlayer);
            // Two columns per row; the GridSpanLookup set below decides how many columns each item
            // spans.
            this.soundList.setLayoutManager(new GridLayoutManager(this, 2));
            this.soundList.setHasFixedSize(true);
            this.soundList.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();

            RecyclerView.LayoutManager layoutManager = this.soundList.getLayoutManager();
            // The check always passes here, since a GridLayoutManager was set just above, and it
            // guards the cast.
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager layout = (GridLayoutManager) layoutManager;
                layout.setSpanSizeLookup(new GridSpanLookup(this));
            }

            // Items with needsReward wait for the reward dialog; featureFunction runs once the ad is
            // closed.
            for (FabItem item : this.fabItems) {
                // Each button gets its label and a top icon from its FabItem, and its listener
                // captures that item, so each button runs its own action.
                Button fab = (Button) this.findCachedViewById(item.getViewId());
                fab.setText(item.getLabel());
                fab.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
                fab.setOnClickListener(v -> {
                    if (item.getNeedsReward()) {
                        this.featureFunction = item.getAction();
                        this.alertManager.showRewardDialog();
                    } else {
                        item.getAction().invoke();
                    }
                });
            }

            // enqueue sends the apps request asynchronously and delivers the result to
            // AppsCallback; only exceptions thrown while building or enqueuing the call are caught
            // here and printed.
            try {
                Rest rest = this.restClient;
                rest.getApps().enqueue(new AppsCallback(this));
            } catch (Exception e) {
                System.out.print((Object) ("Exc: " + e.getMessage()));
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdsController ads = this.adsManager;

        // IronSource is told of pause and resume with the activity held by adsManager.
        IronSource.onPause(ads.getActivity());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The consent data is rebuilt and a new AlertManager replaces the old one, so
        // getAlertManager returns the new instance from then on.
        ConsentData data = new ConsentData(this);
        this.dataStore = data;
        this.alertManager = new AlertManager(this, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdsController ads = this.adsManager;

        IronSource.onResume(ads.getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        RewardAdState soundAdapter = this.adapter;

        Objects.requireNonNull(soundAdapter);
        try {
            // Stops the adapter's player. MediaPlayer.stop throws IllegalStateException in some
            // player states, and that exception is swallowed.
            soundAdapter.mediaPlayer.stop();
        } catch (Exception ignored) {
        }

        AdsController ads = this.adsManager;

        Objects.requireNonNull(ads);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdsController ads = this.adsManager;

        Objects.requireNonNull(ads);
        // The loading sequence and the player end with the activity.
        Job job = this.alertManager.getJob();
        if (job != null) {
            // Passing null cancels the job with the default cancellation cause.
            job.cancel(null);
        }
        // Frees the player created in onCreate; it cannot be used after this.
        this.mediaPlayer.release();
        System.out.println("Me destruyo");
    }

    // Hides the navigation bar until the user swipes it back in.
    public final void hideNavigation() {
        // The flags are combined with bitwise OR; FULLSCREEN also hides the status bar.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Returns the current manager, which is null before onCreate and which onRestart may replace.
     */
    public final AlertManager getAlertManager() {
        AlertManager manager = this.alertManager;

        return manager;
    }

    // Looks a view up once and caches it by id.
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null from findViewById is stored too, but it reads back as null, so a missing id is
        // looked up again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    static {
        ZERO_VALUE = 0;
    }

    /**
     * The View argument is unused; the notice is shown by whichever AlertManager is current.
     */
    public final void consentTocoOus(View view) {
        AlertManager manager = this.alertManager;
        manager.showConsentNotice();
    }

    /**
     * Copies the selected asset into the cache dir under a lowercased, underscored name, then
     * offers it to other apps through a FileProvider URI.
     */
    public final void shareSound() {
        try {
            String sound = this.selectedSound;
            File tmpTrack = new File(this.getCacheDir(), sound.replace(" ", "_").toLowerCase());
            // FileOutputStream truncates an existing file, so each share overwrites the earlier
            // cache copy of the same sound.
            FileOutputStream fileOutputStream = new FileOutputStream(tmpTrack);
            InputStream inputStream = this.getAssets().open("sounds/" + this.selectedSound);

            try {
                byte[] buff = new byte[1024];

                for (int len = inputStream.read(buff, 0, 1024); len != -1; len = inputStream.read(buff, 0, 1024)) {
                    fileOutputStream.write(buff, 0, len);
                }

                inputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException ignored) {
            }

            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("audio/mp3");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority is the package name plus ".provide" and must match the authority the
            // FileProvider is declared under, or getUriForFile throws IllegalArgumentException.
            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, this.getPackageName() + ".provide", tmpTrack));
            // Lets the receiving app read the cached file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(Intent.createChooser(intent, "Share sound"));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Shares a plain-text message that names the app and gives its Play Store link, built from the
     * package name; no reward dialog comes first.
     */
    private final void shareApp() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", "Download " + this.getString(R.string.app_name) + " on Google Play. " + "https://play.google.com/store/apps/details?id=" + this.getPackageName());
        this.startActivity(Intent.createChooser(intent, "Share " + this.getString(R.string.app_name)));
    }

    public final void saveSound() {
        // Dexter calls the grant callback to copy the file and the denial callback to show an
        // error. An IOException from the copy leaves the grant callback unchecked through
        // sneakyThrow.
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                try {
                    copySoundToDownloads();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                MainActivity.this.getAlertManager().showError("The app needs permissions to continue :S");
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            }
        };
        // Request errors go to SilentErrorListener, so they produce no message.
        Dexter.withActivity(this).withPermission("android.permission.WRITE_EXTERNAL_STORAGE").withListener(listener).withErrorListener(SilentErrorListener.INSTANCE).check();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, and callers infer T as RuntimeException, so no
        // throws clause is needed while the original checked exception is thrown unchanged. The
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
