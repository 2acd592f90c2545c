/*
 * Immutable pair of tip text and its height, read through two getters.
 */
package solnoRel;

class Tip {
   String tipText;
   int tipHeight;
   public Tip(String iTipText, int H){
       this.tipText = iTipText;
       this.tipHeight = H;
   }       
   
   public String getTip(){
       return tipText;
   }  
   
   public int getHeight(){
       return tipHeight;
   }
}
