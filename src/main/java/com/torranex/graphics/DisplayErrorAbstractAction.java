package com.torranex.graphics;

import com.torranex.genecluster.CMJAUI;
import com.torranex.genecluster.CMJAUtil;
import com.torranex.genecluster.EThreadStopped;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * A menu action that shows the user what doAction throws; EThreadStopped, which its thrower has
 * already reported, is only logged.
 */
public abstract class DisplayErrorAbstractAction extends AbstractAction {
	public DisplayErrorAbstractAction(String name) {
		super(name);
	}

	/** Sets the Ctrl+keyCode shortcut shown on the menu item. */
	public void setAccelerator(int keyCode) {
		// For example KeyEvent.VK_S gives Ctrl+S.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_DOWN_MASK));
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			doAction(e);
		}
		catch (EThreadStopped ex) {
			// Its thrower has already told the user, so no second error dialog.
			CMJAUtil.debugPrintln("EThreadStopped: " + ex.getMessage());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// No parent component: the action has none of its own to place the dialog over.
			CMJAUI.showError(null, ex);
		}
	}

	protected abstract void doAction(ActionEvent e) throws Exception;
}
