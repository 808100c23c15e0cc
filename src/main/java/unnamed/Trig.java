/*
 * Turns an x and z offset into a direction in whole degrees, and derives scale, grid cell and
 * range values from the view size in GameWorld. These derived fields hold zero until updateScales
 * runs.
 */
package unnamed;

public final class Trig
{
   public static final String[] textTableA = new String[]{ "","","","","","","","" };

   public static final String[] textTableB = new String[]{ "","","","","","","","" };
	
	 public static final int[] indexTableA = new int[] {};
	 
	 public static final int[] rangeIds = new int[] { 9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27 };

	 public static final int[] emptyTable = new int[] {};
	 	
	 public static int scaleX;
	 public static int scaleY;
	 public static int scaleZ;
	 public static int gridCellSize;
	 public static int activationRange;

   public static final int angleOf(int dx,int dz)
   {
      int adx = Math.abs(dx);
      int adz = Math.abs(dz);
      // Ratio of |adx| to |adz| with 10 fraction bits, so dx=1, dz=1 gives 1024. A zero dz is set
      // to 0 here only to avoid dividing by zero.
      int slope = (adz == 0?0:((adx << 10) / adz));
      int angle;
      if(dz == 0)
      {
         // On the x axis, negative dx gives 270, and any other dx, zero included, gives 90.
         if(dx < 0) angle = 270;
         else angle = 90;
      }
      else
      {
         // find the closest tangent value
         angle = 0;
         // Steps up one degree while slope reaches the table entry for the next degree, so angle
         // ends between 0 and 89.
         while(angle < 89)
         {
            if(slope < "".charAt(angle + 1)) break;
            angle++;
         }
         // Maps the 0 to 89 angle onto the full circle by sign: positive dz gives angle or
         // 360-angle, negative dz gives 180-angle or 180+angle.
         if(dx >= 0 && dz > 0)
         {
            // return the angle
            return angle;
         }
         else if(dx >= 0 && dz < 0)
         {
            // return the angle
            return 180 - angle;
         }
         else if(dx < 0 && dz > 0)
         {
            // return the angle
            return 360 - angle;
         }
         else
         {
            // both negative
            return 180 + angle;
         }
      }
      return angle;
   }
	 
   public static final void updateScales()
	 {
      // update the derived scale values
      scaleX = (GameWorld.viewHeight*14/203) << 10;
      // Division truncates before the shift into 10 fraction bits. With viewWidth 176 this gives
      // 6144, gridCellSize 704 and activationRange 1408.
      scaleY = (GameWorld.viewWidth*6/176) << 10;
      scaleZ = (GameWorld.viewWidth*6/176) << 10;
      gridCellSize = GameWorld.viewWidth<<2;
      activationRange = GameWorld.viewWidth<<3;
	 }
}
