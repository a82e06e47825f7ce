package com.wellanex.onthego;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.models.Image;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import onthego.backend.Backend;

/** Drives the app as a person would: opens the screens it starts and waits for the backend's answers. */
class AppDriver {

    /** A test's fresh start: an empty backend, no screens waiting, media players that fail as a device's do, taps taken. */
    static void reset() {
        Backend.reset();
        pending.clear();
        try {   // the app's one speech player, which a new run of the app makes anew
            Field shared = OTGSpeechSynthesizer.class.getDeclaredField("syn");
            shared.setAccessible(true);
            shared.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // ButterKnife takes a tap again only after the main looper has run once more; a test that ended
        // before that run would leave every later tap ignored.
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The row the app's RecyclerView shows at this position, once laid out. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return (holder[0] = list.findViewHolderForAdapterPosition(position)) != null;
        });
        return holder[0].itemView;
    }

    /** Picks the emoticon at this place in the picker's first genre: a tap on the genre, then on its cell. */
    static void pickEmoticon(View picker, int index) {
        RecyclerView genres = picker.findViewById(R.id.ves_genre_selection_view);
        idleUntil(() -> genres.getAdapter().getItemCount() > 1);
        item(genres, 1).performClick();
        RecyclerView cells = picker.findViewById(R.id.ves_emoticon_selection_view);
        idleUntil(() -> cells.getAdapter().getItemCount() > index);
        item(cells, index).findViewById(R.id.cp_main_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In a comment's emoticon editor, picks the emoticon at this place, confirms it and waits for the editor to close. */
    static void changeEmoticon(Activity editor, int index) {
        pickEmoticon(editor.findViewById(R.id.asre_emoticon_input_view), index);
        editor.findViewById(R.id.asre_preview).findViewById(R.id.vep_emoticon_imageview).performClick();
        idleUntil(editor::isFinishing);
    }

    /** Fails if the app has asked the backend anything over plain HTTP, not TLS, since the test began. */
    static void assertSentOverTls() {
        assertEquals("paths asked over plain HTTP", "[]", Backend.cleartext().toString());
    }

    /** Lets the main looper and the backend's answers run until the app has asked the backend nothing for two seconds. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> Backend.quietMillis() > 2000);
    }

    /** Screens the app has started that the test has not opened yet. */
    static final List<Intent> pending = new ArrayList<>();

    /** Waits until the app starts a screen of this class and returns its intent. */
    static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                pending.add(intent);
            }
            found[0] = pending.stream().filter(i -> i.getComponent() != null
                    && i.getComponent().getClassName().equals(type.getName())).findFirst().orElse(null);
            return found[0] != null;
        });
        pending.remove(found[0]);
        return found[0];
    }

    /** Waits until the app starts a screen of this class and opens it. */
    static <T extends Activity> T follow(Class<T> type) {
        return open(type, started(type));
    }

    /** The position of the post (or build) with this id in the feed's adapter (a post uploads as -1, a failed upload is -2), or -1. */
    static int position(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item;
            try {
                item = list.getAdapter().getItem(i);
            } catch (IndexOutOfBoundsException e) {   // the guide row's item is the first useful expression
                continue;
            }
            if (item instanceof Share && ((Share) item).getShareId() == id || item instanceof Build && ((Build) item).getBuildId() == id)
                return i;
        }
        return -1;
    }

    /** A file on the device, as the gallery hands it on. */
    static Intent picked(File file) {
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, file.getName(), file.getPath(), true));
        return new Intent().putParcelableArrayListExtra("images", images);
    }

    /** A photo of this size, saved on the device under this name, as the gallery hands it on. */
    static Intent pickedPhoto(Activity screen, String name, int width, int height) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked(file);
    }

    /** Answers the gallery the screen opened and the cropper it opens next, as a user picking and cropping a photo. */
    static void pickPhoto(Activity screen, int width, int height) throws Exception {
        shadowOf(screen).receiveResult(started(ImageSelectActivity.class), Activity.RESULT_OK, pickedPhoto(screen, "photo.png", width, height));
        Intent cropRequest = started(CropImageActivity.class);
        CropImageActivity crop = open(CropImageActivity.class, cropRequest);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        if (!crop.isFinishing()) throw new AssertionError("the cropper stays open");
        shadowOf(screen).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's info dialog (Utils.createInfoDialog) shown last, or null. */
    static String dialogText() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            TextView text = ShadowDialog.getShownDialogs().get(i).findViewById(R.id.dai_info_textview);
            if (text != null) return text.getText().toString();
        }
        return null;
    }

    /** Makes an account on the backend stand-in and returns its user data (with its access_token). */
    static JSONObject register(String email, String name, String password) throws Exception {
        return api("POST", "/register", "email", email, "name", name, "password", password).getJSONObject("data");
    }

    /**
     * Calls a backend path as another user's app would (e.g. another account posting), and returns the answer.
     * Parameters come in name / value pairs; pass "access_token" to act as a signed-in user.
     */
    static JSONObject api(String method, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        boolean query = method.equals("GET") || method.equals("DELETE");
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example:5000" + path
                + (query && form.length() > 0 ? "?" + form : "")).openConnection();
        c.setRequestMethod(method);
        if (!query) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Taps the view showing this text in the dialog or action sheet shown last (e.g. an action sheet's item). */
    static void tapInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View found = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
