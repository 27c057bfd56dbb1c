/*
 * Defines the sort rules a column can use: alphabetical on toString, numerical and chronological
 * on cell labels, and by cell index. A fixed array holds one instance of each rule. getWhichModels
 * checks a column's values against every rule so callers can enable only the applicable ones, and
 * its booleans come in the same order as getAllSortRuleModels.
 */
package com.torranex.category;

import com.torranex.genecluster.CMJAUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Each rule is both a Comparator over column values and a type check saying which values it can
 * compare.
 */
public abstract class SortRuleModel implements Comparator{
	public final String name;
	
	SortRuleModel(String name){ this.name = name; }

	public abstract int compare(Object one, Object two);

	public abstract boolean typeOK(Object obj);
	public abstract boolean typeAlwaysOK();
	public abstract Object getExampleObject();	

	public final String toString(){ return name; }
	
	/**
	 * Returns a copy of the array, so callers can't reorder or replace the shared array, though
	 * the rule objects themselves are shared.
	 */
	public static final SortRuleModel[] getAllSortRuleModels(){ return MODELS.clone();}
	public static final boolean[] getWhichModels(List list){
		
		// Slot i answers for MODELS[i]. A rule whose typeAlwaysOK is true is usable outright;
		// otherwise every element must pass typeOK, so an empty list passes all rules. Example:
		// cells labelled with a Date and an Integer give Alphabetical true, Numerical false, Date
		// / Time false, Index true.
		boolean[] can_use = new boolean[MODELS.length];
		SortRuleModel model;		
		
		for(int i=MODELS.length-1; i >= 0; i--){
			model = MODELS[i];
			
			if (! model.typeAlwaysOK()){
				boolean ok = true;
				for(int j = list.size()-1; j >= 0; j--){
					if (! model.typeOK( list.get(j) ) ){
						ok = false;
						break;
					}					
				}
				can_use[i] = ok;
			}			
			else			
			  can_use[i] = true;
		}
		
		return can_use;
	}	

	private static final DateFormat date_format = DateFormat.getInstance();
		
	/**
	 * This order fixes the order of getWhichModels results and of the rule buttons built from
	 * getAllSortRuleModels.
	 */
	private static final SortRuleModel[] MODELS ={
		new AlphabeticalSortRule(),			 
		new NumericalSortRule(),
		new ChronologicalSortRule(),
		new IndexSortRule()
	};

	static class AlphabeticalSortRule extends SortRuleModel{
		private static final String EMPTY = "";
		AlphabeticalSortRule(){ super("Alphabetical"); }

		public int compare(Object one, Object two){
			return one.toString().compareTo( two.toString() );
		}

		public boolean typeOK(Object obj){ return (obj != null); }
		/**
		 * Because this returns true, getWhichModels never calls typeOK here and any column may be
		 * sorted alphabetically.
		 */
		public boolean typeAlwaysOK(){ return true; }
		public Object getExampleObject(){ return EMPTY; }
	}

	static class ChronologicalSortRule extends SortRuleModel{
		ChronologicalSortRule(){ super("Date / Time"); }

        private static final Date OLD_DATE;
        static{
            Date date = null;
            try{
                // The reference date is parsed with the default locale's short date format; if
                // that parser rejects the string, the current date is used and a warning is
                // logged.
                date = DateFormat.getDateInstance(DateFormat.SHORT).parse("05/05/05");
            }
            catch(ParseException e){
                CMJAUtil.logWarning("Sorting dates relative to today because reference date 05/05/05 not understood by the DateFormate parser");
                date =  new Date();
            }
            OLD_DATE = date;
        }

		public final int compare(Object one, Object two){
			//be more safe here... at least these cast2 should be OK
			ColorLabelCell cell_1 = (ColorLabelCell) one;
			ColorLabelCell cell_2 = (ColorLabelCell) two;
			
			// These casts rely on both values having passed typeOK; anything else throws
			// ClassCastException.
			Date d1 = (Date) cell_1.getLabel( this );
			Date d2 = (Date) cell_2.getLabel( this );

			return d1.compareTo(d2);
		}

		public final boolean typeOK(Object obj){
			return (obj instanceof ColorLabelCell) &&
				   (((ColorLabelCell)obj).getLabel( this ) instanceof Date);			
		}
		public final boolean typeAlwaysOK(){ return false; }
		public Object getExampleObject(){ return OLD_DATE; }

	}

	static class NumericalSortRule extends SortRuleModel{
		NumericalSortRule(){ super("Numerical"); }

		public int compare(Object one, Object two){
			//be more safe here... at least these cast2 should be OK
			ColorLabelCell cell_1 = (ColorLabelCell) one;
			ColorLabelCell cell_2 = (ColorLabelCell) two;
			
			// Labels are compared as double values, so 1.2 and 1.9 stay distinct.
			double n1 = ((Number) cell_1.getLabel( this )).doubleValue();
			double n2 = ((Number) cell_2.getLabel( this )).doubleValue();			

			// Double.compare is used instead of subtraction, so values far apart do not
			// overflow.
			return Double.compare(n1, n2);
		}

		public boolean typeOK(Object obj){
			return (obj instanceof ColorLabelCell) &&
				   (((ColorLabelCell)obj).getLabel( this ) instanceof Number);
		}

		public boolean typeAlwaysOK(){ return false; }

		public Object getExampleObject(){ return SMALL_VALUE; }

		/**
		 * Float.MIN_VALUE is the smallest positive float, not the most negative one.
		 */
		private static final Float SMALL_VALUE = new Float( Float.MIN_VALUE );
	}

	static class IndexSortRule extends SortRuleModel{
		IndexSortRule(){ super("Index"); }

		public int compare(Object one, Object two){
			ColorLabelCell first = (ColorLabelCell) one;
			ColorLabelCell second = (ColorLabelCell) two;
			
			int n1 = first.getIndex();
			int n2 = second.getIndex();

			return n1 - n2;
		}

		public boolean typeOK(Object obj){ return (obj instanceof ColorLabelCell); }
		public boolean typeAlwaysOK(){ return false;  }

		/**
		 * No example value exists for this rule, so callers get null.
		 */
		public Object getExampleObject(){ return null; }
	}
}
