/*
 * Builds the application's shared settings when the class loads. It reads the global preferences
 * file in the user's home directory, merges an optional local preferences file over it, fills in
 * missing defaults, prepares a log4j configuration and log file, and caches the fix-var algorithm
 * settings. All preference reads and writes go through the static Properties object fProperties,
 * reached through getProperty, setProperty, getBooleanProperty and saveProperties. The static
 * initializer's order matters: defaults must exist before computeFields parses them, and the
 * startup file list is opened last, one file at a time. The class also declares preference key
 * names and file-type filters.
 */
package com.torranex.genecluster;

import com.torranex.graphics.Logo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.log4j.PropertyConfigurator;

public class CGlobals {

  public static final String kBuildStr = Logo.VERSION_STUFF;

  public final static String DEBUG_KEY = "gc.debug";
  /**
   * Assigned once, near the end of the static initializer; true only when the merged preferences
   * hold "true" (any case) under gc.debug, otherwise false, including when loading failed.
   */
  public final static boolean DEBUG;
  public final static String REPORTVERBOSE_KEY = "gc.reportverbose";
  public final static boolean REPORTVERBOSE;

  /**
    * The application name
    */
  public static final String kAppName = "GeneCluster 2.0";

  public static String WEB_BUILD_URL = "http://builds.example/software/genecluster2/latest_build";
  public static String GC_BUILD_KEY = "gc.build";
  public static String DOWNLOAD_GC_URL = "http://builds.example/software/genecluster2/gc2.jar";

  public static final String kLog4jConfigFn = "gc.startup.log4j_cfg_file";

  /**
   * Directory of the log4j text file, from the log4jtxtfile system property; the default "." is
   * replaced by the user's home directory in the static initializer.
   */
  private static final String log4jTxtFileRoot =
    System.getProperty("log4jtxtfile",".");

  /**
   * Appended to the root directory, so a root of "/tmp" gives "/tmp/gc_log4j.txt".
   */
  private static final String LOG4J_TXT_FILE =
   File.separator + "gc_log4j.txt";

  public static final String kTstDirKey = "gc.startup.tst_dir";

  public static final String kLogFnKey = "gc.startup.logfile";

  public static final String kVersionKey = "gc.startup.version";

  public static final String kVersionVal = kAppName;

  public static final String kDefaultPrefsFnKey =  "gc.startup.default_prefs_fn";

  public static final String kDefaultDatasetFnKey = "gc.startup.default_dataset_fn";

  public static final String kDefaultDirectoryKey= "gc.startup.default_directory";

  public static final String kSaveWindowPosKey = "gc.startup.save_window_positions";

  public static final String LOAD_FILE_KEY = "gc.startup.load_files";
  public static final String LOAD_FILE_DELIMITER_KEY = "gc.startup.load_file_separator";

  public static final String BPOG_COLORS_KEY = "gc.bpog.colors";

  public static final String BPOG_DATA_RANGE = "gc.bpog.range";

  public static final String NAN_REPRESENTATIONS_KEY = "gc.dataset.parser.representations.nan";
  public static final String NEGATIVE_INFINITYS_KEY = "gc.dataset.parser.representations.-infinity";
  public static final String POSITIVE_INFINITYS_KEY = "gc.dataset.parser.representations.infinity";

  public static final String STRICT_DATASET_PARSING_KEY = "gc.dataset.parser.strict";

  public static final String FLOAT_PRECISION_KEY = "gc.format.float.max_digits_after_decimal";

  public static final String kMultipleDatasetsKey = "gc.memory.use_multiple_datasets";

  public static final String kReadRowLabelsKey = "gc.memory.read_row_labels";

  public static final String kReadRowDescsKey = "gc.memory.read_row_descriptions";

  public static final String kReadColLabelsKey = "gc.memory.read_column_labels";

  public static final String kReadColDescsKey = "gc.memory.read_column_descriptions";

  public static final String kDatasetRowsKey = "gc.memory.dataset_rows_shown";

  public static final String kMainLocKey = "gc.location.main";

  public static final String kFilterLocKey = "gc.location.filter";

  public static final String kSomLocKey = "gc.location.som";

  public static final String kFindLocKey = "gc.location.find";

  public static final String kBuildLocKey = "gc.location.build";

  public static final String kApplyLocKey = "gc.location.apply";

  public static final String kKnnLocKey = "gc.location.knn";

  public static final String kClusterViewLoc = "gc.location.clusterview";

  public static final String kClusterSummaryLocKey = "gc.location.clustersummary";

