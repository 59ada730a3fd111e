/*
 * Draws a horizontal bar chart of a list of counts, with one row per entry. onDraw first runs
 * initPaints, which sizes the rows and the bar unit from the canvas through computeScale, stores
 * the sum in total, clears the canvas to white and rebuilds the paint, gradient and percent
 * format. Only after that does drawBars walk the list, drawing each bar and passing its row to
 * drawLabels. The Paint, total, rowHeight and unitWidth are fields shared between the helpers, so
 * the drawing steps depend on initPaints having run earlier in the same draw.
 */
package com.ck.molkky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import java.text.DecimalFormat;
import java.util.List;

public class HitDistributionView extends View {
      
  
	private Paint paint ;
	
	/**
	 * Each entry gets one row. The first row is labelled X and the others by their position.
	 */
	private List<Integer> hits ;

	
	/**
	 * Bottom edge of the vertical gradient, which mirrors beyond it.
	 */
	private int height = 600 ;
	
	DecimalFormat percentFormat;
	 
	
	int total ;
	
	   private Shader gradientShader    ;
	   
		 
	    int unitWidth = 100 ;
	   int rowHeight = 10;
	   
    
    public HitDistributionView(Context context,List<Integer> hits,int height)
    { 
      super(context); 
      
      
      this.hits = hits;
      
      this.height = height ;
      
      paint = new Paint();
      
   
    }
     
    
    /**
     * The percent text goes at x=105 when half the bar is under 100 px, and otherwise at half the
     * bar's length. For example, with unitWidth 178 a count of 1 is drawn at 105 (89 < 100) and a
     * count of 2 at 178. Nothing is written when the count or the total is 0, so the percentage is
     * never computed from a zero total.
     */
    private void drawLabels(Canvas canvas,int hit,int hitIndex,int labelIndex) {
    	// Dessin du label
    	String label = (labelIndex==0) ?"X":Integer.toString(labelIndex);
       
    	// Two-digit labels start 10 px further left so they stay inside the 100 px margin.
    	float offset =  (labelIndex >= 10) ? 20: 30 ;
    	
     	canvas.drawText(label,offset, (float)(rowHeight * (hitIndex+0.5) +20), paint);
     	
     // Clearing the shader makes the text use the plain colour. drawBars sets the gradient again
     // before the next bar.
     paint.setShader(null);
     paint.setColor(getResources().getColor(R.color.CouleurPourcentageRepCoupGraph));
      if(hit!=0&&total!=0) {
    	
    	// Dessin des nombres a gauche si la barre est trop courte
    	  if((unitWidth*hit/2.0f+100)-100<100) {
            
    		  // dessin du pourcentage au dessus de la barre
              canvas.drawText(percentFormat.format(hit/(double)total*100)+ " % ("+Integer.toString(hit) +")",105,(float)(rowHeight * (hitIndex+0.5)+20), paint);   			    		  
    	  }
    	  else {
            // dessin du pourcentage dans de la barre
            canvas.drawText(percentFormat.format(hit/(double)total*100) +" % ("+Integer.toString(hit) +")",unitWidth*hit/2.0f+100-100, (float)(rowHeight * (hitIndex+0.5)+20), paint);    		  
    	  }
       }
    	
    }
    
    /**
     * unitWidth spreads the largest count over the width minus 110 px, and rowHeight divides the
     * height evenly, both with integer division. For example, a 1000×900 canvas with counts 2, 5,
     * 3 gives unitWidth 890/5 = 178 and rowHeight 300. max starts at 1, so an all-zero list does
     * not divide by zero. An empty list makes the rowHeight division throw ArithmeticException,
     * and a null list leaves rowHeight unchanged.
     */
    private void computeScale(Canvas canvas) {
	       // find the longest line
        int max = 1 ;
        if(hits!=null) {
        for(Integer hit : hits) {
    	
            if(hit > max) {
                max = hit ;
            }
        }
     // On divise la hauteur totale en autant de parties que de valeurs
      rowHeight = (canvas.getHeight())/hits.size() ;    
        }
      unitWidth = (canvas.getWidth()-110)/max ;   	    	
    }
    
    private int sumHits() {
    	 int total = 0 ;
    	 if(hits!=null) {
    		 
    		 for(Integer hit : hits) {
    		    total+=hit;
    		}
    		
    		 
    		 
    	 }
    	
    	return total;
    }
    /**
     * Bars start at x=100, leaving the margin for labels, and fill their row except for a 5 px gap
     * at the top.
     */
    private void drawBars(Canvas canvas,List<Integer> hits) {
    	
         int hitIndex = 0 ;
         int labelIndex = 0 ;
         for(Integer hit : hits) {
           
             // Set again on each pass because drawLabels clears the shader.
             paint.setShader(gradientShader);
             
            // Dessin de la barre
             canvas.drawRect(new Rect(100,(rowHeight)*(hitIndex)+5,100+hit*unitWidth,(rowHeight)*(hitIndex+1)), paint);
           
             // Desin des labels
             drawLabels(canvas,hit,hitIndex,labelIndex);
             
             labelIndex++;
             hitIndex++;
    	  
         }
         
        
         
    	
    	
    }
    
	private void initPaints(Canvas canvas) {
		
		computeScale(canvas) ;
		total = sumHits() ;
		canvas.drawColor(Color.WHITE);
		 paint.setAntiAlias(true);
		 paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
        paint.setTextSize(50);
		
        
   
        
     // Initialisation du gradient
         
       
 	   int[] colors = {
	    		   getContext().getResources().getColor(R.color.CouleurDebutDegradeRepartitionCoups),getContext().getResources().getColor(R.color.CouleurMilieuDegradeRepartitionCoups),getContext().getResources().getColor(R.color.CouleurFinDegradeRepartitionCoups)
	    		   
	  	};
	  	// Spans y from 0 to the height given to the constructor, not the canvas height.
	  	gradientShader =   new LinearGradient(0,0,0,height,colors, null, Shader.TileMode.MIRROR);
	  	 paint.setShader(gradientShader) ; 
	  		 
	  	
	  	
	  	
	  // Formattage du pourcentage par coup
	     percentFormat = new DecimalFormat();
	     // Always two decimals, so a count of 1 out of 3 shows 33.33.
	     percentFormat.setMaximumFractionDigits(2);
	     percentFormat.setMinimumFractionDigits(2);
	     percentFormat.setDecimalSeparatorAlwaysShown(true);
        
	}
	@Override
    protected void onDraw(Canvas canvas) { 
         
	    initPaints(canvas);
       
       if(hits!=null) {
    	   drawBars(canvas,hits);  
       }
       
        
    }


   
    
  
  
}
