package com.ck.molkky.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Objet décrivant une équipe
 */
public class Team
        implements Parcelable, Serializable, Comparable<Team>, Cloneable, Comparator<Team>, Scorable {
    // liste des joueurs de l'équipe
    private ArrayList<com.ck.molkky.model2.Player> players = new ArrayList<com.ck.molkky.model2.Player>();

    // identifiant de l'équipe
    private int id;

    // indique si l'équipe est éliminée
    private boolean eliminated;

    // liste des coups de l'équipe
    private ArrayList<String> hits = new ArrayList<>();

    // Score total de l'équipe
    private int score = 0;

    // echecs total de l'équipe
    private int misses = 0;

    // couleur de l'équipe à afficher
    private String color;

    /**
     * Part of Scorable; an eliminated team sorts before the others in compareTo.
     */
    @Override
    public boolean isEliminated() {
        return eliminated;
    }

    @Override
    public ArrayList<String> getHits() {
        // Returns the live list, so callers' changes alter this team's hits and every statistic
        // computed from them.
        return hits;
    }

    /**
     * Retourne une instance identique (mais clonée) de l'objet en cours
     * @return un objet de type Equipe
     */
    public Team clone() {
        // Copies scalar fields and the color via super.clone(). Players are cloned one by one, and
        // the hits list gets a new list holding the same strings. If cloning fails, the error is
        // logged and null is returned.
        Team pClone = null;
        try
        {
            pClone = (Team) super.clone();

            ArrayList<com.ck.molkky.model2.Player> listeJoueursClone = new ArrayList<>();
            for (com.ck.molkky.model2.Player pJoueur : players)
            {
                listeJoueursClone.add(pJoueur.clone());
            }
            pClone.players = listeJoueursClone;

            // Without this copy, clone and original would share one hits list, and a throw added
            // to one would show in both.
            pClone.hits = (ArrayList<String>) hits.clone();
        }
        catch(CloneNotSupportedException e)
        {
            Log.e("ERREUR CLONAGE EQUIPE", e.getMessage(), e);
        }

        return pClone;
    }

    /**
     * Compare 2 équipes. <br/>
     * Renvoie :<br/>
     * <ul>
     * <li> &gt; 0 si l'équipe 1 est après l'équipe 2</li>
     * <li> &lt; 0 si l'équipe 1 est avant l'équipe 2</li>
     * <li> = 0 si l'équipe 1 et l'équipe 2 sont au même rang</li>
     * </ul>
     *
     * @param pEquipe1 première équipe à comparer
     * @param pEquipe2 deuxième équipe à comparer
     * @return &gt; 0 si pEquipe1 est après pEquipe2
     *         &lt; 0 si pEquipe1 est avant pEquipe2
     *         = 0 si pEquipe1 et pEquipe2 sont au même rang
     */
    @Override
    public int compare(Team pEquipe1, Team pEquipe2)
    {
        // Orders by id only; score and elimination are ignored. The instance it is called on is
        // not used.
        int resultat = 0;

        if (pEquipe1.getId() > pEquipe2.getId())
        {
            resultat = 1;
        }
        else if (pEquipe1.getId() < pEquipe2.getId())
        {
            resultat = -1;
        }

        return resultat;
    }

    /**
     * Required by Parcelable to rebuild a Team from a Parcel.
     */
    public static final Parcelable.Creator<Team> CREATOR
            = new Parcelable.Creator<Team>() {
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public Team() {
    }

    /**
     * The lists are kept as given, not copied, so later changes by the caller show in this team.
     */
    public Team(int pIdEquipe, ArrayList<com.ck.molkky.model2.Player> pListeJoueurs, ArrayList<String> pListeCoupsEq, int pScoreEquipe, int pEchecsEquipe, boolean pEstElimine, String pCouleur) {
        id = pIdEquipe;
        players = pListeJoueurs;
        hits = pListeCoupsEq;
        score = pScoreEquipe;
        misses = pEchecsEquipe;
        eliminated = pEstElimine;
        color = pCouleur;
    }

    private Team(Parcel pIn) {
        // Fields are read in exactly the order writeToParcel writes them; changing one side alone
        // corrupts every field after it.
        id = pIn.readInt();
        players = new ArrayList<com.ck.molkky.model2.Player>();
        // The class loader lets readList rebuild the Player elements.
        pIn.readList(players, Team.class.getClassLoader());
        hits = new ArrayList<>();
        pIn.readList(hits, Team.class.getClassLoader());
        score = pIn.readInt();
        misses = pIn.readInt();
        // A boolean is stored as one byte, 1 or 0.
        eliminated = pIn.readByte() != 0;
        color = pIn.readString();

    }


    /**
     * Compare l'équipe en cours avec une équipe passée en paramètre<br/>
     * <ul>
     * <li> &gt; 0 si l'équipe en cours est après l'équipe passée en paramètre</li>
     * <li> &lt; 0 si l'équipe en cours est avant l'équipe passée en paramètre</li>
     * <li> = 0 si l'équipe en cours et l'équipe passée en paramètre sont au même rang</li>
     * </ul>
     *
     * @param pEquipe2 équipe à comparer avec l'équipe en cours
     * @return &gt; 0 si l'équipe en cours est après pEquipe2
     *         &lt; 0 si l'équipe en cours est avant pEquipe2
     *         = 0 si l'équipe en cours et pEquipe2 sont au même rang
     */
    @Override
    public int compareTo(Team pEquipe2) {
        // Ascending order puts the best team last: eliminated teams first, then lower score, then
        // more misses on equal score. Example: scores 40 vs 35 gives 1; scores 30/30 with 2 vs 1
        // misses gives -1. A result of 0 does not mean equals() is true.
        int resultat = 0;
        if (eliminated && !pEquipe2.eliminated)
        {
            resultat = -1;
        }
        else if (!eliminated && pEquipe2.eliminated)
        {
            resultat = 1;
        }
        else if (score == pEquipe2.score)
        {
            // les 2 équipes ont le même score
            if (misses == pEquipe2.misses)
            {
                // Les 2 équipes ont le même score et le même nombre d'échecs
                // Elles sont à égalité
                resultat = 0;
            }
            else if (misses > pEquipe2.misses)
            {
                // l'équipe en cours a plus d'échecs que l'autre équipe
                resultat = -1;
            }
            else
            {
                // l'équipe en cours a moins d'échecs que l'autre équipe
                resultat = 1;
            }
        }
        else if (score < pEquipe2.score)
        {
            resultat = -1;
        }
        else
        {
            resultat = 1;
        }

        return resultat;
    }

    /*******************************************************************************
     *   Getters
     *******************************************************************************/
    public String getColor() {
        return color;
    }

    public int getMisses() {
        return misses;
    }

    public int getId() {
        return id;
    }

    public ArrayList<com.ck.molkky.model2.Player> getPlayers() {
        return players;
    }

    public int getScore() {
        return score;
    }

    /*******************************************************************************
     *   Méthodes calculées
     *******************************************************************************/
    // Calcul de la moyenne des points par lancers
    public double averageScore() {
        int countValues = 0;
        int sumValues = 0;

        // Codes X, P, Z, V and R are skipped; every other entry must parse as an integer or
        // Integer.valueOf throws NumberFormatException. Example: ["5","X","7","Z"] gives (5+7)/2 =
        // 6.0. An empty list gives 0.0.
        for (String pCoup : hits) {
            if (!"X".equals(pCoup) && !"P".equals(pCoup) && !"Z".equals(pCoup)
                    && !"V".equals(pCoup) && !"R".equals(pCoup)) {
                sumValues += Integer.valueOf(pCoup);
                countValues++;
            }
        }

        return countValues > 0 ? (double) sumValues / countValues : 0.0;
    }

    // Calcul du nombre de zaps
    public int countZThrows() {
        int count = 0;

        for (String pCoup : hits) {
            if ("Z".equals(pCoup)) {
                count++;
            }
        }

        return count;
    }

    // Calcul du nombre de zaps subis
    public int countVThrows() {
        int count = 0;

        for (String pCoup : hits) {
            if ("V".equals(pCoup)) {
                count++;
            }
        }

        return count;
    }

    // Calcul du nombre de pénalités
    public int countPenalties() {
        int count = 0;

        for (String pCoup : hits) {
            if ("P".equals(pCoup)) {
                count++;
            }
        }

        return count;
    }

 // Somme des quilles abattues
    public int sumPoints() {
        int sum = 0;

        // Uses the same skip rule as averageScore; ["5","X","7"] gives 12.
        for (String pCoup : hits) {
            if (!"X".equals(pCoup) && !"P".equals(pCoup) && !"Z".equals(pCoup)
                    && !"V".equals(pCoup) && !"R".equals(pCoup)) {
                sum += Integer.valueOf(pCoup);
            }
        }

        return sum;
    }

    // Pourcentage de réussite
    public double hitRate() {
        int hitsCount = 0;
        int throwsCount = 0;

        // X counts as a throw but not a hit; P, Z, V and R count as neither. Example:
        // ["5","X","7","P"] gives 2 hits over 3 throws = 66.67. With no throws it returns 0.0.
        for (String pCoup : hits) {
            // Pas une croix, pénalité, zéro, annulé et re-lancé
            if (!"X".equals(pCoup) && !"P".equals(pCoup) && !"Z".equals(pCoup)
                    && !"V".equals(pCoup) && !"R".equals(pCoup)) {
                hitsCount++;
            }

            // Pas une pénalité, un zéro, un annulé ou un re-lancé
            if (!"P".equals(pCoup) && !"Z".equals(pCoup)
                    && !"V".equals(pCoup) && !"R".equals(pCoup)) {
                throwsCount++;
            }

        }

        return throwsCount > 0
                ? (double) hitsCount / throwsCount * 100.0
                : 0.0;
    }


    // Contient une croix
    public boolean hasCross() {
        boolean hasCross = false;

        // True as soon as any entry is "X"; the loop still scans the whole list.
        for (String pCoup : hits) {
            if ("X".equals(pCoup)) {
                hasCross = true;
            }
        }

        return hasCross;
    }

    /*******************************************************************************
     *   Setters
     *******************************************************************************/

    // Echecs de l'équipe
    public void setMisses(int pEchecsEquipe) {
        this.misses = pEchecsEquipe;
    }

    // Equipe éliminée
    public void setEliminated(boolean pEstElimine) {
        this.eliminated = pEstElimine;
    }

    // Liste des coups joués
    public void setHits(ArrayList<String> pListeCoupsEq) {
        this.hits = pListeCoupsEq;
    }

    /*******************************************************************************
     *   Autres méthodes
     *******************************************************************************/
    /**
     * Renvoie tous les propriétés de l'équipe dans une chaine de caractères
     *
     * @return all team properties (tous les propriétés de l'équipe) une chaine de caractères
     */
    @Override
    public String toString() {
        return "Equipe [id=" + id + ", listeJoueurs=" + players + ", listeCoupsEq=" + hits
                + ", scoreEq=" + score + ", echecsEq=" + misses + ", estElimine=" + eliminated
                + ", couleur=" + color + "]";
    }

    /**
     * Set list of players (Définir la liste des joueurs de l'équipe)
     *
     * @param pListeJoueurs liste de joueurs (a list of players)
     */
    public void setPlayers(ArrayList<com.ck.molkky.model2.Player> pListeJoueurs) {
        this.players = pListeJoueurs;
    }

    // Score de l'équipe
    public void setScore(int pScoreEq) {
        this.score = pScoreEq;
    }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        // The write order must match the Parcel constructor field for field.
        pDest.writeInt(id);
        pDest.writeList(players);
        pDest.writeList(hits);
        pDest.writeInt(score);
        pDest.writeInt(misses);
        pDest.writeByte((byte) (eliminated ? 1 : 0));
        pDest.writeString(color);
    }
}
