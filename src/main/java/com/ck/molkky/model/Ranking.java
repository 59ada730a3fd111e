/*
 * Pairs a Scorable with a rank number and orders rankings by that number alone, ascending.
 * compareTo returns 1, -1 or 0, so two entries with equal rank, such as both 2, compare equal
 * whatever their teams.
 */
package com.ck.molkky.model;

public class Ranking implements Comparable<Ranking>
{
    private int rank = 0;
    private Scorable team;

    public Ranking(Scorable pEquipe, int pClassement)
    {
        this.team = pEquipe;
        this.rank = pClassement;
    }

    public int compareTo(Ranking pAutre)
    {
        int resultat = 0;

        if (this.getRank() > pAutre.getRank())
        {
            resultat = 1;
        }
        else
        {
            if (this.getRank() < pAutre.getRank())
            {
                resultat = -1;
            }
            else
            {
                resultat = 0;
            }
        }

        return resultat;
    }

    public Scorable getTeam()
    {
        return team;
    }

    public int getRank()
    {
        return rank;
    }
}
