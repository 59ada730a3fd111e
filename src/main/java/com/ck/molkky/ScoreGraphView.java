package com.ck.molkky;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.View;

import com.ck.molkky.model.GameState;
import com.ck.molkky.model.Scorable;
import com.ck.molkky.model.Team;
import com.ck.molkky.model2.Player;
import com.ck.molkky.util.BitmapUtils;
import com.ck.molkky.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of each scorable's running score per throw, with dashed guides at getPallier() and
 * getTargetScore(). y = graphHeight - score*unitHeight, so e.g. graphHeight 1000, unitHeight 20 and
 * score 15 give y=700.
 */
public class ScoreGraphView extends View {
	
	 private int graphHeight = 600 ;
	 /**
	  * The height given to the constructor; each draw takes graphHeight from it.
	  */
	 private int height = 600 ;
	 private float columnWidth = 100 ;
	  private float unitHeight = 10 ;
	  private Paint paint;
	  
	  private DashPathEffect dashEffect ;
	  
	  private Path pallierPath;
	  private Path objectifPath;
	  
	  private List<Scorable> scorables ;
	  
	  private GameState game;
	  
	  /**
	   * Set by buildThrowList and reset to -1 by drawThrows, so each player's list must be built
	   * right before that player is drawn.
	   */
	  private int pallierIndex = -1 ;
	  
	  private int topMargin = 200;
	  
	  private int photoWidth = 256;
	  
	  private int photoHeight = 256;
	  
	  /**
	   * Static and shared by every instance; onDraw appends random colours and nothing removes
	   * them.
	   */
	  static ArrayList<String> colorPalette ;
	  
	 static {
	          colorPalette = new ArrayList<String>( );
	          colorPalette.add("#FF0921");
	          colorPalette.add("#82C46C");
	          colorPalette.add("#660099");
	          colorPalette.add("#2C75FF");
	          colorPalette.add("#EED153");
	          colorPalette.add("#000000");
	          colorPalette.add("#ED7F10");
	          colorPalette.add("#87591A");
	          colorPalette.add("#7F7F7F");
	          colorPalette.add("#FD6C9E");
	  }
	  
	  
	  /**
	   * Colours already handed out in the current draw, so players drawn by it get distinct
	   * palette entries.
	   */
	  ArrayList<String> usedColors = new ArrayList<String>() ;

	  
	  
	
	
	  
	  public ScoreGraphView(Context context,List<Scorable> scorables,GameState game,int height,int photoWidth,int photoHeight)
	  { 
	    super(context); 
	    this.game = game;
	    
	    this.scorables = scorables ;
	    this.graphHeight = height ;
	    this.height = height ;
	    this.photoWidth = photoWidth;
	    this.photoHeight = photoHeight;
	    
	    paint = new Paint();
	    
	    pallierPath = new Path();
	    objectifPath = new Path();
	    
	    dashEffect = new DashPathEffect(new float[] {10, 10}, 0);
	    
	  }
	  
