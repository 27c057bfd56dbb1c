/*
 * Holds a colour, an index and display text in public, changeable fields; getLabel ignores them
 * and returns the example object of the given SortRuleModel.
 */
package com.torranex.category;

import java.awt.Color;

public class MutableColorLabelCell implements ColorLabelCell {

	public Color color;

	public int index;

	public String tostring;

	public MutableColorLabelCell( 
		Color color, 
		int index, 
		String tostring
	) {
		this.color = color ;
		this.index = index ;
		this.tostring = tostring ;
	} // constr

	public final Object getLabel( SortRuleModel model){
		return model.getExampleObject();
	} // getLabel(.)
	
	public final Color getColor(){
		return color;
	} // getColor()

	public final int getIndex(){
		return index;
	} // getIndex()

	public final String toString(){
		return tostring;
	}

} // class MutableColorLabelCell
