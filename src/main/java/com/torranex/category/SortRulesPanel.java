/*
 * Shows one radio button per sort rule and tracks which one is chosen. The owning panel calls
 * enableRules whenever its column changes, passing the getWhichModels flags or null. getComparator
 * then wraps the chosen rule with a column position. rule_selected is updated by the action
 * listener on clicks and set directly by the constructor and by enableRules.
 */
package com.torranex.category;

import com.torranex.graphics.AbstractActionListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class SortRulesPanel extends JPanel{
    public SortRulesPanel(){
        // A 2 x 2 grid places the four rule buttons two per row, in model order.
        super( new GridLayout(2,2) );
        
        setBorder(new TitledBorder(null, "Use Sort Rules", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION));
        
        // Records the clicked button as the current rule.
        ActionListener vis_listener = new AbstractActionListener(){
            protected final void doAction(ActionEvent ev){
                rule_selected = (VisualSortRule)ev.getSource();
            }};
            
        group = new ButtonGroup();
        SortRuleModel[] models = SortRuleModel.getAllSortRuleModels();
        VisualSortRule v_rule;
        int i = 0;
        
        // The first model's button starts selected and becomes rule_selected, so getComparator has
        // a rule before any click; every button starts disabled until enableRules is called.
        rule_selected = addModel(new VisualSortRule(models[i++],true), group, vis_listener);      
        rule_selected.setEnabled(false);
        
        // With four models, i is 1 here, the loop adds models 1 and 2, and the last statement adds
        // model 3; this indexing needs at least two models.
        int limit = models.length - 1;
        for(; i < limit; i++){                        
            v_rule = addModel( new VisualSortRule(models[i],false), group, vis_listener);
            v_rule.setEnabled(false);
        }
        
        v_rule = addModel(new VisualSortRule(models[i],false), group, vis_listener);
        v_rule.setEnabled(false);
        
    }
    
    /**
     * Wires the shared listener, joins the exclusive group and adds the button to the grid,
     * returning it so callers can change its state.
     */
    private final VisualSortRule addModel(VisualSortRule vis, ButtonGroup group, ActionListener lis){
        vis.addActionListener(lis);
        group.add(vis);
        add(vis);
        
        return vis;
    }
    
    //<editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents(){
        jRadioButton1 = new JRadioButton();
        jRadioButton2 = new JRadioButton();
        jRadioButton3 = new JRadioButton();
        jRadioButton4 = new JRadioButton();
        GridBagConstraints gridBagConstraints1;
        
        setLayout(new GridBagLayout());
        
        setBorder(new TitledBorder(null, "Use Sort Rules", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION));
        jRadioButton1.setText("Alphabetical");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jRadioButton1, gridBagConstraints1);
        
        jRadioButton2.setText("Numerical");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jRadioButton2, gridBagConstraints1);
        
        jRadioButton3.setText("Date / Time");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jRadioButton3, gridBagConstraints1);
        
        jRadioButton4.setText("Index");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jRadioButton4, gridBagConstraints1);
        
    }
    //</editor-fold>
    
    //Variable declarations
    //<editor-fold defaultstate="collapsed" desc=" Generated Variables ">
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton2;
    private JRadioButton jRadioButton3;
    private JRadioButton jRadioButton4;
    //</editor-fold>
    
    private VisualSortRule rule_selected;
    /**
     * Holds the buttons in insertion order, which is model order, so enableRules can pair the n-th
     * button with can_use[n].
     */
    private final ButtonGroup group;
    
    final void enableRules(boolean[] can_use){
        // Null means the column offers no rule: every button is disabled and the selection falls
        // back to the first button.
        if (can_use == null){
            boolean first = true;
            for(Enumeration e = group.getElements(); e.hasMoreElements();){
                AbstractButton button = (AbstractButton) e.nextElement();
                button.setEnabled(false);
                
                if (first){
                    first = false;
                    // Calling setSelected does not fire ActionEvents, so rule_selected is set here
                    // to the first button, which now shows as selected.
                    button.setSelected(true);
                    rule_selected = (VisualSortRule) button;
                }
            }
            
            return;
        }
        
        // can_use needs at least as many entries as the group has buttons; getWhichModels returns
        // one per model, which matches. rule_selected is left unchanged on this path.
        int i=0;
        for(Enumeration e = group.getElements(); e.hasMoreElements(); ){
            ((AbstractButton)e.nextElement()).setEnabled(can_use[i++]);
        }
    }
    
    final ListListComparator getComparator(int position){
        // Each call builds a new comparator from the current rule, labelled with the rule's name,
        // with position passed through as given.
        SortRuleModel rule = rule_selected.getSortRule();
        // Prints the chosen rule's name to standard output on every call.
        System.out.println("Got Comparator: " + rule);
        
        //note that the name of the comparator might not uniquely identity it
        ListListComparator cmprtr = new ListListComparator(rule.name, rule, position);
        
        return cmprtr;
    }
    
    
}