	  /**
	   * Draws the end-of-line marker: the photo for a Player, or a filled circle with the
	   * id for anything else, which is cast to Team, so any other Scorable type throws
	   * ClassCastException. A Player without a photo gets only the elimination overlay.
	   */
	  private void drawPlayerMarker(Scorable scorable,Canvas c,float x,float y,Paint paint) {
		  Paint cancelPaint = new Paint();
		  cancelPaint.setStrokeWidth(5);
		  cancelPaint.setColor(getResources().getColor(R.color.CouleurJoueurElimineGraph));
		  
		  if(scorable instanceof Player) {
		    Player player = (Player)scorable;
			if(player.getPhoto()!=null) {
		    	Bitmap photo = BitmapFactory.decodeByteArray(player.getPhoto(), 0,
		    			player.getPhoto().length);
	
		     
		    	// mise a l'echelle de la photo
		       Bitmap bMapScaled = Bitmap.createScaledBitmap(photo, photoWidth, photoHeight, false);
		        // Falls back to the square scaled bitmap if cropping throws.
		        Bitmap bMapCircled = bMapScaled;
		        try {
		        	 bMapCircled = BitmapUtils.getRoundedBitmap(bMapScaled);
		          }
		          catch(Exception e) {
		        	  Log.i("BUG CIRCLE IMAGE",e.getMessage(),e);
		          }
		
			// Dessin de la photo sur le graphe
		      c.drawBitmap(bMapCircled, x-photoWidth/2.0f, y-photoHeight/2.0f, null);
		      
		      // Switches the caller's throw paint to STROKE to outline the photo in the player's
		      // colour.
		      paint.setStyle(Paint.Style.STROKE);
		      
		      c.drawCircle(x, y,photoWidth/2.0f, paint);
			}
		  }
		  else {
			  Team team = (Team)scorable;
			
			  final Paint p = new Paint();
		      p.setTextSize(30);
		      p.setStrokeWidth(1);

		      p.setStyle(Paint.Style.FILL_AND_STROKE);
		      p.setStrokeJoin(Paint.Join.ROUND);
		      p.setStrokeCap(Paint.Cap.ROUND);

		      p.setColor(Color.WHITE);
			  
		    c.drawCircle(x, y,photoWidth/2.0f, paint);
		    // The -10/+10 offset roughly centres a short id at text size 30.
		    c.drawText(Integer.toString(team.getId()), x-10, y+10, p);
		      
		  }
		  // Alpha 100 of 255 tints the marker in the player's colour; the cross then spans the
		  // photo box corner to corner.
		  if(scorable.isEliminated()) {
			  // Le joueur est elimine on le grise
			  paint.setAlpha(100);
			  paint.setStyle(Paint.Style.FILL);
		      c.drawCircle(x, y,photoWidth/2.0f, paint);
		      

			  // On le barre d'une croix
		      c.drawLine(x-photoWidth/2.0f, y-photoHeight/2.0f, x+photoWidth/2.0f, y+photoHeight/2.0f, cancelPaint);
		      c.drawLine(x-photoWidth/2.0f, y+photoHeight/2.0f, x+photoWidth/2.0f, y-photoHeight/2.0f, cancelPaint);

		          
		      
			  
		  }
		  
		      
	  }
	  
     private void drawLabel(Canvas c,String label,float x,float y,Paint paint) {
    	 // Clears the dash so label text is solid; each branch of drawThrows sets the dash again
    	 // before its next dashed path.
    	 paint.setPathEffect(null);
    	 paint.setTextSize(50);
		 c.drawText(label,x,y,paint);
		
	}
	/**
	 * unitHeight fits getTargetScore() points into the height minus topMargin minus a
	 * height/(target*11) headroom; e.g. height 1200 and a target of 50 give (1200-200-2.18)/50,
	 * about 19.96 px per point.
	 */
	private void computeScales(Canvas canvas) {
		  int maxThrow = 0 ;
		
		
    // Calcul de la largeur des colonnes
		  int playerThrow ;
		  // Only numeric entries take a column; Z, P, V and R don't move along x.
		  for(Scorable scorable : scorables) {
			  playerThrow = 0;
			  for(String hit : scorable.getHits()) {
				  if(!("Z".equals(hit) ||("P".equals(hit))||("V".equals(hit))||("R".equals(hit)))) {
					  playerThrow++;
				  }			  
			  }
			  if(playerThrow>maxThrow) {
				  maxThrow = playerThrow;
			  }
		}

		  // Le nombre de cases est 2 cases au debut + max lancer
	      if(maxThrow>0) {
		    // Columns span width-200, e.g. width 1200 and 10 throws give 100 px each. With no
		    // numeric throws the previous width is kept.
		    columnWidth = (canvas.getWidth()-200)/(float)maxThrow ; 
	      }
		  // Ajustement de la hauteur en fonction du nombre de tours attendus
		  unitHeight = (canvas.getHeight()-topMargin-(canvas.getHeight()/(game.getTargetScore()*11.0f)))/(game.getTargetScore());
		  
	}
	