  public static final String kFeatureSummaryLocKey = "gc.location.featuresummary";

  public static final String kPredictionResultsLocKey = "gc.location.predictionresults";

  public static final String kLastDatasetDirKey = "gc.location.last_dataset_dir";
  public static final String LAST_IMAGEFILE_DIR_KEY = "gc.location.last_dataset_dir";

  public static final int kFileBufSize = 132768;

  public static final String kAddJobString = "Run";

  static String kFileTypes[] = { "gct", "res", "gcm", "cls", "prf", "gcf"};
  /**
   * Accepts files with any of the six extensions in kFileTypes.
   */
  public static ExampleFileFilter fKnownFilter = new ExampleFileFilter(kFileTypes, "Known File Types");
  public static ExampleFileFilter fGcnFilter = new ExampleFileFilter("gcn", "GeneCluster Native Format");
  public static ExampleFileFilter fGctFilter = new ExampleFileFilter("gct", "GeneCluster Text Format");
  public static ExampleFileFilter fGcfFilter = new ExampleFileFilter("gcf", "Feature Set Format");
  public static ExampleFileFilter fWicgrFilter = new ExampleFileFilter("res", "Whitehead Format");
  public static ExampleFileFilter fClsFilter = new ExampleFileFilter("cls", "Class Assignment File");
  public static ExampleFileFilter fModelFilter = new ExampleFileFilter("gcm", "Model File");
  static ExampleFileFilter fPrefsFilter = new ExampleFileFilter("prf", "Preferences File");

  public final static String kFixVarKey = "gc.alg.fixvar";
  public final static String kFixVarThresholdKey = "gc.alg.fixvar.threshold";

  /**
   * Start-up defaults only; computeFields overwrites both from the gc.alg.fixvar keys at class
   * load and after every save.
   */
  public static float kFixVarThreshold = 0.2f;
  public static boolean kFixVar = true;


  public final static String DEFAULT_PREFS_FILE_NAME = "gc.prf";
  public static final String kGlobalPrefsDir = System.getProperty("user.home",".");
  /**
   * With user.home set to "/home/u", this is "/home/u/gc.prf".
   */
  public static final String kGlobalPrefsFn =
    kGlobalPrefsDir + File.separator + DEFAULT_PREFS_FILE_NAME;

  public static final File kGlobalPrefsFile = new File(kGlobalPrefsFn);

  public static final CObjectManager fOM;

  public static PrintWriter outFile = null;

  public static String lineSeparator = null;

  /**
   * The single store behind all static property accessors; it is made non-null in the static
   * initializer even when loading throws.
   */
  static Properties fProperties = null;

