package com.ck.molkky.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.molkky.R;
import com.ck.molkky.model.Record;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Lists audio tracks and plays one at a time through the shared MediaPlayer, with a per-row
 * progress bar counting seconds.
 */
public class SongListAdapter extends ArrayAdapter<Record> {
    private MediaPlayer player;
    private List<Record> songs;
    /**
     * Index of the track being played, or -1 when none is selected.
     */
    private int selectedPosition = AdapterView.INVALID_POSITION;
    /**
     * A Handler created this way binds to the looper of the constructing thread, so the adapter
     * must be built on the main thread for the posted UI updates to run there.
     */
    private Handler handler = new Handler();
    /**
     * The tick thread of the track being played; an older one stops at its next check.
     */
    private volatile Thread progressThread;

    public SongListAdapter(Context ctx, List<Record> values, MediaPlayer soundPlayer) {
        super(ctx, R.layout.ligne_liste_sons, values);
        this.player = soundPlayer;
        this.songs = values;
    }

    /**
     * Posts one tick per second from a background thread. It stops when the bar reaches its max,
     * the song is marked as stopped, the player is null or no longer playing, or a newer tick thread
     * has been started.
     */
    private void startProgressUpdate(ProgressBar progressBar, int maxProgress, Record song) {
        // Crée un thread qui met à jour la ProgressBar
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressBar.getProgress() < maxProgress && song.isPlaying() && player != null &&
                        player.isPlaying() && progressThread == Thread.currentThread()) {
                    handler.post(new Runnable() {
                        // Mise à jour dans le Thread principal
                        @Override
                        public void run() {
                            // Incrémentation de sa progression de 1 unité
                            int progress = progressBar.getProgress() + 1;
                            progressBar.setProgress(progress);
                            // The progress mirrors the bar so that getView can restore the elapsed
                            // time when the row is rebuilt.
                            song.setProgress(progress);
                            notifyDataSetChanged();
                        }
                    });

                    // Mettre à jour chaque seconde
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("MAJ PROGRESSBAR LECTURE", e.getMessage(), e);
                        // Gérer l'erreur
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        progressThread.start();
    }