	private String toHexPadded(int value) { 
		String hex = Integer.toHexString(value) ;
		// Pads 0 to 15 to two hex digits, e.g. 10 becomes "0a", so each channel is always two
		// characters.
		if(value<=15) {
			hex = "0"+hex;
		}
		return hex;
	    
	}
	private void drawThrows(ArrayList<Object> hits,Canvas canvas,String color,Scorable scorable) {
		Paint paint = new Paint();
		 paint.setAntiAlias(true);
		 paint.setDither(true);
      paint.setColor(Color.parseColor(color));
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeWidth(3);
      paint.setTextSize(30);
		float index = 0 ;
		 boolean pallierReached = false;
		// Walks consecutive pairs (j, j+1). index is the x column and advances only when the
		// second entry is a number, so P, V and R drops are vertical in the current column. A list
		// holding only the leading 0 draws nothing, and pairs matching no branch, such as P then
		// P, draw nothing.
		for (int j = 0 ; j < hits.size()-1; j++) { 
        
			// Once reached, pallierReached stays true for the rest of this player's entries.
			if(pallierIndex!=-1 && j+1>=pallierIndex) {
				pallierReached = true;
			}
			
			
	        // P drops, dashed, from the current total to the getPallier() level, as
	        // buildThrowList sets it.
	        if(hits.get(j) instanceof Integer && "P".equals(hits.get(j+1))) {
	            Path path = new Path();                               
	        	path.moveTo(index*columnWidth, graphHeight -((Integer)hits.get(j)*unitHeight));
	        	path.lineTo(index*columnWidth, graphHeight -(game.getPallier() *unitHeight));
	        	paint.setPathEffect(dashEffect);
	        	
	        	canvas.drawPath(path, paint); 
	        	
	        	// DESSIN du label
	        	
	        	drawLabel(canvas,"P",index*columnWidth,((graphHeight -((Integer)hits.get(j)*unitHeight))+(graphHeight -(game.getPallier() *unitHeight)))/2,paint);        	
	        	
	        	// The marker goes only on the last entry, where the line ends.
	        	if((j+1)==hits.size()-1) {
			        
			        drawPlayerMarker(scorable,canvas,index*columnWidth,graphHeight -(game.getPallier() *unitHeight),paint);			        

			     }           	
	        }       
	        // Taper apres avoir renverse les pions
      
	        else if("P".equals(hits.get(j))&& hits.get(j+1) instanceof Integer) {
		        paint.setPathEffect(null);
	        	canvas.drawLine(index*columnWidth, graphHeight -(game.getPallier() *unitHeight), ++index*columnWidth,  graphHeight -((Integer)hits.get(j+1)*unitHeight),paint);
	            canvas.drawCircle(index*columnWidth, graphHeight -((Integer)hits.get(j+1)*unitHeight), 5, paint);         	
		        
		        if((j+1)==hits.size()-1) {
		        	 drawPlayerMarker(scorable,canvas,index*columnWidth,graphHeight -((Integer)hits.get(j+1)*unitHeight),paint);
		        }
		        
			}
			// Distinction de si le joueur est elimine ou pas
	        else if((hits.get(j) instanceof Integer && "V".equals(hits.get(j+1)))) {
		        // Same rule as buildThrowList: a player past the pallier without isPallierZap() falls to
		        // getPallier(), otherwise to 0.
		        int offsetVPallier = (game.getFlags().isPallierZap()||!pallierReached) ? 0 : game.getPallier();
			    Path path = new Path();
			    path.moveTo(index*columnWidth, graphHeight -((Integer)hits.get(j)*unitHeight));
			    path.lineTo(index*columnWidth, graphHeight -(offsetVPallier *unitHeight));
			    paint.setPathEffect(dashEffect);
			    canvas.drawPath(path, paint); 
	        
			    drawLabel(canvas,"V",index*columnWidth,(graphHeight -((Integer)hits.get(j)*unitHeight)+(graphHeight -(offsetVPallier *unitHeight)))/2,paint);
	       
			    if((j+1)==hits.size()-1) {
			        
			        drawPlayerMarker(scorable,canvas,index*columnWidth,graphHeight -(offsetVPallier *unitHeight),paint);			        

			     }           	

	        }
	        else if(("V".equals(hits.get(j))&& hits.get(j+1) instanceof Integer)) {
		        paint.setPathEffect(null);
		        int offsetVPallier = (game.getFlags().isPallierZap() || !pallierReached) ? 0 : game.getPallier();
	        	canvas.drawLine(index*columnWidth, graphHeight -(offsetVPallier *unitHeight), ++index*columnWidth,  graphHeight -((Integer)hits.get(j+1)*unitHeight),paint);
	        	canvas.drawCircle(index*columnWidth, graphHeight -((Integer)hits.get(j+1)*unitHeight), 5, paint);         	
	        	
	        	
	        	
	        	if((j+1)==hits.size()-1) {
			        
	        		drawPlayerMarker(scorable,canvas,index*columnWidth,graphHeight -((Integer)hits.get(j+1)*unitHeight),paint);
			     }           	

	                    	
	        }
	        else if(("P".equals(hits.get(j))&& "V".equals(hits.get(j+1)))) {
		        // Distinction de si le joueur est elimine ou pas

			    Path path = new Path();
			    path.moveTo(index*columnWidth, graphHeight -(game.getPallier() *unitHeight));
			    int offsetVPallier = (game.getFlags().isPallierZap()||!pallierReached) ? 0 : game.getPallier();
			    path.lineTo(index*columnWidth, graphHeight -(offsetVPallier *unitHeight));
			    paint.setPathEffect(dashEffect);
			    canvas.drawPath(path, paint);   
			    
			    canvas.drawLine(index*columnWidth, graphHeight -(game.getPallier() *unitHeight), index*columnWidth,  (graphHeight -(offsetVPallier *unitHeight)),paint);
		        
			    drawLabel(canvas,"V",index*columnWidth,((graphHeight -((game.getPallier() )*unitHeight))+(graphHeight -(offsetVPallier *unitHeight)))/2,paint);
		        
			    if((j+1)==hits.size()-1) {
				        
			         	drawPlayerMarker(scorable,canvas,index*columnWidth,graphHeight -(offsetVPallier *unitHeight),paint);			        

				}
	        	
	        }
	        else if(hits.get(j) instanceof Integer && hits.get(j+1) instanceof Integer) {
	        	paint.setPathEffect(null);
	        	
	        	canvas.drawLine(index*columnWidth, graphHeight -((Integer)hits.get(j)*unitHeight), ++index*columnWidth,  graphHeight -((Integer)hits.get(j+1)*unitHeight),paint);
	        	canvas.drawCircle(index*columnWidth, graphHeight -((Integer)hits.get(j+1)*unitHeight), 5, paint);         	
	        	
	        	
	        	if((j+1)==hits.size()-1) {
			        
	        		drawPlayerMarker(scorable,canvas,index*columnWidth,graphHeight -((Integer)hits.get(j+1)*unitHeight),paint);
			     }           	
	        }
	        // Renversement pendant un rebond
	        else if(hits.get(j) instanceof Integer && "R".equals(hits.get(j+1))) {
			    Path path = new Path();
			    path.moveTo(index*columnWidth, graphHeight -((Integer)hits.get(j)*unitHeight));
			    
			    
			    
	            
			    // R always drops to 0, matching buildThrowList.
			    int offsetVPallier =  0;
			    path.lineTo(index*columnWidth, graphHeight -(offsetVPallier *unitHeight));
			    paint.setPathEffect(dashEffect);
			    canvas.drawPath(path, paint);   
			    
			    
		        
			    drawLabel(canvas,"R",index*columnWidth,(graphHeight -((Integer)hits.get(j)*unitHeight)+(graphHeight -(offsetVPallier *unitHeight)))/2,paint);
		        
			    if((j+1)==hits.size()-1) {
				        
			         	drawPlayerMarker(scorable,canvas,index*columnWidth,graphHeight -(offsetVPallier *unitHeight),paint);			        

				}       	
				
	        }
		        
	        // Rebond avant un rebond
	        else if("R".equals(hits.get(j)) && hits.get(j+1)instanceof Integer) {
		        paint.setPathEffect(null);
	        	canvas.drawLine(index*columnWidth, graphHeight -(0*unitHeight), ++index*columnWidth,  graphHeight -((Integer)hits.get(j+1)*unitHeight),paint);
	        	canvas.drawCircle(index*columnWidth, graphHeight -((Integer)hits.get(j+1)*unitHeight), 5, paint);         	
	        	
	        	
	        	if((j+1)==hits.size()-1) {
			        
	        		drawPlayerMarker(scorable,canvas,index*columnWidth,graphHeight -((Integer)hits.get(j+1)*unitHeight),paint);
			     }           	

	        	
	        	
	        }
	        	

		}
		 // On reset l'index d'elimination avant de passer au joueur suivant
	 	   pallierIndex = -1 ;
	}
	private void drawPlayer(Scorable player,Canvas canvas,String color) {
		ArrayList<Object> hits = buildThrowList(player);
		
		// Dessin des bonhommes en fin de fleche 
		
	  // Si c'est une equipe on prend la couleur choisi par le joueur
	  String colorSrc = color;
	  // A team's own colour overrides the palette colour, which still stays marked as used.
	  if(player instanceof Team) {
		  Team team = (Team)player;
		  if(team.getColor()!=null) {
		    colorSrc = team.getColor();
		  }
		  
	  }
	  drawThrows(hits,canvas,colorSrc,player);
		
	}
	/**
	 * Clears the background, computes the scales and draws the guides; must run before any player
	 * is drawn, since drawThrows reads columnWidth and unitHeight.
	 */
	private void drawGuides(Canvas canvas) {
		  

		  // remove the top margin
		  graphHeight = height-topMargin;

		  // Clear the screen
		  canvas.drawColor(Color.WHITE);
		  
		  paint.setAntiAlias(true);
		  paint.setDither(true);
		  paint.setColor(getResources().getColor(R.color.CouleurTexteEtLignePallierGraphLigne));
		  paint.setStyle(Paint.Style.FILL_AND_STROKE);
		  paint.setStrokeJoin(Paint.Join.ROUND);
		  paint.setStrokeCap(Paint.Cap.ROUND);
		  paint.setStrokeWidth(3);
		  paint.setTextSize(30);
		  
		  // Calcul de la largeur des colonnes
		  computeScales(canvas);

		 
		  
		  
          // Dessin du pallier

		  //  Dessin du score pour le pallier
		  pallierPath.reset();
		  pallierPath.moveTo(0, graphHeight - game.getPallier()*unitHeight);
		  pallierPath.lineTo(canvas.getWidth(), graphHeight - game.getPallier()*unitHeight);
		  
          paint.setPathEffect(dashEffect);          
          canvas.drawPath(pallierPath, paint);
          // reset pour le label
          paint.setPathEffect(null);
          	          
          // The text baseline sits on the guide, so the label appears just above it.
          canvas.drawText(getResources().getString(R.string.pallier), 0, graphHeight - game.getPallier()*unitHeight, paint);
          
          // Dessin du score à fignoler
          
          paint.setColor(getResources().getColor(R.color.CouleurTexteEtLigneObjectifGraphLigne));
         
          //  Dessin du score pour l'objectif
		  objectifPath.reset();
		  objectifPath.moveTo(0, graphHeight - game.getTargetScore()*unitHeight);
		  objectifPath.lineTo(canvas.getWidth(), graphHeight - game.getTargetScore()*unitHeight);
		  
        
        paint.setPathEffect(dashEffect);          
		  canvas.drawPath(objectifPath, paint);
        
        // reset pour le label
        paint.setPathEffect(null);
        canvas.drawText(getResources().getString(R.string.objectif), 0, graphHeight - game.getTargetScore()*unitHeight, paint);
        
		  
		  
		  
	}
	
