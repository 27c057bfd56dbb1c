/*
 * Radio button that carries one sort rule and shows its name by default, so a selected button
 * yields its rule directly.
 */
package com.torranex.category;

import javax.swing.JRadioButton;

public class VisualSortRule extends JRadioButton{
	private final SortRuleModel rule;
	
	public VisualSortRule(SortRuleModel rule, boolean selected){ 
		this(rule.name, rule, selected);
	}
	
	public VisualSortRule(String name, SortRuleModel rule, boolean selected){
		super(name,selected);
		this.rule = rule;
	}
	
	public final SortRuleModel getSortRule(){ return rule; }
}
