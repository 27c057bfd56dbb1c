package com.torranex.pinkogram;

import com.torranex.util.MutableFloat;

import java.awt.Color;

/**
 * Maps a float to a colormap color using ascending slot upper bounds, one slot per color.
 */
final class ColorConverter {

  /**
   * colormap entries are packed RGB ints, and Color(int) ignores any alpha bits. Slots stay zero
   * until setParams runs.
   */
  ColorConverter(int[] colormap, float min, float max) {
    min_abs_value = min;
    this.min = min;
    max_abs_value = max;
    this.max = max;

    Color[] colors = new Color[colormap.length];
    for (int i = 0; i < colormap.length ; i++) {
      colors[i] = new Color(colormap[i]);
    }

    this.colors = colors;
    this.slots = new float[colormap.length];
  }

  final void calculateSlots(float min, float max, float mean, float[] slots){
    if( response == ColorResponse.LOG )
      computeLogScaleSlots(min, max, mean, slots);
    else
      computeLinearSlots(min, max, mean, slots);
  }

  /** Sets the params for color and slot calculation */
  public final void setParams(float min, float max, float mean){
    // Slots are computed from the arguments before the fields change. setColorResponse recomputes
    // from the stored fields.
    calculateSlots(min, max, mean, slots);
    this.min = min;
    this.max = max;
    this.mean = mean;
  }

  /** Setting only the PanelStats params */
  public final void setParams(PanelStats stats){
    setParams(stats.min, stats.max, stats.mean);
  }


  //
  // Calculates slot boundaries so consecutive slots become a constant
  //   ratio apart.  We handle negative numbers by displacing the
  //   function value space by (real_min - 1) to the right.
  //   real_min is already set so function is 1.0 at p=0.0.
  //   real_max is displaced so the function value is real_max-real_min+1.
  //

  static final void computeLogScaleSlots(float real_min,
                                         float real_max,
                                         float real_mean,
                                         float[] slots) {
    // Shifts values so real_min maps to 1, keeping the log defined for negatives. Example: min -2,
    // max 5 and 3 slots give max 8 and inc ln 2. Slots become 2, 4, 8 minus 3, that is -1, 1, 5,
    // so the last slot equals real_max.
    float min = 1.0f;
    float max = real_max - real_min + 1.0f;
    float mean = real_mean - real_min + 1.0f;

    float range = (float)(Math.log(max) - Math.log(min )); // is already log
    int num = slots.length;

    float inc = range / num;
    float log_val = inc;
    float adjustment = real_min - 1.0f;

    for (int i = 0; i < num ; i++) {
      slots[i] = (float)Math.exp(log_val) + adjustment;
      log_val += inc;
    }
  }

  static final void computeLinearSlots( float min, float max, float mean, float[] slots) {
    boolean min_to_max = true;
    // Negative infinity means no mean has been set, so the midpoint is used.
    float ave = (mean == Float.NEGATIVE_INFINITY) ? ((max + min) / 2) : mean;
    int num = slots.length;
    int halfway = slots.length / 2;

    // The lower half of the slots splits min to mean evenly and the upper half splits mean to max.
    // Example: min 0, mean 2, max 10 and 4 slots give 1, 2, 6, 10.
    float inc2 = (ave - min) / halfway;
    float lin_val = min;
    for (int i = 0; i < halfway; i++) {
      lin_val += inc2;
      slots[i] = lin_val;
    }

    float inc = (max - ave) / (num - halfway);
    lin_val = ave;
    for (int i = halfway; i < num; i++) {
      lin_val += inc;
      slots[i] = lin_val;
    }
  }

  private final void dumpSlots(){
    System.out.println("slots:");
    int limit = slots.length;
    for ( int i=0;i<limit;i++){
      System.out.println("["+i+"]="+slots[i]);
    }
    System.out.println("");
  }


  /**
   * Returns a Color object representing the color for the given
   *  float value.
   *
   * @param data the float value for which a color is to be returned
   * @return a Color object representing the color for the given value
   */
  final Color getColor(MutableFloat data) {
    float val = data.value;
    // assumes slots and colors have the same length
    int num = slots.length -1;
    // Values at or above the last boundary take the last color. Values below slots[0] fall through
    // to colors[0].
    if( val >= slots[num] )
      return colors[num];
    for (int i = num; i>0; i--) {
      // Slot i covers the half-open range from slots[i-1] up to slots[i].
      if(slots[ i ]>val && val>=slots[i-1])
        return colors[i];
    }
    return colors[0];
  }

  /**
   * Sets the way these object convert MutableFloat objects into colors.
   * @param response LINEAR , or LOG
   */
  public final void setColorResponse(ColorResponse response) {
    // Also rejects null.
    if( !(response == ColorResponse.LINEAR || response == ColorResponse.LOG )  )
      throw new IllegalArgumentException("Unkown ColorResponse ("+response+")");
    this.response = response;
    setParams(min,max,mean);
  }

  public final Color getColorAt(int i){
    return colors[i];
  }

  public final int getColorCount(){
    return colors.length;
  }


  /** Returns the slot boundaries, preceded by the current minimum */
  public final float[] getSlots(){
    // Example: slots 1, 2, 6, 10 with min 0 give 0, 1, 2, 6, 10.
    float[] new_slots = new float[slots.length+1];
    new_slots[0] = min;
    System.arraycopy( slots,0,new_slots,1,slots.length );
    return new_slots;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // PRIVATE VARIABLES
  ////////////////////////////////////////////////////////////////////////////////////////////////

  private float mean = Float.NEGATIVE_INFINITY;
  private ColorResponse response = ColorResponse.LINEAR;
  private final Color[] colors;
  private final float[] slots;

  /**
   * Fixed at construction, while min and max follow each setParams call.
   */
  public final float max_abs_value;
  public final float min_abs_value;
  private float min, max;

}