	/**
	 * Builds the plotted values: a leading 0, the running total after each numeric throw ("X"
	 * counts 0), and P, V and R kept in place. P sets the total to getPallier(), R to 0, V as
	 * in drawThrows; Z takes no slot. Any other non-numeric string makes Integer.valueOf throw
	 * NumberFormatException. E.g. 3, X, 5, P, 2 with a pallier of 50 give [0, 3, 3, 8, "P", 52].
	 */
	private ArrayList<Object> buildThrowList(Scorable scorable) {
		ArrayList<Object> hits = new ArrayList<Object>(); 
		
		int total = 0;
		int index = 0;
		boolean pallierReached = false;
		hits.add(0);
		for(String hit: scorable.getHits()) {
		// Ajout de la lettre P pour la barre "nombre de pions"
	   // ajout de la lettre V pour la barre "vies"
		  if(!("Z".equals(hit) ||("P".equals(hit))||("V".equals(hit))||("R".equals(hit)))) {
			 // Si X on le transforme en 0
			 if("X".equals(hit)) {
				 hit = "0";
			 }
	         total+=Integer.valueOf(hit);
           
	         hits.add(total);
	            
	           ++index ;
	           // index equals the list position of the total just added, so pallierIndex marks
	           // the first total reaching getPallier().
	           if(total>=game.getPallier()&& pallierIndex==-1)  {
	        	   pallierIndex = index ; 
			       pallierReached = true;
			  }           
			  
		  }
		  else {
			  if("P".equals(hit)) {
				  hits.add("P"); 
				  total = game.getPallier();
	           }
	           
	           else if("V".equals(hit)) {
			        hits.add("V");
					 // Distinction si le joueur est elimine ou pas
			        total = (!game.getFlags().isPallierZap()&& pallierReached) ? game.getPallier(): 0;
		       }
	           else if("R".equals(hit)) {
		        hits.add("R");
		        total = 0; 
			  }
	           else {
	        	   // Si c'est Z on ne fait rien
	        	   continue;
	           }
	           // Letters take a slot too, keeping index equal to the list position.
	           ++index;
		  }
		}
		
		return hits;
	}
	
