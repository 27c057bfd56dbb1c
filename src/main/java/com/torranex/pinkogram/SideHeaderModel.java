/*
 * Holds panels (lists that must all share one length, the panel depth) together with the element
 * class inferred for each, in display order. Appending or prepending checks the depth (the first
 * panel sets it), infers the class, stores both lists at matching indices and then calls
 * firePanelInserted with the new panel's index. row_count and column_count are returned as they
 * stand; this class never changes them, so subclasses must keep them current.
 */
package com.torranex.pinkogram;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

abstract public class SideHeaderModel extends AbstractTableModel {
    
    protected List data = createList(0);
    protected List panel_classes = createList(0);
    protected int row_count, column_count;
    
	protected SideHeaderModel() {
	}
    
	public abstract Object getValueAt(int row, int column);
    abstract int getPanelDepth();
    abstract void setPanelDepth(int depth);
    public abstract void firePanelInserted(int panelIndex);

    public final int getRowCount() {
        return row_count;
    }

    public final int getColumnCount() {
        return column_count;
    }
    
    final public List getPanel(int panelIndex)
	{
        return (List)data.get(panelIndex);
	}
    
    final public int getPanelCount()
	{
        return data.size();
	}

    /**
     * A depth of zero means no depth has been set yet, so the first panel sets it; later panels
     * must match it exactly, so depth 10 rejects a panel of 8. SideHeader.addPanel blocks empty
     * panels before they get here.
     */
    final void checkPanel(List panel) {
		final int size = getPanelDepth();
		final int new_panel_size = panel.size();
        if(size == 0) {
            setPanelDepth(new_panel_size);
        } else if(size != new_panel_size) {
			throw new ArrayIndexOutOfBoundsException("New panel has size " + new_panel_size +
													 " but should be " + size);
        }
    }
    
    /** Appends a panel to the current ones.
     */
    final public void appendPanel(List panel) {
        checkPanel(panel);
        
        /* get the element class of the panel */
        panel_classes.add(extractClassFromPanel(panel));
        // The class is stored before the panel so both lists keep matching indices by the time
        // listeners are notified.
        data.add(panel);
        // The index passed here is the index of the new last panel.
        firePanelInserted(data.size() - 1);
    }

    /** Prepends a panel to the current ones.
     */
    final public void prependPanel(List panel) {
        checkPanel(panel);
        
        /* get the element class of the panel */
        panel_classes.add(0, extractClassFromPanel(panel));
        data.add(0, panel);
        firePanelInserted(0);
    }
    
    /**
     * The class of the first non-null, non-blank element decides; each later non-blank element
     * must be that class, a subtype of it or a supertype of it. An Integer followed by a Double
     * throws, and an all-blank panel yields null.
     */
    private final Class extractClassFromPanel(List panel) {
        Class klass = null;
		int i = 0;
		final int limit = panel.size();
		for(; i < limit; i++) {
            Object obj = panel.get(i);
            if(obj != null && obj.toString().trim().length() > 0) {
				klass = obj.getClass();
				break;
			}
		}
		for(; i < limit; i++) {
			Object obj = panel.get(i);
            if(obj == null) continue;
            String str = obj.toString().trim();
            if(str.length() == 0) continue;
            
			Class current = obj.getClass();
			if(klass != current && !klass.isAssignableFrom(current) &&
			   !current.isAssignableFrom(klass)) {
				throw new ArrayStoreException("Mismatched classes in panel\n" + klass +
											  " and " + current + "\nare not the same as, or a superclass or superinterface of, each other");
			}
		}
        return klass;
    }
    
    final public Class getPanelClass(int panelIndex) {
        return (Class)panel_classes.get(panelIndex);
    }
    
    /**
     * Skips String panels and lists the rest in index order when forward is true, reversed
     * otherwise.
     */
    final public List getPanels(boolean forward) {
        final int num = this.panel_classes.size();
        final List list = createList(num);
        if(forward) {
            for(int i = 0; i < num; i++) {
                if(String.class != getPanelClass(i)) {
                    list.add(this.getPanel(i));
                }
            }
        } else {
            for(int i = num - 1; i >= 0; i--) {
                if(String.class != getPanelClass(i)) {
                    list.add(this.getPanel(i));
                }
            }
        }
		return list;
    }
    
    /**
     * Gives a starting capacity only for a positive count.
     */
    protected static final List createList(int num) {
        if(num > 0) return new ArrayList(num);
        else return new ArrayList();
    }
}
