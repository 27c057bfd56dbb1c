/*
 * Orders rows held as Lists by the element at one fixed position, hands that comparison to a
 * wrapped comparator, and carries a name that toString returns.
 */
package com.torranex.category;

import java.util.Comparator;
import java.util.List;

class ListListComparator implements Comparator {

	private final String name;
	private final Comparator compar;
	private final int pos;
	private Comparator reverse;
	ListListComparator( String name, Comparator compar, int pos ){
		this.name = name ;
		this.compar = compar ;
		this.pos = pos;
	} // constr

	public final int compare(
		Object o1,
		Object o2
	){
		List list1 = (List)o1;
		List list2 = (List)o2;
		Object one = list1.get(pos);
		Object two = list2.get(pos);
		return compar.compare(one, two);
	} // compare(.)

	public final Comparator getReverseComparator() {
		// The reversed view is built on first request and cached; it swaps the arguments so the
		// same wrapped rule sorts descending.
		if( reverse==null){
			reverse = new Comparator(){
				public final int compare(Object first, Object second ){
					return ListListComparator.this.compare(second, first);
				} // compare(.)
			};
		} // if
		return reverse;
	} // getReverseComparator()

	public final String getName(){
		return name;
	} // getName()

	public String toString(){
		return name;
	}
} // class ListListComparator