	private String randomColor() {
        int r = GameUtils.randomInt(255) ;
        int g = GameUtils.randomInt(255) ;
        int b = GameUtils.randomInt(255) ;
    
        // Produces "#rrggbb" for Color.parseColor, e.g. 10, 200 and 5 give "#0ac805".
        return "#"+toHexPadded(r)+toHexPadded(g)+toHexPadded(b);
 	}
	@Override
	  protected void onDraw(Canvas canvas) { 
		  drawGuides(canvas);
		  
		  // Dessin des joueurs
		  
		 if(scorables!=null) {
			 
			 // Beyond the ten fixed colours, random ones are added until every player can get a
			 // distinct entry.
			 if(scorables.size()>10) {
				 // Generation des couleurs supplementaires
				while(colorPalette.size()<scorables.size()) {
					 String color = randomColor();
					 colorPalette.add(color);
				 }
				 
				 
			 }
			 usedColors.clear();
			 for(Scorable player : scorables) {
				 // Recherche d'une couleur non prise
				 int index = 0;
			     do {
			    	  index = GameUtils.randomInt(colorPalette.size());
				  } while(usedColors.contains(colorPalette.get(index)));
				 
				  usedColors.add(colorPalette.get(index));
				  drawPlayer(player,canvas,colorPalette.get(index));
			  }
		  }
		  
	  }
	  

}
