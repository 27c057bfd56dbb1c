/*
 * Base for long-running algorithms that report progress and state changes to registered
 * IAlgListener objects. Every constructor funnels into the five-argument one, which fills in
 * defaults and then builds the listener list. A run goes through before, which records the thread,
 * zeroes progress and sends the begin event. It continues with runIt, which calls the doRun of
 * fAlg, and ends with after or error. Subclasses raise fFinePercent while working and call
 * notifyListeners with an integer event code, which dispatches to the matching listener method.
 */
package com.torranex.genecluster;

import com.torranex.util.SafeRun;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public abstract class CRunnableAlgImp
    extends SafeRun
    implements IRunnableAlg, Serializable {

    static final long serialVersionUID = 6214266035585348022L;

    transient long fCurIteration = 0;
    transient long fMaxIterations = 0;
    /**
     * Fraction of work done; before sets it to 0 and after sets it to 1. It is transient, so it
     * reads 0 after deserialization.
     */
    public transient double fFinePercent = 0;

    private String fGeneralLabel = "CRunnableAlgImp";
    private String fSpecificLabel = "Running";
    private IRunnableAlg fAlg;
    private String fName = "IRunnableAlg";

    private transient List fAlgListeners;
    private transient Thread fThread;
    private int fPriority;

    protected CRunnableAlgImp() {
        this(1, Thread.currentThread(),
             null, "(no label specified)", null);
    }

    public CRunnableAlgImp(IRunnableAlg aAlg) {
        this(1, Thread.currentThread(),
             CMJAUtil.getClassName(aAlg), "(no label specified)", aAlg);
    }

    protected CRunnableAlgImp(String lGeneral, String lSpecific,
                              IRunnableAlg aAlg) {
        this(1, Thread.currentThread(),
             lGeneral, lSpecific, aAlg);
    }

    /**
     * A null thread means the caller's thread, and a null algorithm means this object. A null
     * general label means the class name of the chosen algorithm, and a null specific label keeps
     * the default text.
     */
    public CRunnableAlgImp(int i, Thread t, String lGeneral,
                           String lSpecific, IRunnableAlg aAlg) {
        fPriority = i;
        if(t != null)
            fThread = t;
        else
            fThread = Thread.currentThread();
        if(aAlg != null)
            fAlg = aAlg;
        else
            fAlg = this;
        if(lGeneral != null)
            fGeneralLabel = lGeneral;
        else
            fGeneralLabel = CMJAUtil.getClassName(this.fAlg);
        if(lSpecific != null)
            fSpecificLabel = lSpecific;
        // The list is built here, before any subclass constructor runs, because subclass
        // constructors may already call label setters that notify listeners.
        init();
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException {
        System.out.println("Serializing: " + this.getClass());
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        System.out.println("Deserializing: " + this.getClass());
        in.defaultReadObject();
        // The listener list is transient and comes back null from defaultReadObject, so it is
        // rebuilt empty here; earlier listeners are not restored.
        init();
    }
        
    private final void init() {
        fAlgListeners = CMJAUtil.createList();
    }

    public String toString() {
        return fName;
    }

    public double getPercentComplete() {
        return fFinePercent;
    }

    public Thread getThread() {
        return fThread;
    }
    public String getGeneralLabel() {
        return fGeneralLabel;
    }
    public String getSpecificLabel() {
        return fSpecificLabel;
    }
    public int getPriority() {
        return fPriority;
    }

    public abstract void doRun() throws Exception;
    public void setThread(Thread t) {
        fThread = t;
        // Event 6 reaches only listeners that are UIRunPanel instances.
        notifyListeners( 6 );
    }
    public void setPriority(int i) {
        fPriority = i;
    }
    public void setGeneralLabel(String aStr) {
        fGeneralLabel = aStr;
        // Code 5 reports a label change; setPriority and setName send no event.
        notifyListeners( 5 );
    }
    public void setSpecificLabel(String aStr) {
        fSpecificLabel = aStr;
        notifyListeners( 5 );
    }

    public String getName() {
        return fName;
    }

    public void setName(String s) {
        fName = s;
    }

    public void addAlgListener(IAlgListener l) {
        // A listener already present, as judged by the list's contains, is refused with a debug
        // warning instead of being added twice.
        if(!fAlgListeners.contains(l))
            fAlgListeners.add(l);
        else
            CMJAUtil.debugPrintln("Warning: atempted to add listener that was already added: " + l);
    }

    public void removeAlgListener(IAlgListener l) {
        fAlgListeners.remove(l);
    }

    public final void done() {
        // Sends the same end event as after, but leaves fFinePercent unchanged.
        notifyListeners( 3 );
    }

    /**
     * Codes are 0 begin, 1 iterated, 3 end, 4 aborted, 5 state changed and 6 thread set. Code 2 or
     * any other value prints an error once per registered listener. Each listener gets its own
     * CListenerParams built from fAlg and the live iterator.
     */
    public void notifyListeners(int whichMethod) {
        Iterator ii = fAlgListeners.iterator();
        while(ii.hasNext()) {
            IAlgListener l = (IAlgListener)ii.next();
            CListenerParams lp = new CListenerParams(fAlg, ii);
            switch(whichMethod) {
            case 0:
                l.algBegin(lp);
                break;
            case 1:
                l.algIterated(lp);
                break;
            case 3:
                l.algEnd(lp);
                break;
            case 4:
                CMJAUtil.debugPrintln(getClass() + "::algAborted");
                CMJAUtil.printStackTrace();
                l.algAborted(lp);
                break;
            case 5:
                l.stateChanged(lp);
                break;
            case 6:
                if(l instanceof UIRunPanel) {
                    ((UIRunPanel)l).threadSet(lp);
                }
                break;
            default:
                System.err.println("No method corresponds to this value (" +
                                   whichMethod +
                                   ").\n In:\n" +
                                   CMJAUtil.getStackTrace());
                break;
            }
        }
    }
    public void before() {
        // Re-records the thread so getThread reports the one actually doing the work, not the one
        // that constructed the object.
        fThread = Thread.currentThread();
        fFinePercent = 0;
        notifyListeners( 0 );
    }
    protected final void runIt()
        throws Throwable {
        // fAlg may be a different algorithm than this one, and its doRun is the one executed.
        fAlg.doRun();

    }
    
    public void after() {
        fFinePercent = 1;
        notifyListeners( 3 );
    }
    public void error() {
        notifyListeners( 4 );
    }

}
