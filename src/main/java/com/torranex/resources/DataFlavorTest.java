package com.torranex.resources;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * DataFlavorTest.java
 * This Java command line app copies information from the clipboard
 * and then dumps the DataFlavor info for the copied data to System.out.
 * <p>
*/

public class DataFlavorTest implements ClipboardOwner
{
	/**
	 * The system clipboard is captured once per instance.
	 */
	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

  	/**
		1. Get Contents of clipboard.
		2. Dump info about each DataFlavor    
	*/
	public void dumpPasteInfo()
	{
		//1. get Clipboard contents
		Transferable t = clipboard.getContents(this);
		// An empty clipboard returns null contents, so the method stops with no output.
		if (t != null)
		{
			System.out.println("Contents:\n" + t);
			System.out.println("\nContents available in (DefaultRepresentationClass, MIME, primary, name:");
		}
		else
		{
			return;
		}

		try
		{
		//2. get a list of all data flavors
			DataFlavor[] flavors = t.getTransferDataFlavors();

			// Flavors are printed in reverse of the order the Transferable reports them.
			for (int i = flavors.length - 1; i >= 0; i--)
			{
				DataFlavor flavor = flavors[i];
				System.out.println(flavor );
				System.out.println(flavor.getDefaultRepresentationClassAsString());
				System.out.println(flavor.getMimeType());
				System.out.println(flavor.getPrimaryType());
				System.out.println(flavor.getHumanPresentableName() );
				System.out.println("");

			}

		}
		catch (Exception e)
		{
			// Any failure while listing flavors prints this single message; the stack trace is not
			// shown.
			System.out.println("Couldn't get contents in format: " + DataFlavor.stringFlavor.getHumanPresentableName() );
		}
	}

	/**
    * Copy the string passed to the method to the system clipboard.
    * <p>
	 * @param srcData A String to copy to the clipboard.
    */
	public void copyToClipboard(String srcData)
	{
		// A null string is ignored, and the clipboard keeps its old contents.
		if (srcData != null)
		{
			//wrap string in a Transferable
			StringSelection fred = new StringSelection(srcData);

			//add the object to the clipboard
			clipboard.setContents(fred, this);
		}
	}

	/**
		Test code. Takes no arguments.
	*/
	public static void main(String[] args)
	{
		DataFlavorTest dft = new DataFlavorTest();
		dft.dumpPasteInfo();

		//test setting new clipboard data
		dft.copyToClipboard("[file:///C:/Local/work/images_test/images_test2.png]");

		//test dumping the default flavormaps
		System.out.println("");
		// A null argument asks the default flavor map for all natives, and in the next lookup for
		// all flavors.
		Map flavors = SystemFlavorMap.getDefaultFlavorMap().getFlavorsForNatives(null);
		System.out.println("FlavorsForNatives:");
		dumpMap(flavors);
		System.out.println("\nNativesForFlavors:");
		flavors = SystemFlavorMap.getDefaultFlavorMap().getNativesForFlavors(null);
		dumpMap(flavors);

		//say goodbye
		System.exit(0);
	}

/**
 * Prints each key with its value, in the map's own iteration order.
 */
private static void dumpMap(Map mappyBuns)
{
	Set mappySet = mappyBuns.keySet();
	Iterator mappyIter = mappySet.iterator();
	while (mappyIter.hasNext())
	{
		Object headCrab = mappyIter.next();
		System.out.println("key=" + headCrab + " value=" + mappyBuns.get(headCrab));
	}
}
  /**
    The class must implement ClipboardOwner so it can supply this method
	 which is called when ownership of clipboard has been taken.
  */
  public void lostOwnership(Clipboard clipb, Transferable trbl)
  {
	 // Called by AWT when another owner replaces this object's clipboard contents.
	 System.out.println("lost clipboard ownership");
	}

}