  static {
    synchronized (CGlobals.class) {
      System.out.println("Starting CGlobals static initializer");
      boolean defaults_done = false;
      boolean debug = false;
      boolean debug_ecc = false;
      boolean release1 = true;
      boolean verbose = false;

      try {

        // Yields an empty Properties when the file is missing or its version entry differs from
        // kVersionVal, so stale preferences are dropped rather than merged.
        fProperties = loadProperties(kGlobalPrefsFn);

        String defaultPrefsFn = fProperties.getProperty(kDefaultPrefsFnKey);
        if (defaultPrefsFn != null) {
          System.out.println("loading local prefs: " + defaultPrefsFn);
          // The local file goes through the same version check, and putAll lets its entries
          // override the global ones with the same key.
          Properties localProps = loadProperties(defaultPrefsFn);
          fProperties.putAll(localProps);
        }

        // These flags are read before replaceMissingProps runs, so they come only from the
        // preference files, defaulting to false.
        debug = "true".equalsIgnoreCase(fProperties.getProperty(DEBUG_KEY, "false"));
        verbose = "true".equalsIgnoreCase(fProperties.getProperty(REPORTVERBOSE_KEY, "false"));

        // Fills the log4j config, test directory, log file and fix-var keys so the steps below and
        // computeFields always find values.
        replaceMissingProps(fProperties);

        defaults_done = true;

        String configFn = getProperty(kLog4jConfigFn);
        File configFile = new File(configFn);

        String newRoot = log4jTxtFileRoot;
        // Only the default root is redirected; an explicit log4jtxtfile value is used as given.
        if (log4jTxtFileRoot.equals(".")) {
          newRoot = System.getProperty("user.home",".");
        }
        File log4txt = new File( newRoot + LOG4J_TXT_FILE );
        if (!log4txt.exists()) {
          try {
            System.out.println("Creating log4j log file: " + LOG4J_TXT_FILE);
            log4txt.createNewFile();
          } catch (IOException ex){
            System.err.println("Warning: could not create file "+log4txt+
              " due to:\n" + ex.getMessage());
          }
        } else {
          // An existing log file is kept only in debug mode; otherwise it is deleted here and not
          // recreated by this block.
          if (debug == false){
            log4txt.delete();
          }
        }

        // An existing configuration file is never rewritten, so edits to it survive restarts.
        if (!configFile.exists()) {
          createLog4jConfigFile(configFile, log4txt);
        }

        PropertyConfigurator.configure(configFn);

        lineSeparator = System.getProperty("line.separator");

        System.out.println("Done with static initializers in CGlobals");

      } catch (FileNotFoundException ex) {
        String msg = "Could not find this file defined in the preferences file:\n" + ex.getMessage();
        JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
      } catch (IOException ex) {
        String msg = "Could not load some file defined in the preferences file\n" + fProperties;
        JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace();
      } catch (Throwable ex) {
        String msg = "Internal error: could not initialize CGlobals - program maybe unstable!\n"+
          "Restart GeneCluster!!\n"+ ex;
        JOptionPane.showMessageDialog(null, msg , "Error", JOptionPane.ERROR_MESSAGE);
        ex.printStackTrace();
        System.exit(1);
      }
      // Needed because the first loadProperties call may throw before assigning fProperties.
      if (fProperties == null) fProperties = new Properties();
      DEBUG = debug;
      REPORTVERBOSE = verbose;
      // Prints the raw property strings next to the parsed flags; an empty Properties stands in
      // when the global prefs load threw.
      System.out.println(DEBUG_KEY + "='" + fProperties.getProperty(DEBUG_KEY) +"' "
        +REPORTVERBOSE_KEY +"='"+ fProperties.getProperty(REPORTVERBOSE_KEY) +"'");
      System.out.println("debug=" + debug + " verbose=" + verbose);
      System.out.println("DEBUG=" + CGlobals.DEBUG + " REPORTVERBOSE=" + CGlobals.REPORTVERBOSE);
      // Runs only when the try block failed before replaceMissingProps, so computeFields below
      // still finds the fix-var keys; fProperties is never null at this point.
      if (defaults_done == false) replaceMissingProps(fProperties);

      // Must follow replaceMissingProps: with either fix-var key missing, Float.valueOf would
      // receive null and throw.
      computeFields();
      fOM = new CObjectManager();
      // Runs last, after the object manager exists, since it starts opening files through the main
      // frame's open action.
      loadFiles();
    }
  }

  public static Properties getProperties(){ return fProperties;}

  public static File getGlobalPrefsFile() { return kGlobalPrefsFile; }

  public static ExampleFileFilter getPrefsFilter() { return fPrefsFilter; }

  public static CObjectManager getObjectManager(){ return fOM; }

  /**
   * The version key is always overwritten with kVersionVal so a file saved from these properties
   * passes the version check on the next load. The log file and fix-var defaults go through the
   * static setProperty, which writes to fProperties; in the only call shown that is the same
   * object as properties.
   */
  private static final void replaceMissingProps(Properties properties){
    String baseDir = null;
    baseDir = System.getProperty("user.home",".");

    properties.setProperty(kVersionKey,
      kVersionVal);

    // log4j cfg file
    if ( properties.getProperty(kLog4jConfigFn) == null){
      properties.setProperty(kLog4jConfigFn,
        baseDir + File.separator + "gc_log4j.cfg" );
    }

    // test directory
    if ( properties.getProperty(kTstDirKey)  == null){
      properties.setProperty(kTstDirKey,
        baseDir + File.separator + "tst" );
    }

    // log file
    if ( properties.getProperty(kLogFnKey)  == null){
      setProperty( kLogFnKey,
        baseDir + File.separator + "gclog.txt" );
    }

    if ( properties.getProperty(kFixVarKey) == null){
      setProperty(kFixVarKey, "true");
    }

    if ( properties.getProperty(kFixVarThresholdKey) == null){
      setProperty(kFixVarThresholdKey,".20");
    }

  }

  /**
   * Writes a log4j properties file with a console appender and a file appender aimed at aLogFile.
   * The root level is DEBUG when DEBUG or REPORTVERBOSE is set, otherwise WARN. If writing fails,
   * a warning is printed and the IOException still propagates.
   */
  private static final void createLog4jConfigFile(File aFile, File aLogFile) throws IOException {
    System.out.println("Creating log4j config file");
    boolean done = false;
    try {
      BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));