    /**
     * Takes milliseconds. Example: 125000 gives 2 minutes and 125 - 120 = 5 seconds, "02 min 05
     * sec". The sign is dropped first.
     */
    private String formatDuration(int durationInMilliseconds) {
        durationInMilliseconds = Math.abs(durationInMilliseconds);
        return String.format(Locale.getDefault(), "%02d min %02d sec",
                TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(durationInMilliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMilliseconds)));
    }

    /**
     * The value is treated as seconds, matching the progress that grows
     * by one each second. Example: 125 gives "02 min 05 sec".
     */
    private String formatElapsed(int elapsedSeconds) {
        elapsedSeconds = Math.abs(elapsedSeconds);
        return String.format(Locale.getDefault(), "%02d min %02d sec",
                TimeUnit.SECONDS.toMinutes(elapsedSeconds),
                TimeUnit.SECONDS.toSeconds(elapsedSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(elapsedSeconds)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Record song = getItem(position);
        if (song != null) {
            SongViewHolder holder;
            View rowView;
            // Vérifie si l'on a pas déjà une vue créer auparavant
            if(convertView == null){
                // Création d'un holder pour conserver l'état de la vue (et éviter l'utilisation de findViewById par la suite)
                holder = new SongViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                rowView = inflater.inflate(R.layout.ligne_liste_sons, parent, false);

                holder.layout = rowView.findViewById(R.id.layoutLigneSon);
                holder.title = rowView.findViewById(R.id.tvTitreSon);
                holder.artist = rowView.findViewById(R.id.tvArtisteSon);
                holder.durationText = rowView.findViewById(R.id.tvDureeSon);
                holder.playButton = rowView.findViewById(R.id.ivPlay);
                holder.progressBar = rowView.findViewById(R.id.pbLecture);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (SongViewHolder) rowView.getTag();
            }
            // Change de fond tous les deux sons
            if (position % 2 == 0) {
                holder.layout.setBackgroundResource(R.drawable.ligne_joueur_selector);
            } else {
                holder.layout.setBackgroundResource(R.drawable.ligne_joueur_stats_selector);
            }

            holder.title.setText(song.getTitle());
            holder.artist.setText(song.getArtist());

            if (song.isPlaying()) {
                holder.playButton.setImageResource(R.drawable.stop64x64);
                holder.progressBar.setVisibility(View.VISIBLE);
                // getDuration is treated as milliseconds, so the bar has one step per second.
                // Example: 185000 gives 185. The floor of 1 keeps a sub-second track from getting
                // a max of 0.
                int maxProgress = Math.max(1, song.getDuration() / 1000);
                holder.progressBar.setMax(maxProgress);
                holder.progressBar.setProgress(song.getProgress());
                holder.durationText.setText(formatElapsed(song.getProgress()) + " / " +
                        formatDuration(song.getDuration()));
            } else {
                holder.playButton.setImageResource(R.drawable.play64x64);
                holder.progressBar.setVisibility(View.GONE);
                holder.durationText.setText(getContext().getResources().getString(
                        R.string.duration) + " " + formatDuration(song.getDuration()));
            }

            // The listener captures this row's position and song. A click on the playing row stops
            // it. A click on another row stops the current track and then starts the new one.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (player.isPlaying()) {
                        player.stop();
                        // reset returns the player to its idle state, which is required before
                        // setDataSource can be called again.
                        player.reset();
                        songs.get(selectedPosition).setPlaying(false);
                        songs.get(selectedPosition).setProgress(0);
                        notifyDataSetChanged();
                    }

                    // Vérifie si la chanson sur laquelle l'utilisateur a cliqué est déjà en cours de lecture
                    if (position != selectedPosition) {
                        // Récupération de la chanson à lire
                        Uri trackUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                song.getId());
                        // Indication de la chanson à lire
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // prepare is synchronous, so start can follow it directly.
                        try {
                            player.setDataSource(getContext(), trackUri);
                            player.prepare();
                            // Lecture de la chanson
                            player.start();
                            holder.playButton.setImageResource(R.drawable.stop64x64);
                            // The position and playing flag are set only after start succeeds, so a
                            // failed load leaves this row inactive.
                            selectedPosition = position;
                            song.setPlaying(true);

                            holder.progressBar.setVisibility(View.VISIBLE);
                            int maxProgress = Math.max(1, song.getDuration() / 1000);
                            holder.progressBar.setMax(maxProgress);
                            holder.progressBar.setProgress(song.getProgress());

                            startProgressUpdate(holder.progressBar, maxProgress, song);

                            // At the end of the track the player is released back to idle and the
                            // row is returned to its stopped look with a progress of 0.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    player.stop();
                                    player.reset();
                                    holder.playButton.setImageResource(R.drawable.play64x64);
                                    songs.get(selectedPosition).setPlaying(false);
                                    selectedPosition = AdapterView.INVALID_POSITION;
                                    song.setProgress(0);
                                    holder.progressBar.setVisibility(View.GONE);
                                    notifyDataSetChanged();
                                }
                            });

                            // A completed seek is handled exactly like the end of the track.
                            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    player.stop();
                                    player.reset();
                                    holder.playButton.setImageResource(R.drawable.play64x64);
                                    songs.get(selectedPosition).setPlaying(false);
                                    selectedPosition = AdapterView.INVALID_POSITION;
                                    song.setProgress(0);
                                    holder.progressBar.setVisibility(View.GONE);
                                    notifyDataSetChanged();
                                }
                            });
                        } catch (IllegalArgumentException | SecurityException |
                                 IllegalStateException | IOException e) {
                            // Any failure while loading or starting shows a toast and returns the
                            // player to idle, with no row selected, so a track can be played again.
                            player.reset();
                            selectedPosition = AdapterView.INVALID_POSITION;
                            Log.e("Erreur lecture son", e.getMessage(), e);
                            Toast.makeText(getContext(),
                                    R.string.soundCannotBePlayed,
                                    Toast.LENGTH_LONG).show();

                        }
                    } else {
                        // Second click on the playing row: playback was already stopped above, so
                        // only the selection and progress are cleared.
                        selectedPosition = AdapterView.INVALID_POSITION;
                        song.setProgress(0);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            });

            return rowView;
        }

        return convertView;
    }

    // Holder servant à stocker l'état des vues (titre, artiste, etc)
    private static class SongViewHolder {
        LinearLayout layout;
        TextView title;
        TextView artist;
        TextView durationText;
        ImageView playButton;
        ProgressBar progressBar;
    }
}
