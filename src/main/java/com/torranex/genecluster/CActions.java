/*
 * Two Swing actions for loading and saving data. Open builds one file chooser in its constructor.
 * Each invocation points the chooser at the stored default directory, shows it, and passes an
 * approved file to openFile(File, IAlgListener). That method picks a reader by extension, attaches
 * listeners and queues the reader with CThreads. It also writes the file's parent into
 * gc.startup.default_directory, which the next invocation reads back. SaveAction asks for a target
 * file and queues a Serializer for the main frame's selected object.
 */
package com.torranex.genecluster;

import com.torranex.graphics.DisplayErrorAbstractAction;
import com.torranex.util.Deserializer;
import com.torranex.util.Serializer;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class CActions {
    static class Open extends DisplayErrorAbstractAction {
        /**
         * These are the extensions grouped under the combined filter; openFile(File, IAlgListener)
         * has readers only for gct, res, cls, gcf and ser, so choosing any other of these ends in
         * its IOException.
         */
        String[] fFileTypes = {"gct", "res", "gcm", "cls", "prf", "gcf", "ser"};
        /**
         * initFileChooser makes the last entry the default filter, so keep the combined filter at
         * the end when adding entries.
         */
        ExampleFileFilter[] fFilters = {
            new ExampleFileFilter("ser", "GeneCluster Serialized Data Objects"),
            new ExampleFileFilter("gcn", "GeneCluster Native Format"),
            new ExampleFileFilter("gct", "GeneCluster Text Format"),
            new ExampleFileFilter("gcf", "Feature Set Format"),
            new ExampleFileFilter("res", "Whitehead Format"),
            new ExampleFileFilter("cls", "Class Assignment File"),
            new ExampleFileFilter("gcm", "Model File"),
            new ExampleFileFilter(fFileTypes, "Known File Types")
        };
        /**
         * Created once and reused on every invocation, so the directory and selection set on one
         * run carry into the next.
         */
        private JFileChooser fFileDialog;
        JFrame fFrame;
      
        public Open(JFrame aFrame) {
            super("Open...");
            setAccelerator(KeyEvent.VK_O);
            System.out.println("CGlobals.kGlobalPrefsDir "+CGlobals.kGlobalPrefsDir);
            fFileDialog = new JFileChooser();
            // Starts in the preferences directory; openFile(ActionEvent) moves the chooser to the
            // stored default directory whenever that property is set.
            fFileDialog.setCurrentDirectory(new File(CGlobals.kGlobalPrefsDir));
            initFileChooser(fFileDialog);
            fFrame = aFrame;
        }
  
        public void initFileChooser(JFileChooser fc) {
            String userDefaultFn = CGlobals.getProperty("gc.startup.default_dataset_fn");
            System.out.println("userDefaultFn "+userDefaultFn);
            // A missing property leaves nothing preselected; here the default dataset is
            // preselected whatever its directory, while openFile(ActionEvent) preselects it only
            // when it lies in the default directory.
            File dFile = (userDefaultFn != null) ? new File(userDefaultFn) : null;
            CMJAUtil.debugPrintln("UIMainFrame::fileChooserInit\tuserDefaultFn: " + userDefaultFn);
            CMJAUtil.debugPrintln("UIMainFrame::fileChooserInit\tglobalPrefsFn: " + CGlobals.kGlobalPrefsFn);
            CMJAUtil.debugPrintln("UIMainFrame::fileChooserInit\tglobalPrefsDir: " + CGlobals.kGlobalPrefsDir);
            for (int i = 0; i < fFilters.length; i++)
                fc.addChoosableFileFilter(fFilters[i]);
            // The preferences filter comes after the fixed filters but is not made the default.
            fc.addChoosableFileFilter(CGlobals.getPrefsFilter());
            fc.setFileFilter(fFilters[fFilters.length-1]);
            if (dFile != null) fc.setSelectedFile(dFile);
        }
  
        public void doAction(ActionEvent e) throws Exception {
          openFile(e);
        }
  
        void openFile(ActionEvent event) throws EThreadStopped {

            try    {               
                String defFileStr = CGlobals.getProperty("gc.startup.default_dataset_fn"); 
                String defDirStr = CGlobals.getProperty("gc.startup.default_directory"); 
                File defDir = null; 
                // Read on each run from the property that openFile(File, IAlgListener) updates, so
                // the dialog reopens where the last file was loaded.
                if (defDirStr != null) { 
                    defDir = new File(defDirStr); 
                    fFileDialog.setCurrentDirectory(defDir); 
                } 
              
                if (defFileStr != null) { 
                    File defFile = new File(defFileStr); 
                    // File.equals compares pathnames, so a dataset at /d/x.gct is preselected only
                    // when the default directory is exactly /d; a null defDir never matches.
                    if (defFile != null && defFile.getParentFile() != null && 
                        defFile.getParentFile().equals(defDir)) { 
                        CMJAUtil.debugPrintln("default dataset dir is the same as default dir"); 
                        fFileDialog.setSelectedFile(defFile); 
                    } 
                } 
                int state = fFileDialog.showOpenDialog(null);
                File file = fFileDialog.getSelectedFile();
  
                // Requires approval as well as a selection, since a file may have been preselected
                // before the dialog opened; no extra listener is passed.
                if ((file != null) && (state == JFileChooser.APPROVE_OPTION))  openFile(file, null);
            } catch (IOException e) {
                String msg = "Import Dialog IOException:\n"+e.getMessage();
                CMJAUI.showError(null, msg);
                // After the message is shown, any IOException, including one for an unknown
                // extension, is rethrown as EThreadStopped, which skips the two cleanup calls
                // below.
                throw new EThreadStopped(msg);
            }
            // Runs after each dialog closes normally, whether or not a file was opened.
            fFileDialog.cancelSelection();
            CMJAUtil.menuUpdateBug(fFrame);
        }

        public final void openFile(File file, IAlgListener aux_listener)
            throws IOException {
      
            // Cleared only for serialized files, which therefore never get the object manager as a
            // listener.
            boolean add_me = true;
            String fullName, fileName;
            int fileLength;
            IRunnableAlg fileAlg = null;
    
      
            fullName = file.getPath();
            fileName = file.getName();
            fileLength = (int)file.length();
      
            CMJAUtil.debugPrintln("Open Name: "+fileName+" Path: "+fullName);
            // Stored before the extension check, so even a rejected file changes where the next
            // dialog starts.
            CGlobals.setProperty("gc.startup.default_directory", file.getParent());

            // endsWith is case-sensitive and tests the full path, so a name like x.GCT falls
            // through to the IOException.
            if (fullName.endsWith(".gct") || (fullName.endsWith(".res"))) {
                //boring old ASCII file, I'll slog through it.
                if (fullName.endsWith(".gct"))
                    fileAlg = new CGctFile(fullName);
                else if (fullName.endsWith(".res"))
                    fileAlg = new CWicgrFile(fullName);
        
                CMJAUtil.debugPrintln("Reading data file: "+fileName+" Path: "+fullName);
            } else if (fullName.endsWith(".cls")) {
                //class assignments
                fileAlg = new CClassAssignmentsFile(fullName);
                CMJAUtil.debugPrintln("Reading Class file: "+fileName+" Path: "+fullName);
            } else if (fullName.endsWith(".gcf")) {
                //feature file
                fileAlg = new CGcfFile(fullName);
                CMJAUtil.debugPrintln("Reading Feature Set file: "+fileName+" Path: "+fullName);
            } else if (fullName.endsWith(".ser")) {
                //better had be a serialized object
                add_me = false;
                CMJAUtil.debugPrintln("Reading a Serialized Object file: "+fileName+" Path: "+fullName);
                fileAlg = new Deserializer(file);
            } else {
                //dunno what this is, throw up an error.
                throw new IOException("Unknown file extension: "+fullName);
            }
      
            // Both listeners are registered before the reader is handed to CThreads.
            if (aux_listener != null) fileAlg.addAlgListener(aux_listener);

            if (add_me) {
                fileAlg.addAlgListener(CGlobals.getObjectManager());
            }
            CThreads.addJob(fileAlg, true);
        }
    }
  
    static class SaveAction extends DisplayErrorAbstractAction {
        public SaveAction() {
            super("Save...");
        }
  
        public void doAction(ActionEvent e) {
            saveFile(e);
        }

        public void saveFile(ActionEvent e) {
            // A null property is accepted by the JFileChooser(String) constructor, which then
            // starts in the user's default directory.
            JFileChooser fc = new JFileChooser(CGlobals.getProperty(CGlobals.kDefaultDirectoryKey));
            fc.setFileFilter(new ExampleFileFilter("ser", "GeneCluster Serialized Data Objects"));
            // Saves only on approval; the cast throws ClassCastException before any job is queued
            // when the selected object is not Serializable, and no extension is appended to the
            // chosen file here.
            if (fc.showSaveDialog(UIGlobals.fUIMainFrame) == JFileChooser.APPROVE_OPTION)
                CThreads.addJob(new Serializer((Serializable)UIGlobals.fUIMainFrame.getSelectedObject(), fc.getSelectedFile()), true);
        }
    }
}
