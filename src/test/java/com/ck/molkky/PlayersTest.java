/*
 * Robolectric tests drive the player-entry screen through its list, add and rename dialogs, photo
 * sources, team colours and start button, then check the stored players, toasts and the GameState
 * handed to PartieActivity. Each test seeds players through the app's DAO on a worker thread. It
 * then opens the screen with a GameState packed as "PARAMS_PARTIE" inside a "BUNDLE" extra, and
 * polls until the list shows the expected number of rows. Helpers find rows by name, tap them,
 * read their order badges, fetch the last AlertDialogFragment and choose a photo source by radio
 * index. The controller field is shared between open and the rotation test, which recreates the
 * activity through it.
 */
package com.ck.molkky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ck.molkky.activities.PartieActivity;
import com.ck.molkky.activities.PrendreEtRecadrerPhoto;
import com.ck.molkky.activities.SaisieJoueurs;
import com.ck.molkky.database.MolkkyScorerDatabase;
import com.ck.molkky.dialog.TeamColorDialogFragment;
import com.ck.molkky.game.TeamHelper;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Game;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.ColorPalette;
import com.ck.molkky.util.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Player entry (SaisieJoueurs and its photo screens), opened with the intent the set-up form builds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayersTest {

    /**
     * Set by open on each call so a test can later recreate the same activity; it is null until
     * open runs.
     */
    private ActivityController<SaisieJoueurs> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so ids, row counts and "stored" lookups start from the reset
        // state that each test's expectations assume.
        TestSupport.resetDatabase();
    }

    // ---- helpers ----

    /** The GameState of MainActivity's OK button: individual, or teams (players, teams, players per team). */
    private static GameState params(int nbPlayers, int nbTeams) {
        // Score settings are fixed at target 50, pallier 25 and miss limit 3. With nbTeams of 0
        // (individual mode), the team fields keep their defaults.
        GameState params = new GameState();
        params.setNewGame(true);
        params.setTargetScore(50);
        params.setPallier(25);
        params.setMissLimit(3);
        if (nbTeams > 0) {
            params.setTeamMode(true);
            params.setNumberOfPlayers(nbPlayers);
            params.setNumberOfTeams(nbTeams);
            // Integer division: params(4, 2) gives 2 players per team, which the team test relies
            // on for two full teams of two.
            params.setPlayersPerTeam(nbPlayers / nbTeams);
        }
        return params;
    }

    private SaisieJoueurs open(GameState params, int expectedRows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaisieJoueurs.class);
        Bundle extras = new Bundle();
        extras.putSerializable("PARAMS_PARTIE", params);
        intent.putExtra("BUNDLE", extras);
        // setup() takes the activity through create, start and resume. The player list may still
        // be filling afterwards, hence the wait for rows below.
        controller = Robolectric.buildActivity(SaisieJoueurs.class, intent).setup();
        SaisieJoueurs activity = controller.get();
        waitForRows(activity, expectedRows);
        return activity;
    }

    private static void waitForRows(SaisieJoueurs activity, int rows) throws Exception {
        ListView list = activity.findViewById(R.id.layoutAllJoueurs);
        // Waits until the adapter exists and holds exactly the expected count, so a list that
        // overshoots never satisfies the condition.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    private static byte[] image(int size, int color, Bitmap.CompressFormat format) {
        // Height is size * 4 / 3 in integer arithmetic, so image(20, ...) is 20x26 and image(240,
        // ...) is 240x320. The 20x26 size lets tests tell a seeded photo apart from the 96x96
        // default.
        Bitmap bitmap = Bitmap.createBitmap(size, size * 4 / 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 matters only for JPEG; PNG output is lossless whatever the quality.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * Runs the work on a fresh thread and blocks up to 10 seconds. A timeout throws
     * TimeoutException and a failure inside the work comes back wrapped in ExecutionException, so
     * either one fails the test.
     */
    private static <T> T off(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Stores a player as the app does (GameUtils.createPlayer + GameDao.savePlayer), with games played/won. */
    private static void store(int id, String name, int played, int won) throws Exception {
        // Every seeded player gets the same green 20x26 PNG photo, and the stats are set before
        // saving so the list can show them.
        Player player = GameUtils.createPlayer(id, name, image(20, Color.GREEN, Bitmap.CompressFormat.PNG));
        player.getCareerStats().setGamesPlayed(played);
        player.getCareerStats().setGamesWon(won);
        off(() -> {
            MolkkyScorerDatabase.getInstance(RuntimeEnvironment.getApplication()).getScorerDao().savePlayer(player);
            return null;
        });
    }

    private static List<Player> stored() throws Exception {
        // The DAO hands back Game objects, so each one is turned into a Player with TeamHelper
        // before names are compared.
        List<Game> games = off(() -> MolkkyScorerDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getScorerDao().loadPlayers().blockingGet());
        List<Player> players = new ArrayList<>();
        for (Game game : games) {
            players.add(TeamHelper.buildPlayer(game));
        }
        return players;
    }

    /**
     * Returns null when no stored name matches exactly. Names are compared case-sensitively, and
     * tests look up the upper-case form the screen stores, such as "CARL" for "carl".
     */
    private static Player stored(String name) throws Exception {
        for (Player player : stored()) {
            if (player.getName().equals(name)) {
                return player;
            }
        }
        return null;
    }

    private static int position(SaisieJoueurs activity, String name) {
        ListView list = activity.findViewById(R.id.layoutAllJoueurs);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Player) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        // Failing here, rather than returning -1, names the missing player in the test report.
        throw new AssertionError(name + " not listed");
    }

    private static View row(SaisieJoueurs activity, String name) {
        ListView list = activity.findViewById(R.id.layoutAllJoueurs);
        // A null convertView makes the adapter build a fresh row, so the values read reflect the
        // adapter's state at the moment of the call.
        return list.getAdapter().getView(position(activity, name), null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(SaisieJoueurs activity, String name) {
        ListView list = activity.findViewById(R.id.layoutAllJoueurs);
        int position = position(activity, name);
        // getChildAt takes an index relative to the first visible row, so the absolute position is
        // shifted before clicking. The looper is then idled so the click's follow-up work runs.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** The badge of a row, or null when it is hidden. */
    private static String badge(SaisieJoueurs activity, String name) {
        TextView badge = row(activity, name).findViewById(R.id.tvOrdre);
        // A hidden badge means the player is not in the turn order, which tests check with
        // assertNull.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 100 ms of simulated time,
        // letting dialogs and list updates settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The dialog of the last AlertDialogFragment shown. */
    private static Dialog alert(SaisieJoueurs activity) {
        idle();
        // Keeps the last match in getFragments order, so with several dialogs present the most
        // recently added one is used. The assertion fails the test when none is present.
        AlertDialogFragment last = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                last = (AlertDialogFragment) fragment;
            }
        }
        assertNotNull("no dialog shown", last);
        return last.getDialog();
    }

    private static TeamColorDialogFragment colorDialog(SaisieJoueurs activity) {
        idle();
        // Returns null when no fragment carries the "teamColorSpinner" tag, which the team test
        // uses to prove no colour dialog appeared.
        return (TeamColorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("teamColorSpinner");
    }

    private static void add(SaisieJoueurs activity, String name) {
        ((EditText) activity.findViewById(R.id.pseudoNewJ)).setText(name);
        // The text must be set before the click, because the add button stays disabled while the
        // name field is empty.
        activity.findViewById(R.id.buttonOKNewJ).performClick();
    }

    /** Photo chooser: 0 contact, 1 camera, 2 no photo. */
    private static void choosePhotoSource(SaisieJoueurs activity, int index) {
        Dialog dialog = alert(activity);
        // The radio group's child order follows the index mapping in the comment above: 0 contact,
        // 1 camera, 2 no photo.
        RadioGroup group = dialog.findViewById(R.id.choixAssociation);
        ((RadioButton) group.getChildAt(index)).setChecked(true);
        dialog.findViewById(R.id.buttonAlertDialogPos).performClick();
        idle();
    }

    private static int[] size(byte[] photo) {
        // decodeByteArray returns null for bytes it cannot decode, which would then fail here with
        // a NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    private static GameState startedGame(SaisieJoueurs activity) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // would look at the next started activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PartieActivity.class.getName(), started.getComponent().getClassName());
        return (GameState) started.getBundleExtra("BUNDLE").getSerializable("PARAMS_PARTIE");
    }

    // ---- jobs ----

    @Test
    public void listsStoredPlayersWithTheirStatsAndCountsTheSelectedOnes() throws Exception {
        store(1, "ANNA", 4, 3);
        store(2, "BOB", 0, 0);
        SaisieJoueurs activity = open(params(0, 0), 2);

        View anna = row(activity, "ANNA");
        assertEquals("ANNA", text(anna, R.id.tvPseudo));
        assertEquals("Parties jouées: 4", text(anna, R.id.tvPartiesJouees));
        assertEquals("Parties gagnées: 3", text(anna, R.id.tvPartiesGagnees));
        // ANNA won 3 of 4 games, so the ratio is 3 / 4 = 75.00 %. BOB, at 0 of 0, must show 0.00 %
        // rather than a division-by-zero result.
        assertTrue(text(anna, R.id.tvPourcentageVictoire).endsWith("75.00 %"));
        assertNotNull(((android.widget.ImageView) anna.findViewById(R.id.ivPhoto)).getDrawable());
        assertTrue(text(row(activity, "BOB"), R.id.tvPourcentageVictoire).endsWith("0.00 %"));

        TextView count = activity.findViewById(R.id.labelLayoutPlayerIn);
        assertEquals("Joueurs de la partie (0)", count.getText().toString());
        // Selecting BOB raises the count to 1, leaves his row at full opacity and dims the
        // unselected ANNA to 0.3.
        tap(activity, "BOB");
        assertEquals("Joueurs de la partie (1)", count.getText().toString());
        assertEquals(1f, row(activity, "BOB").getAlpha(), 0f);
        assertEquals(0.3f, row(activity, "ANNA").getAlpha(), 0.001f);
    }

    @Test
    public void addingAPlayerRefusesAnExistingNameThenStoresTheNewOneWithZeroedStats() throws Exception {
        store(4, "ANNA", 2, 1);
        SaisieJoueurs activity = open(params(0, 0), 1);
        View addButton = activity.findViewById(R.id.buttonOKNewJ);
        assertFalse(addButton.isEnabled());

        // The lower-case "anna" is refused as a duplicate of the stored "ANNA", and the message
        // shows the upper-case name.
        add(activity, "anna");
        assertEquals("Le joueur ANNA existe déjà.", alert(activity).<TextView>findViewById(R.id.message).getText().toString().trim());
        alert(activity).findViewById(R.id.buttonAlertDialogPos).performClick();

        add(activity, "carl");
        // Choosing no photo completes the add. CARL gets id 5, one above the only stored id 4,
        // with zero stats and the 96x96 default picture.
        choosePhotoSource(activity, 2);
        waitForRows(activity, 2);

        Player carl = stored("CARL");
        assertEquals(5, carl.getId());
        assertEquals(0, carl.getCareerStats().getGamesPlayed());
        assertEquals(0, carl.getCareerStats().getGamesWon());
        assertArrayEquals(new int[]{96, 96}, size(carl.getPhoto()));
        assertEquals("Parties jouées: 0", text(row(activity, "CARL"), R.id.tvPartiesJouees));
        // After a successful add the name field is emptied, which disables the add button again.
        assertEquals("", ((EditText) activity.findViewById(R.id.pseudoNewJ)).getText().toString());
        assertFalse(addButton.isEnabled());
    }

    @Test
    public void contactPhotoIsUsedForTheNewPlayer() throws Exception {
        // Granting READ_CONTACTS up front lets the contact picker open without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        SaisieJoueurs activity = open(params(0, 0), 0);
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);

        add(activity, "dora");
        choosePhotoSource(activity, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // Simulates the picker returning contact 7, which leads the screen to store DORA with that
        // contact's photo.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        waitForRows(activity, 1);

        // Robolectric's MediaStore.Images.Media.getBitmap answers any URI with a 100x100 bitmap
        // (the default picture is 96x96).
        assertArrayEquals(new int[]{100, 100}, size(stored("DORA").getPhoto()));
    }

    @Test
    public void refusedContactsPermissionGivesTheDefaultPicture() throws Exception {
        SaisieJoueurs activity = open(params(0, 0), 0);
        add(activity, "dora");
        choosePhotoSource(activity, 0);
        // No permission was granted, so choosing the contact source must first request
        // READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Denial is delivered by hand with request code 201. The add still goes through, with the
        // default 96x96 picture.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitForRows(activity, 1);

        assertArrayEquals(new int[]{96, 96}, size(stored("DORA").getPhoto()));
    }

    @Test
    public void cameraPhotoIsCroppedToASquareThatBecomesThePlayersPhoto() throws Exception {
        // Both camera and storage permissions are granted so the photo flow starts the capture
        // activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SaisieJoueurs activity = open(params(0, 0), 0);
        add(activity, "emil");
        choosePhotoSource(activity, 1);
        Intent take = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PrendreEtRecadrerPhoto.class.getName(), take.getComponent().getClassName());

        // The crop screen is built from the intent the player screen started, then asked to launch
        // the system camera with a content URI as EXTRA_OUTPUT.
        PrendreEtRecadrerPhoto photoActivity = Robolectric.buildActivity(PrendreEtRecadrerPhoto.class, take).setup().get();
        Intent capture = shadowOf(photoActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // A 240x320 blue JPEG is written as external-storage "image.jpg" before RESULT_OK is
        // delivered, standing in for what the camera would have saved.
        File file = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image(240, Color.BLUE, Bitmap.CompressFormat.JPEG));
        }
        shadowOf(photoActivity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();

        // Drag the frame off the image (crop disabled), then back onto it (crop enabled).
        View crop = photoActivity.findViewById(R.id.apercu);
        View cropButton = photoActivity.findViewById(R.id.buttonCrop);
        // Drags start from the centre of the preview. Moving 200 px left puts the frame off the
        // image and disables the crop button.
        int x = crop.getWidth() / 2;
        int y = crop.getHeight() / 2;
        drag(crop, x, y, x - 200, y);
        assertFalse(cropButton.isEnabled());
        // Starting 10 px right of where the last drag ended keeps the touch inside the frame.
        // Moving back to centre + 10 puts the frame on the image again.
        drag(crop, x - 200 + 10, y, x + 10, y);
        assertTrue(cropButton.isEnabled());
        // A drag that starts outside the frame leaves the frame where it is.
        drag(crop, 1, 1, 1, y);
        assertTrue(cropButton.isEnabled());
        cropButton.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(photoActivity).getResultCode());
        Intent result = shadowOf(photoActivity).getResultIntent();
        byte[] square = result.getByteArrayExtra("PHOTO_RESIZED");
        Bitmap bitmap = BitmapFactory.decodeByteArray(square, 0, square.length);
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // The JPEG round trip shifts colours slightly, so the centre pixel is only required to be
        // strongly blue (above 200) to show the crop came from the captured image.
        assertTrue(Color.blue(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 200);

        // Handing the crop result back to the player screen stores EMIL with a photo of the
        // cropped square's size.
        shadowOf(activity).receiveResult(take, Activity.RESULT_OK, result);
        waitForRows(activity, 1);
        assertArrayEquals(size(square), size(stored("EMIL").getPhoto()));
    }

    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        // All three events share one timestamp, and the single MOVE jumps straight to the end
        // point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void oneSelectedPlayerCanBeRenamedGivenANewPhotoAndDeleted() throws Exception {
        store(1, "ANNA", 0, 0);
        store(2, "BOB", 0, 0);
        SaisieJoueurs activity = open(params(0, 0), 2);
        tap(activity, "ANNA");

        activity.findViewById(R.id.imgEditJoueur).performClick();
        Dialog rename = alert(activity);
        EditText newName = rename.findViewById(R.id.tvNewPseudo);
        // Renaming to "bob" clashes with the stored BOB and is refused with a toast. An empty name
        // is then ignored and the dialog stays open.
        newName.setText("bob");
        rename.findViewById(R.id.buttonAlertDialogPos).performClick();
        assertEquals("Le joueur BOB existe déjà.", ShadowToast.getTextOfLatestToast());
        newName.setText("");
        rename.findViewById(R.id.buttonAlertDialogPos).performClick();
        assertTrue(rename.isShowing());
        // A valid name is stored upper-cased as ZOE and replaces ANNA instead of adding a player.
        newName.setText("zoe");
        rename.findViewById(R.id.buttonAlertDialogPos).performClick();
        TestSupport.waitFor(() -> "ZOE a été enregistré.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ZOE", text(row(activity, "ZOE"), R.id.tvPseudo));
        assertNull(stored("ANNA"));
        assertNotNull(stored("ZOE"));

        activity.findViewById(R.id.imgAssocierJoueur).performClick();
        choosePhotoSource(activity, 2);
        TestSupport.waitFor(() -> "La photo de ZOE a été modifiée.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new int[]{96, 96}, size(stored("ZOE").getPhoto()));
        // Changing the photo edits ZOE in place, so the store still holds two players.
        assertEquals(2, stored().size());

        // Confirming deletion removes ZOE and clears the selection, so the count falls to 0 and
        // the start button is disabled. BOB then becomes turn 1 when tapped.
        activity.findViewById(R.id.delete_user).performClick();
        alert(activity).findViewById(R.id.buttonAlertDialogPos).performClick();
        waitForRows(activity, 1);
        assertNull(stored("ZOE"));
        assertEquals(1, stored().size());
        assertEquals("Joueurs de la partie (0)", ((TextView) activity.findViewById(R.id.labelLayoutPlayerIn)).getText().toString());
        assertFalse(activity.findViewById(R.id.bValider).isEnabled());
        tap(activity, "BOB");
        assertEquals("1", badge(activity, "BOB"));
    }

    @Test
    public void individualModeNumbersTheTurnOrderAndStartsTheGameInThatOrderWithNoPoints() throws Exception {
        store(1, "ANNA", 0, 0);
        store(2, "BOB", 0, 0);
        store(3, "CARL", 0, 0);
        SaisieJoueurs activity = open(params(0, 0), 3);
        // Badges follow tap order: CARL 1, ANNA 2, BOB 3.
        tap(activity, "CARL");
        tap(activity, "ANNA");
        tap(activity, "BOB");
        assertEquals("1", badge(activity, "CARL"));
        assertEquals("2", badge(activity, "ANNA"));
        assertEquals("3", badge(activity, "BOB"));

        // Deselecting ANNA hides her badge and moves BOB up from 3 to 2. Tapping her again puts
        // her back in the order.
        tap(activity, "ANNA");
        assertNull(badge(activity, "ANNA"));
        assertEquals("2", badge(activity, "BOB"));
        tap(activity, "ANNA");

        activity.findViewById(R.id.bAleatoire).performClick();
        // Badges start at 1, so the list gets four slots and slot 0 stays unused. parseInt would
        // throw if any badge were hidden.
        List<String> order = new ArrayList<>(List.of("", "", "", ""));
        for (String name : new String[]{"ANNA", "BOB", "CARL"}) {
            order.set(Integer.parseInt(badge(activity, name)), name);
        }

        activity.findViewById(R.id.bValider).performClick();
        GameState game = startedGame(activity);
        assertEquals(3, game.getPlayers().size());
        for (int i = 0; i < 3; i++) {
            // The started game must list the players in shuffled badge order, each with 0 points.
            assertEquals(order.get(i + 1), game.getPlayers().get(i).getName());
            assertEquals(0, game.getPlayers().get(i).getPoints());
        }
    }

    @Test
    public void teamModeGivesEachSelectedPlayerAColourAndStartsOneTeamPerColour() throws Exception {
        // Five players are stored for a game set up as two teams of two, so one player is always
        // left over.
        for (int i = 1; i <= 5; i++) {
            store(i, "P" + i, 0, 0);
        }
        SaisieJoueurs activity = open(params(4, 2), 5);
        String red = ColorPalette.COLORS.get(0);
        String green = ColorPalette.COLORS.get(1);

        tap(activity, "P1");
        pickColour(activity, 0);
        tap(activity, "P2");
        pickColour(activity, 1);
        tap(activity, "P3");
        pickColour(activity, 0);
        tap(activity, "P4");
        // P1 and P3 fill red, so P4 goes straight to green without a dialog and its row turns
        // green. With four players placed, start becomes enabled.
        assertNull("only green has room: no dialog", colorDialog(activity));
        assertEquals(Color.parseColor(green), ((android.graphics.drawable.ColorDrawable) row(activity, "P4").getBackground()).getColor());
        assertTrue(activity.findViewById(R.id.bValider).isEnabled());
        // Every team is full: a fifth player gets no colour dialog to be stuck in.
        tap(activity, "P5");
        assertNull(colorDialog(activity));
        assertFalse(activity.findViewById(R.id.bValider).isEnabled());
        tap(activity, "P5");
        assertTrue(activity.findViewById(R.id.bValider).isEnabled());

        activity.findViewById(R.id.bAleatoire).performClick();
        activity.findViewById(R.id.bValider).performClick();
        GameState game = startedGame(activity);
        assertEquals(4, game.getPlayers().size());
        // After shuffling, the game must hold exactly the two colour teams, each made of two
        // players sharing one colour.
        assertEquals(2, game.getTeams().size());
        Set<String> colours = new HashSet<>();
        for (Team team : game.getTeams()) {
            assertEquals(2, team.getPlayers().size());
            assertEquals(team.getPlayers().get(0).getTeamColor(), team.getPlayers().get(1).getTeamColor());
            colours.add(team.getPlayers().get(0).getTeamColor());
        }
        assertEquals(Set.of(red, green), colours);
    }

    private static void pickColour(SaisieJoueurs activity, int index) {
        TeamColorDialogFragment fragment = colorDialog(activity);
        assertNotNull("colour dialog", fragment);
        ListView colours = ((AlertDialog) fragment.getDialog()).getListView();
        // Each colour dialog lists both palette colours, and the chosen one must still be enabled,
        // meaning its team has room.
        assertEquals(2, colours.getAdapter().getCount());
        assertTrue(colours.getAdapter().isEnabled(index));
        // The click uses a freshly built view for the chosen position, then idles so the colour is
        // applied.
        colours.performItemClick(colours.getAdapter().getView(index, null, colours), index, index);
        idle();
    }

    @Test
    public void rotationKeepsTheSelectionTheOrderAndAPendingPhotoEdit() throws Exception {
        store(1, "ANNA", 0, 0);
        store(2, "BOB", 0, 0);
        SaisieJoueurs activity = open(params(0, 0), 2);
        tap(activity, "BOB");
        activity.findViewById(R.id.imgAssocierJoueur).performClick();
        idle();

        // recreate() destroys and rebuilds the activity as a configuration change does. The new
        // instance must keep BOB's selection and badge and the open photo edit.
        controller.recreate();
        SaisieJoueurs rotated = controller.get();
        waitForRows(rotated, 2);
        assertEquals("1", badge(rotated, "BOB"));
        assertNull(badge(rotated, "ANNA"));
        assertEquals("Joueurs de la partie (1)", ((TextView) rotated.findViewById(R.id.labelLayoutPlayerIn)).getText().toString());

        // Completing the photo choice on the rebuilt screen updates BOB instead of creating a
        // player.
        choosePhotoSource(rotated, 2);
        TestSupport.waitFor(() -> "La photo de BOB a été modifiée.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new int[]{96, 96}, size(stored("BOB").getPhoto()));
        assertEquals(2, stored().size());
    }

    @Test
    public void aCancelledPhotoChangeLeavesNoPendingEditSoTheNextAddCreatesAPlayer() throws Exception {
        store(1, "ANNA", 0, 0);
        SaisieJoueurs activity = open(params(0, 0), 1);
        tap(activity, "ANNA");
        activity.findViewById(R.id.imgAssocierJoueur).performClick();
        // The negative button cancels the photo change for ANNA.
        alert(activity).findViewById(R.id.buttonAlertDialogNeg).performClick();

        // After the cancel, adding "eve" creates a new player, and ANNA keeps her seeded 20x26
        // photo.
        add(activity, "eve");
        choosePhotoSource(activity, 2);
        waitForRows(activity, 2);
        assertNotNull(stored("EVE"));
        assertArrayEquals(new int[]{20, 26}, size(stored("ANNA").getPhoto()));
    }

    @Test
    public void anInterruptedPermissionRequestCancelsTheAddAndLeavesTheScreenUsable() throws Exception {
        SaisieJoueurs activity = open(params(0, 0), 0);
        add(activity, "dora");
        choosePhotoSource(activity, 0);

        // The system delivers empty arrays when the permission dialog is interrupted.
        activity.onRequestPermissionsResult(201, new String[0], new int[0]);
        idle();
        assertTrue(stored().isEmpty());

        add(activity, "dora");
        choosePhotoSource(activity, 2);
        waitForRows(activity, 1);
        assertNotNull(stored("DORA"));
    }
}
