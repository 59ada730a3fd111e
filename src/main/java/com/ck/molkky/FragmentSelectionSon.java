/*
 * Lists the device's audio tracks from the MediaStore and saves the one the user taps as a chosen
 * sound. On API 23 and above the read-storage permission is checked first, and the list is filled
 * either at once or from onRequestPermissionsResult. The sound key comes from the launching
 * intent, under "NOM_SON" in the "BUNDLE" extra. A tap stores the track id under that key and a
 * display title under "TITRE_" plus the key. It then finishes the activity with RESULT_OK.
 */
package com.ck.molkky;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.ck.molkky.adapter.SongListAdapter;
import com.ck.molkky.model.Record;
import com.ck.molkky.permission.Permission;

import java.util.ArrayList;
import java.util.Locale;

/*
 * Fragment qui liste les morceaux audio de l'appareil.
 */
public class FragmentSelectionSon extends ListFragment {
    /**
     * Replaced by each load rather than filled. The adapter is built from this same list, so a
     * clicked position indexes the row it shows.
     */
    ArrayList<Record> songs = new ArrayList<Record>();
    /**
     * Shared with the adapter for previews, and stopped in onDetach if it is still playing.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Null until populateSongList reads it from the intent; for example "SON_ZAP" when opened for
     * the zap sound.
     */
    String songKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selection_son, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Record singleSong = songs.get(position);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity()
                        .getApplicationContext());
        // commit writes synchronously, so both values are saved before finish and the caller can
        // read them in onActivityResult. With artist "la bande" and title "Ouverture", the stored
        // title is "LA BANDE - Ouverture".
        sp.edit().putLong(songKey, singleSong.getId()).commit();
        // The title is the artist upper-cased in the device locale, then " - ", then the
        // title.
        sp.edit().putString("TITRE_" + songKey, singleSong.getArtist().toUpperCase(Locale.getDefault()) + " - " + singleSong.getTitle())
                .commit();
        // Retourner a l'Activite precedente
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Must run after songs is loaded, because the adapter keeps the list passed here. This is also
     * the only place songKey is set; clicks depend on it, which holds because rows exist only once
     * this adapter is set.
     */
    private void populateSongList() {
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        songKey = bundle.getString("NOM_SON");
        SongListAdapter songsAdapter = new SongListAdapter(getActivity()
                .getApplicationContext(), songs, mediaPlayer);
        getListView().setAdapter(songsAdapter);
    }

    private ArrayList<Record> loadSongs() {
        ContentResolver musicResolver = getActivity().getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column, of which only id, title, artist and duration are
        // read. A null cursor, or one with no rows, yields an empty list.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        ArrayList<Record> songsList = new ArrayList<Record>();
        if (musicCursor != null) {
            if (musicCursor.moveToFirst()) {
                int titleColumn = musicCursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE);
                int idColumn = musicCursor
                        .getColumnIndex(MediaStore.Audio.Media._ID);
                int artistColumn = musicCursor
                        .getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                // Entered only after moveToFirst succeeded, so the first row is read before
                // moveToNext advances.
                do {
                    long id = musicCursor.getLong(idColumn);
                    String title = musicCursor.getString(titleColumn);
                    String artist = musicCursor.getString(artistColumn);
                    int duration = musicCursor.getInt(durationColumn);
                    songsList.add(new Record(id, title, artist, false,
                            duration));
                } while (musicCursor.moveToNext());
            }
            musicCursor.close();
        }
        return songsList;
    }

    /**
     * When permission is already granted, the list is built immediately. Otherwise onRequestPermissionsResult builds it
     * after the user answers.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission(Permission permission) {
		/* On verifie si la permission a deja ete accordee */
        boolean hasPermission = (getActivity()
                .checkSelfPermission(permission.getPermission()) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            requestPermissions(new String[]{permission.getPermission()},
                    permission.getRequestCode());
        } else {
            songs = loadSongs();
            // Peupler la liste des morceaux
            populateSongList();
        }
    }

    /**
     * Traitons le retour de la demande de permission utilisateur sur Android
     * Targeted - API >= 23
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                   int[] grantResults) {
        // requestCode is not checked and only the first result counts, since a single permission
        // is asked. On denial no adapter is set and songKey stays null, so the list shows nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            songs = loadSongs();
            // Peupler la liste des morceaux
            populateSongList();
        } else {
            songs = new ArrayList<Record>();
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.permissionReadExternalStorageDenied, Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void checkStoragePermission() {
        // LOLLIPOP_MR1 is API 22, so the runtime check runs from API 23. Older versions grant the
        // permission at install and load directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestStoragePermission(Permission.PERMISSION_READ_STOCKAGE);
        } else {
            songs = loadSongs();
            populateSongList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, because the permission check and populateSongList use
        // getActivity() and its intent.
        checkStoragePermission();
    }

    @Override
    public void onDetach() {
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        super.onDetach();
    }
}