      if ( DEBUG
          || REPORTVERBOSE ) {
        outFile.write("log4j.rootCategory=DEBUG, stdout, f1");
      } else {
        outFile.write("log4j.rootCategory=WARN, stdout, f1");
      }
      outFile.newLine();
      outFile.write("log4j.appender.stdout=org.apache.log4j.ConsoleAppender");
      outFile.newLine();
      outFile.write("log4j.appender.stdout.layout=org.apache.log4j.PatternLayout");
      outFile.newLine();
      // The Java escape "\\n" writes a backslash and n, which Properties loading turns into a
      // newline at the end of each record.
      outFile.write("log4j.appender.stdout.layout.ConversionPattern=%d{ISO8601} %-5p [%t] - %m\\n");
      outFile.newLine();

      outFile.write("log4j.appender.f1=org.apache.log4j.FileAppender");
      outFile.newLine();
      // The log file created at startup; forward slashes, as a backslash is an escape here.
      outFile.write("log4j.appender.f1.File="+aLogFile.getPath().replace('\\', '/'));
      outFile.newLine();
      outFile.write("log4j.appender.f1.layout=org.apache.log4j.PatternLayout");
      outFile.newLine();
      outFile.write("log4j.appender.f1.layout.ConversionPattern=%d{ISO8601} %-5p [%t] %-17c{2} (%13F:%L) %3x - %m\\n");
      outFile.newLine();
      // This line is added only when both flags are false, the same case that chose the WARN level
      // above.
      if ( DEBUG == false
           && REPORTVERBOSE == false ){
        outFile.write("log.disable=ERROR");
        outFile.newLine();
      }
      outFile.close();
      done = true;
    } finally {
      if (done == false) System.err.println(
        "Warning: configuration file could not be created!");
    }
  }

  public static final String getProperty(final String aKey){ return fProperties.getProperty(aKey); }

  public static final String getProperty(final String aKey, final String aDef){ return fProperties.getProperty(aKey,aDef); }

  /**
   * Looks the key up after trimming it: a missing, empty or "false" value gives false, "true" in
   * any case gives true, and anything else, such as "yes", throws a ParseException with error
   * offset 0.
   */
  public static final boolean getBooleanProperty(String key) throws ParseException {
    String value = fProperties.getProperty(key.trim());
    if ((value == null) || (value.length()==0) || (value.equalsIgnoreCase("false"))) {
      return false;
    } else if (value.equalsIgnoreCase("true")){
      return true;
    } else {
      throw new ParseException("Not a string that represents a boolean value "+
        "\""+ value + "\" for propery \"" + key +"\"", 0);
    }
  }

  public static final Object setProperty(final String aKey, final String aVal){ return fProperties.setProperty(aKey,aVal); }

  /**
   * Returns null without reading when the file does not exist; otherwise it loads into the given
   * Properties, creating one when null is passed, and returns it.
   */
  private static final Properties loadProperties( final String file_name, Properties properties )
    throws FileNotFoundException,
         IOException {
    File file = new File( file_name );
    if ( file.exists() ){
      if ( properties == null ){
        properties = new Properties();
      }
    } else {
      return null;
    }
    properties.load(new FileInputStream( file ));
    return properties;
  }

  /**
   * Always returns a non-null Properties: empty when the file is missing or when its version entry
   * is absent or not exactly kVersionVal. If loading throws, a warning dialog is shown and the
   * exception still propagates to the caller.
   */
  private static final Properties loadProperties(String aFn) throws FileNotFoundException, IOException {
    boolean done = false;
    Properties theProps = new Properties();
    try {
       System.out.println("loading prefs: " + aFn);
      if ( loadProperties(aFn, theProps) != null ){
        String sVersion = theProps.getProperty(kVersionKey);
        // For example, a file with gc.startup.version=GeneCluster 1.0 is ignored and replaced by
        // an empty set.
        if ((sVersion == null) || (sVersion.compareTo(kVersionVal) != 0)) {
          System.out.println("\tignoring old prefs file");
          theProps = new Properties();
        }
      }
      done = true;
    } finally {
      if (done==false) JOptionPane.showMessageDialog(null,
        "Warning: could not load the GeneCluster properites file due to an error!",
        "Warning", JOptionPane.WARNING_MESSAGE);
    }
    return theProps;

  }

  /**
   * Creates the global preferences file from aProperties when it does not exist; otherwise loads
   * it into aProperties and applies the same version check. After a version mismatch, the returned
   * object is a fresh empty Properties, not the argument.
   */
  private static final Properties loadProperties(Properties aProperties) throws IOException, FileNotFoundException {

    File globalPrefsFile = kGlobalPrefsFile;
    boolean done = false;
    try {
      if (!globalPrefsFile.exists()) {
        // Create the global preferences file from the given properties
        saveProperties(aProperties, globalPrefsFile);
      } else {
        System.out.println("loading global prefs: " + kGlobalPrefsFn);
        aProperties.load(new FileInputStream(globalPrefsFile));
        String sVersion = aProperties.getProperty(kVersionKey);
        if ((sVersion == null) || (sVersion.compareTo(kVersionVal) != 0)) {
          System.out.println("\tdeleting old global prefs file");
          aProperties = new Properties();
        }

        String defaultPrefsFn = aProperties.getProperty(kDefaultPrefsFnKey);
        if (defaultPrefsFn != null) {
          System.out.println("loading local prefs: " + defaultPrefsFn);
          Properties localProps = new Properties();
          localProps.load(new FileInputStream(new File(defaultPrefsFn)));
        }
      }
      done = true;
    } finally {
      if (done==false) System.err.println(
        "Warning: could not load local preferences file due to an error!");
    }
    return aProperties;
  }

  public static final void saveProperties() throws IOException {  saveProperties(fProperties, kGlobalPrefsFile); }

  public static final void saveProperties(File aFile) throws IOException {  saveProperties(fProperties, aFile); }

  /**
   * Stores the properties under a header naming the application, then reruns computeFields so the
   * cached fix-var values match what was saved. If anything throws, an error line is printed and
   * the exception propagates.
   */
  public static final void saveProperties(Properties aProperties, File aFile) throws IOException {
    boolean done = false;
    try {
      FileOutputStream outFile = new FileOutputStream(aFile);
      aProperties.store(outFile, kAppName+" Preferences");
      outFile.close();
      computeFields();
      done = true;
    } finally {
      if (done==false) System.err.println("Error saving properties");
    }
  }

  private final static void computeFields(){
    // Boolean.valueOf gives true only for "true" in any case, so any other value turns fix-var
    // off; the default ".20" parses to 0.2f.
    kFixVar = Boolean.valueOf(getProperty(kFixVarKey)).booleanValue();
    kFixVarThreshold = Float.valueOf(getProperty(kFixVarThresholdKey)).floatValue();
  }

  /**
    * Loads any files specified in the startup preferences
    */
  private static final void loadFiles(){
    // The value is a list of file paths split on the gc.startup.load_file_separator value, which
    // is a comma by default. For example "a.gct, b.res" yields "a.gct" and "b.res" after trimming.
    // Missing paths are skipped.
    String files = getProperty(LOAD_FILE_KEY);

    if ( files == null ) {
      return;
    }

    String delimiter = getProperty(LOAD_FILE_DELIMITER_KEY,",");

    final StringTokenizer tok = new StringTokenizer(files, delimiter);

    // Opens the files one after another: each open is given this listener, and its algEnd or
    // algAborted callback starts the next file, so only one open runs at a time. The tokenizer is
    // the shared cursor through the list.
    IAlgListener pump = new IAlgListener(){
      final CActions.Open open = UIGlobals.fUIMainFrame.getOpenAction();

      public final void algBegin(CListenerParams p) {}

      public final void algIterated(CListenerParams p) {}

      public final void algAborted(CListenerParams p) {
        System.out.println("algAborted");
        openNextFile();
      }

      public final void algEnd(CListenerParams p) {
        System.out.println("algEnd");
        openNextFile();
      }

      public final void stateChanged(CListenerParams p) {}

      public final String toString(){ return "Auto file loader"; }

      // Paths that do not exist, and opens that throw, are skipped by recursing to the next token;
      // an exception is logged as a warning first. The chain stops when the tokenizer is empty.
      final void openNextFile(){
        String current = null;
        try {
          if ( tok.hasMoreTokens() ) {
            current = tok.nextToken().trim();
            File file = new File(current);
            if ( file.exists() ){
              open.openFile(file, this);
            } else {
              openNextFile();
            }
          } else {
            System.out.println("no more files");
          }
        } catch (Exception ex){
          CMJAUtil.logWarning("while trying to load "+current+
            " an exception occurred:\n"+ex);
          openNextFile();
        }
      }

    };

    // Starts the chain by acting as if a previous open had ended; the null parameter is never
    // read.
    pump.algEnd(null);
  }

}
