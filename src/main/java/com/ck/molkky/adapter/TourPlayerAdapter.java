/*
 * Shows the players still in the game as cards in a RecyclerView, each with a photo, name, score
 * and the points left to the target score, and makes the current player's card blink. The item
 * count repeats the remaining players 200 times, and onBindViewHolder maps each position back to a
 * player with a modulo, so scrolling cycles through them. Scores come from the shared GameState:
 * in team mode from the player's team, otherwise from the player. GameState is read again on every
 * bind, so changes to it appear once rows are rebound.
 */
package com.ck.molkky.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ck.molkky.R;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;

public class TourPlayerAdapter  extends RecyclerView.Adapter<TourPlayerAdapter.TourPlayerViewHolder>{

  private int photoSize;
  private LayoutInflater inflater;
  private GameState game;
  private Context context;

  public TourPlayerAdapter(Context context, GameState game, int photoSize)
  {
    this.inflater = LayoutInflater.from(context);
    this.game = game;
    this.photoSize = photoSize;
    this.context = context;
  }

  @Override
  public TourPlayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = inflater.inflate(R.layout.tour_joueur, viewGroup, false);
    return new TourPlayerViewHolder(v);
  }

  @Override
  public int getItemCount() {
    // With 3 remaining players this gives 600 positions, and position 4 shows player 1 (4 % 3). A
    // null list still reports one position, which onBindViewHolder leaves unbound. An empty list
    // reports none.
    return game.getPlayersLeft() == null ? 1 : game.getPlayersLeft().size() * 200;
  }

  @Override
  public void onBindViewHolder(TourPlayerViewHolder tourPlayerViewHolder, int position) {

	// Rules out an empty list, which would make the modulo below divide by zero.
	if (game != null && game.getPlayersLeft() != null && !game.getPlayersLeft().isEmpty()) {


	  final Player p = game.getPlayersLeft().get(position % game.getPlayersLeft().size());

		if (p != null) {

	  	if (p.getPhoto() != null) {

	  		// The photo view is resized to a photoSize square only in this branch.
	  		tourPlayerViewHolder.photo.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));

	  		Bitmap bm = BitmapFactory.decodeByteArray(p.getPhoto(), 0, p.getPhoto().length);
	  		try {
	  			// If rounding throws, the decoded bitmap is shown without rounding.
	  			tourPlayerViewHolder.photo.setImageBitmap(BitmapUtils.getRoundedBitmap(bm));
	  		} catch (Exception e) {
	  			Log.i("BUG ROUNDED IMAGE", e.getMessage(), e);
	  			tourPlayerViewHolder.photo.setImageBitmap(bm);
	  		}
	  	} else {
	  		tourPlayerViewHolder.photo.setImageResource(R.drawable.user_no_photo);
	  	}

	  tourPlayerViewHolder.name.setText(p.getName());

	  // In team mode, a player shows the score of the first team that contains them.
	  // Otherwise p.getPoints() is formatted into R.string.score.
	  if (game.isTeamMode()) {
		  for (Team team : game.getTeams()) {
			  if (team.getPlayers().contains(p)) {
				  tourPlayerViewHolder.score.setText(String.format(context.getString(R.string.teamScore), team.getScore()));
				  // Points left are the target score minus the team's score; for example, target
				  // 50 and team score 38 show 12.
				  tourPlayerViewHolder.scoreLeft.setText(String.format(context.getString(R.string.left), game.getTargetScore() - team.getScore()));
				  break;
			  }
		  }
	  } else {
		  tourPlayerViewHolder.score.setText(String.format(context.getString(R.string.score), p.getPoints()));
	  // Shown value is target score minus points. For example, target score 7 and points 5 show 2.
	  tourPlayerViewHolder.scoreLeft.setText(String.format(context.getString(R.string.left), game.getTargetScore() - p.getPoints()));
	  }

	  // The current player's card alternates between the border drawable and transparent for 1000
	  // ms each, and loops until the background is replaced.
	  if (p.isCurrent()) {
	  	tourPlayerViewHolder.playerLayout.setBackgroundResource(R.drawable.player_actuel_border);
		final AnimationDrawable animation = new AnimationDrawable();
		final Handler handler = new Handler();
		animation.addFrame(context.getResources().getDrawable(R.drawable.player_actuel_border), 1000);
		animation.addFrame(new ColorDrawable(Color.TRANSPARENT), 1000);
		animation.setOneShot(false);
		tourPlayerViewHolder.playerLayout.setBackgroundDrawable(animation);

		// start is posted to run 100 ms later on this thread's Handler rather than being called
		// during the bind.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				animation.start();
			}

		}, 100);
	  } else {
		  // Setting the static border also replaces any blinking animation left on a recycled
		  // view.
		  tourPlayerViewHolder.playerLayout.setBackgroundResource(R.drawable.player_border);
	  }

	  }

	}
  }

  /**
   * Looks up the five card views once for each created view, so later binds reuse them.
   */
  public  class TourPlayerViewHolder extends RecyclerView.ViewHolder {

	LinearLayout playerLayout;
    ImageView photo;
    TextView name;
    TextView score;
    TextView scoreLeft;

    TourPlayerViewHolder(View itemView) {
      super(itemView);
	  playerLayout = itemView.findViewById(R.id.tourJoueurLayout);
      photo = itemView.findViewById(R.id.tourJoueurPhoto);
      name = itemView.findViewById(R.id.tourJoueurpseudo);
      score = itemView.findViewById(R.id.tourJoueurScore);
      scoreLeft = itemView.findViewById(R.id.tourJoueurScoreRestant);
    }
  }
}
