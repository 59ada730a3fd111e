package com.ck.molkky.util;

import android.graphics.Point;
import android.view.Display;

import com.ck.molkky.UserPhoto;
import com.ck.molkky.model.GameState;
import com.ck.molkky.model2.Placing;
import com.ck.molkky.model2.Player;
import com.ck.molkky.model2.PlayerStats;
import com.ck.molkky.model2.Standing;
import com.ck.molkky.model2.Team;
import com.ck.molkky.model2.TeamStats;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Classe d'utilitaires de jeu
 *
 */
public class GameUtils {


    /**
     * Permet de choisir un nombre au hasard à partir de 0 jusqu'à max (exclu)
     * @param max nombre maximum
     * @return un nombre au hasard
     */
    public static int randomInt(int max) {
        // max must be positive, or nextInt throws IllegalArgumentException; the result lies in
        // 0..max-1.
        return new Random().nextInt(max);
    }

    /***
     * Crée un joueur avec les paramètres indiqués
     * @param playerId num du joueur
     * @param name nom du joueur
     * @param photo photo du joueur
     * @return le joueur créé
     */
    public static Player createPlayer(int playerId, String name, byte[] photo) {
        // Définition de la date du joueur
        Format formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The creation date is today as day-month-year with two-digit day and month, in the
        // default locale.
        String date = formatter.format(new Date());

        // Définition de la statistique du joueur (à 0)
        PlayerStats stats =
            new PlayerStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Définition de la statistique de l'équipe (à 0)
        TeamStats teamStats =
            new TeamStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Définition de l'équipe
        Team team =
            new Team(date, 0, 0, 0, 0, 0, 0, 0, stats, teamStats, 0, 0,
                new ArrayList<Placing>(), new ArrayList<Standing>());
        // Définition du joueur
        return new Player(playerId, name, photo, team);

    }

    /**
     * Détermine l'id maximum des joueurs
     *
     * @param players liste des joueurs
     * @return id maximum
     */
    public static int maxPlayerId(List<Player> players) {
        // A null or empty list, or only non-positive ids, yields 0.
        // Ids 3, 7 and 2 give 7.
        int maxId = 0;
        if (players != null && !players.isEmpty()) {
            for (Player player : players) {
                if (player.getId() > maxId) {
                    maxId = player.getId();
                }
            }
        }
        return maxId;
    }

    /**
     * Nettoie toutes les images d'un joueur
     * @param player joueur
     */
    public static void clearImages(Player player) {
        if(player != null) {
            player.setPhoto(null);
            // Expects player.getCareerStats() and both of its lists to be non-null; only the player
            // itself is null-checked.
            for (Placing placing : player.getCareerStats().getVictims()) {
                placing.setPhoto(null);
            }
            for (Standing standing : player.getCareerStats().getTormentors()) {
                standing.setPhoto(null);
            }
        }
    }

    /**
     * calcul le ratio de l'écran de l'appareil
     *
     * @param screenRatio ratio de l'écran
     * @param display     écran affichage de l'appareil
     * @return ratio écran : hauteur
     */
    public static float computeScreenRatio(float screenRatio, Display display) {
        Point size = new Point();
        float ratio = 100;
        if (display != null) {
            display.getSize(size);
            // Screen height in pixels divided by screenRatio: 1920 / 19.2 gives 100, the same
            // value used when there is no display. A screenRatio of 0 gives Infinity.
            ratio = size.y / screenRatio;
        }
        return ratio;
    }

    /**
     * Retourne la photo d'un joueur
     * @param images liste des images
     * @param playerId numéro joueur
     * @return image du joueur
     */
    public static byte[] findImageBytes(List<UserPhoto> images, int playerId) {
        byte[] playerPhoto = null;
        // images must be non-null. The first photo whose id equals playerId wins, and no match returns
        // null.
        for(UserPhoto image : images) {
            if(image.getPhotoId() == playerId) {
                playerPhoto = image.getPhotoData();
                break;
            }
        }
        return playerPhoto;
    }

    /**
     * Place les bonnes images pour chaque joueur
     * @param player joueur
     * @param images liste des images
     */
    public static void attachImages(Player player, List<UserPhoto> images) {
        // A null or empty images list leaves every photo untouched. Otherwise each photo is
        // replaced, and set to null when no image matches.
        if (player != null && images != null && !images.isEmpty()) {
            player.setPhoto(findImageBytes(images, player.getId()));
            if(player.getCareerStats().getVictims() != null) {
                for (Placing placing : player.getCareerStats().getVictims()) {
                    placing.setPhoto(findImageBytes(images, placing.getVictimId()));
                }
            }
            if(player.getCareerStats().getTormentors() != null) {
                for (Standing standing : player.getCareerStats().getTormentors()) {
                    standing.setPhoto(findImageBytes(images, standing.getTormentorId()));
                }
            }
        }
    }

    /**
     * Recherche les ids de tous les joueurs de la partie
     * @param gameState état du jeu
     * @return liste des ids
     */
    public static List<Integer> gatherPlayerIds (GameState gameState) {
        List<Integer> playerIds = new ArrayList<>();
        // A team game reads players from its teams, otherwise from the flat player list. Players
        // who left are added in both cases.
        if (gameState.isTeamMode()) {
            for (com.ck.molkky.model.Team team : gameState.getTeams()) {
                for (Player player : team.getPlayers()) {
                    addPlayerIds(player, playerIds);
                }
            }
        } else {
            for (Player player : gameState.getPlayers()) {
                addPlayerIds(player, playerIds);
            }
        }
        if (gameState.getPlayersLeft() != null) {
            for (Player player : gameState.getPlayersLeft()) {
                addPlayerIds(player, playerIds);
            }
        }
        return playerIds;
    }

    /**
     * Ajoute les ids d'un joueur à la liste
     * @param player joueur à ajouter
     * @param playerIds listes id de joueurs
     * @return liste id joueurs mise à jour
     */
    public static List<Integer> addPlayerIds(Player player, List<Integer> playerIds) {
        // A null list is replaced by a new one, so callers must use the returned list.
        if (playerIds == null) {
            playerIds = new ArrayList<>();
        }
        // Ids keep first-seen order with no duplicates: the player's id, then victim ids,
        // then tormentor ids. The career stats' lists must be non-null.
        if (!playerIds.contains(player.getId())) {
            playerIds.add(player.getId());
        }
        for (Placing placing : player.getCareerStats().getVictims()) {
            if (!playerIds.contains(placing.getVictimId())) {
                playerIds.add(placing.getVictimId());
            }
        }
        for (Standing standing : player.getCareerStats().getTormentors()) {
            if (!playerIds.contains(standing.getTormentorId())) {
                playerIds.add(standing.getTormentorId());
            }
        }
        return playerIds;
    }

}
