/*
 * Drives the settings screen opened from the main menu, the sound management screen GestionSons
 * and the audio picker SelectionSonsActivity through Robolectric, and checks what each one stores
 * in the default SharedPreferences and shows on screen. UI work is posted to the main looper, so
 * every step that changes a screen is followed by idle() before any assertion. The picker tests
 * replace the MediaStore provider with AudioProvider or TwoTrackProvider, grant the storage
 * permission, and register each track with ShadowMediaPlayer before any play tap. The helpers open
 * screens, find preference rows by title and read a row's progress bar.
 */
package com.ck.molkky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ck.molkky.activities.MainActivity;
import com.ck.molkky.activities.MesPreferencesActivity;
import com.ck.molkky.activities.SelectionSonsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Settings reached from the main screen's menu, and the sound management screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The prefs below are the default store the app's screens write to, so the assertions can read
     * those writes directly.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** The device's audio library: one track. */
    public static class AudioProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same single row for any uri, projection, selection or order, so the
            // picker always gets track 42. DURATION is in milliseconds, so 125000 is 2 min 5 s.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION});
            cursor.addRow(new Object[]{42L, "Fanfare", "Orchestre", 125000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining members do nothing: they give no type, insert nothing, and report zero
            // rows deleted or updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs every task queued on the main looper, so posted UI updates and callbacks land before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings opened from the main screen's menu. */
    private FragmentMesPreferences openSettings(MainActivity main) {
        // The menu click only records the started Intent. Building the settings activity from that
        // Intent gives it the extras the app sent, and idle() lets the preference fragment attach
        // before it is looked up.
        shadowOf(main).clickMenuItem(R.id.reglages);
        MesPreferencesActivity settings = Robolectric.buildActivity(MesPreferencesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return (FragmentMesPreferences) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentMesPreferences);
    }

    /** Taps the row of the preference with that key. */
    private static void tap(FragmentMesPreferences fragment, String key) {
        // The RecyclerView only holds views for rows that are laid out, so the preference is
        // scrolled into view and the looper is idled first.
        fragment.scrollToPreference(key);
        idle();
        RecyclerView list = fragment.getListView();
        // Rows carry no key, so a row is matched by the preference's title. If two preferences
        // share a title, the first laid-out one is tapped.
        CharSequence title = fragment.findPreference(key).getTitle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowTitle = row.findViewById(android.R.id.title);
            if (rowTitle != null && title.equals(rowTitle.getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        // Reached when none of the laid-out rows shows that title.
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void targetPreferenceIsStoredAndShownByTheSetUpForm() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentMesPreferences fragment = openSettings(mainController.get());

        // The tap opens the edit dialog. The value is typed into its field and confirmed with its
        // positive button.
        tap(fragment, "SCORE_A_ATTEINDRE_PREF");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.prefData)).setText("120");
        dialog.findViewById(R.id.buttonAlertDialogPos).performClick();
        idle();

        // The target is kept as the text "120", not as a number, and it also becomes the
        // preference's summary.
        assertEquals("120", prefs.getString("SCORE_A_ATTEINDRE_PREF", null));
        assertEquals("120", fragment.findPreference("SCORE_A_ATTEINDRE_PREF").getSummary().toString());
        // The main screen is expected to show the new target in nbrPointsGagne once it has been
        // paused and resumed.
        mainController.pause().resume();
        assertEquals("120", ((TextView) mainController.get().findViewById(R.id.nbrPointsGagne)).getText().toString());
    }

    @Test
    public void soundEntryOpensGestionSonsAndTheSoundSwitchGreysTheSoundOptions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentMesPreferences fragment = openSettings(main);

        tap(fragment, "GESTION_SONS");
        // The tap only records the start. The Intent's component names the screen that would open.
        Intent sounds = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(GestionSons.class.getName(), sounds.getComponent().getClassName());

        tap(fragment, "SONNERIE");
        // A single tap must leave the switch off, even though the getter's default is true.
        assertFalse(prefs.getBoolean("SONNERIE", true));
        // Turning sound off must disable the sound management entry and the three per-event sound
        // switches, and give the zap switch the disabled layout.
        for (String key : new String[]{"GESTION_SONS", "SON_EN_DANGER_ACTIF", "SON_PENALITE_ACTIF", "SON_ZAP_ACTIF"}) {
            assertFalse(key, fragment.findPreference(key).isEnabled());
        }
        assertEquals(R.layout.custom_checkbox_prefs_disabled, fragment.findPreference("SON_ZAP_ACTIF").getLayoutResource());
    }

    @Test
    public void soundRowsOpenTheAudioListWhoseTrackIsPreviewedChosenAndReset() {
        // The fake library is registered under the MediaStore authority before any screen queries
        // it. The storage permission is granted so the picker reads the library without asking.
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GestionSons gestion = Robolectric.buildActivity(GestionSons.class).setup().get();
        // "-------" is the label shown while no sound has been chosen for an event.
        assertEquals("-------", ((TextView) gestion.findViewById(R.id.tvSonDanger)).getText().toString());
        // rows and keys line up by index: the penalty row maps to SON_ELIMINATION, the zap row to
        // SON_ZAP, and the danger row to SON_EN_DANGER.
        int[] rows = {R.id.layoutSonPenalite, R.id.layoutSonZap, R.id.layoutSonDanger};
        String[] keys = {"SON_ELIMINATION", "SON_ZAP", "SON_EN_DANGER"};
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; i < rows.length; i++) {
            gestion.findViewById(rows[i]).performClick();
            // Each click starts the picker for a result and names the sound in NOM_SON inside the
            // BUNDLE extra. request keeps the last of these, the danger sound, which the rest of
            // the test answers.
            request = shadowOf(gestion).getNextStartedActivityForResult();
            assertEquals(SelectionSonsActivity.class.getName(), request.intent.getComponent().getClassName());
            assertEquals(keys[i], request.intent.getBundleExtra("BUNDLE").getString("NOM_SON"));
        }

        // Built from the recorded Intent, the picker receives the danger key. idle() lets its list
        // load the provider's single row.
        SelectionSonsActivity selection = Robolectric.buildActivity(SelectionSonsActivity.class, request.intent)
                .setup().get();
        idle();
        ListView list = selection.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Fanfare", ((TextView) row.findViewById(R.id.tvTitreSon)).getText().toString());
        assertEquals("Orchestre", ((TextView) row.findViewById(R.id.tvArtisteSon)).getText().toString());

        // A track's data source is EXTERNAL_CONTENT_URI plus its id. Registering it with a
        // duration of 125000 ms and no preparation delay lets ShadowMediaPlayer start it.
        Uri track = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/42");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(selection, track),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        // The first tap must show the row's progress bar and put the fragment's player in STARTED.
        // The next tap on the same button stops it.
        row.findViewById(R.id.ivPlay).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.pbLecture).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED,
                shadowOf(((FragmentSelectionSon) selection.getSupportFragmentManager()
                        .findFragmentById(R.id.fragmentSelectionSon)).mediaPlayer).getState());
        row.findViewById(R.id.ivPlay).performClick();

        // Choosing row 0 with id 42 must store 42 as a long under the requested key, then close
        // the picker with RESULT_OK.
        list.performItemClick(row, 0, 42);
        assertEquals(42L, prefs.getLong("SON_EN_DANGER", 0));
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        // The two activities were built separately, so Robolectric does not pass the result
        // between them and it is delivered to GestionSons by hand. The label must then read the
        // artist in upper case, a dash, and the title.
        shadowOf(gestion).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals("ORCHESTRE - Fanfare", ((TextView) gestion.findViewById(R.id.tvSonDanger)).getText().toString());

        // The reset button must restore the placeholder label and remove the key outright rather
        // than store 0.
        gestion.findViewById(R.id.bReinitPrefsSons).performClick();
        assertEquals("-------", ((TextView) gestion.findViewById(R.id.tvSonDanger)).getText().toString());
        assertFalse(prefs.contains("SON_EN_DANGER"));
    }

    @Test
    public void refusedStoragePermissionShowsItsMessage() {
        // No permission is granted in this test, so opening the picker must make it ask for
        // READ_EXTERNAL_STORAGE.
        SelectionSonsActivity selection = openZapSelection();

        ShadowActivity.PermissionsRequest asked = shadowOf(selection).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The denial is fed straight to the activity's callback, as the system would do after its
        // dialog. idle() lets the toast post.
        selection.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        assertEquals(context.getString(R.string.permissionReadExternalStorageDenied), ShadowToast.getTextOfLatestToast());
    }

    /** The device's audio library: two tracks. */
    public static class TwoTrackProvider extends AudioProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Starts from the parent's row for track 42 and appends track 43, so row 0 is 42 and
            // row 1 is 43.
            MatrixCursor cursor = (MatrixCursor) super.query(uri, projection, selection, args, order);
            cursor.addRow(new Object[]{43L, "Marche", "Harmonie", 125000});
            return cursor;
        }
    }

    /** The audio list opened for the zap sound, as GestionSons opens it. */
    private static SelectionSonsActivity openZapSelection() {
        // Carries the same extras the sound rows send: a Bundle under "BUNDLE" with the key in
        // NOM_SON. idle() lets the list load before the picker is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectionSonsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NOM_SON", "SON_ZAP");
        intent.putExtra("BUNDLE", bundle);
        SelectionSonsActivity selection = Robolectric.buildActivity(SelectionSonsActivity.class, intent).setup().get();
        idle();
        return selection;
    }

    /** The audio list opened for a sound, its tracks known to the player. */
    private static ListView audioList(Class<? extends ContentProvider> library) {
        // The provider and the permission must be in place before openZapSelection, because the
        // list is filled when the picker opens. The tracks only need registering before the first
        // play tap.
        Robolectric.setupContentProvider(library, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SelectionSonsActivity selection = openZapSelection();
        // Ids 42 and 43 cover both libraries. With AudioProvider, the entry for 43 simply goes
        // unused.
        for (long id : new long[]{42, 43}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(selection, Uri.parse(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id)), new ShadowMediaPlayer.MediaInfo(125000, 0));
        }
        return selection.findViewById(android.R.id.list);
    }

    /** Taps the play/stop button of the row. */
    private static void playOrStop(ListView list, int row) {
        // The same button plays or stops, depending on the row's current state.
        list.getChildAt(row).findViewById(R.id.ivPlay).performClick();
    }

    /**
     * Reads the row's progress bar, whose value these tests treat as the number of playback ticks
     * so far.
     */
    private static int progress(ListView list, int row) {
        return ((ProgressBar) list.getChildAt(row).findViewById(R.id.pbLecture)).getProgress();
    }

    @Test
    public void aTrackPlayedAgainAfterAnotherOneStartsFromZero() throws Exception {
        ListView list = audioList(TwoTrackProvider.class);
        playOrStop(list, 0);
        // waitFor idles the main looper in real time, for up to five seconds, until row 0 has
        // ticked at least once.
        TestSupport.waitFor(() -> progress(list, 0) > 0);
        // Row 1 is played while row 0 is still on. Row 0 is then played again, and its progress
        // must read 0, not the count it had reached.
        playOrStop(list, 1);
        idle();
        playOrStop(list, 0);
        assertEquals(0, progress(list, 0));
        // Stops the track started just above.
        playOrStop(list, 0);
    }

    @Test
    public void aTrackStoppedAndPlayedAgainAtOnceCountsOneStepASecond() throws Exception {
        ListView list = audioList(AudioProvider.class);
        playOrStop(list, 0);
        TestSupport.waitFor(() -> progress(list, 0) > 0);
        // Stops the track and restarts it at once. After 1.5 s of real time and an idle, only the
        // fresh playback's ticks may show.
        playOrStop(list, 0);
        playOrStop(list, 0);
        Thread.sleep(1500);
        idle();
        // One tick at the start and one a second later; a second tick thread would add more.
        assertTrue("progress " + progress(list, 0), progress(list, 0) <= 2);
        // Stops the track.
        playOrStop(list, 0);
    }
}
