/*
 * Keeps an ordered list of filter descriptors and exposes it as a Swing list model whose visible
 * elements are the descriptors' display strings. Each descriptor records a filter kind index, its
 * typed input values, a display string and the outputs appended when it runs. The addFilter
 * overloads turn floats into strings, checkParams parses those strings into typed values per kind,
 * and the resulting descriptor is appended with an interval-added event. applyFilters runs the
 * descriptors in list order over a dataset: the first goes through applyFilter, which works on a
 * new dataset, and later ones change that result in place unless they are panel or ratio filters.
 * The k constants index both fFilterNames and fFilterAbbrs, so all three must stay in the same
 * order.
 */
package com.torranex.genecluster;

import java.io.Serializable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractListModel;

public class CFilterParams  extends AbstractListModel
{
  /**
   * Holds CFilterDesc objects only, since every reader casts entries to that type; list order is
   * the order filters are applied.
   */
  List fFilterDescs;

  /**
   * Equals the length of fFilterNames and fFilterAbbrs, which each have 13 entries.
   */
  final static int kNumFilters = 13;

  /**
   * Each constant is an index into fFilterNames and fFilterAbbrs and is stored as a descriptor's
   * fWhichFilter.
   */
  final static int kThreshold = 0;
  final static int kRowNormalization = 1;
  final static int kPanel = 2;
  final static int kTranspose = 3;
  final static int kSampleColumns = 4;
  final static int kGlobalOffset = 5;
  final static int kRowOffset = 6;
  final static int kScaleMin = 7;
  final static int kLog10 = 8;
  final static int kExclude = 9;
  final static int kBmsFreq = 10;
  final static int kRatio = 11;
  final static int kRank = 12;

  /**
   * The name at a kind's index starts that filter's display string, and getFilterType maps a name
   * back to its index.
   */
  final static String fFilterNames[] = {
    "Threshold",            //kThreshold
    "RowNormalization",     //kRowNormalization
    "PanelString",          //kPanel
    "Transpose",            //kTranspose
    "SampleColumns",
    "GlobalOffset",
    "RowOffset",
    "ScaleMin",             //kScaleMin
    "Log10",                //kLog10
    "Exclude",
    "BmsFrequency",
    "Ratio",
    "Rank"
  };

  /**
   * Short names read only through getFilterAbbr, at the same indexes as fFilterNames.
   */
  final static String fFilterAbbrs[] = {

    "th",    "rn",     "ps",      "tr",

    "samp",
    "g_off", "r_off",  "sca",     "log",
    "exc",  "bms",
    "rat",  "rk"

  };


  /**
   * Linear, case-sensitive exact match; for example "Log10" gives 8 and any unlisted name gives
   * -1.
   */
  public int getFilterType(String aName)
  {
    for(int i=0;i<fFilterNames.length;i++)
      if(fFilterNames[i].equals(aName))
        return i;
    return -1;
  }


  public CFilterParams()
  {super();
    fFilterDescs = CMJAUtil.createList();
  }



  public int getSize()
  {return size();}



  /**
   * Returns the display string rather than the descriptor, so a JList bound to this model shows
   * strings; use get or getFilterDesc for the descriptor.
   */
  public Object getElementAt(int i)
  {
    CFilterDesc filterDesc = (CFilterDesc) fFilterDescs.get(i);
    return filterDesc.getFilterStr();
  }







  /**
   * The new entry's index is the size before adding, so with 3 entries the event reports the
   * interval 3 to 3.
   */
  boolean add(CFilterDesc fd)
  {
    int iBegin = fFilterDescs.size();
    boolean added = fFilterDescs.add(fd);
    fireIntervalAdded(this,iBegin,iBegin);              //Event generation
    return added;
  }


  public void clear()
  {
    // The last index must be read before clearing, because afterwards the size is 0.
    int iEnd = fFilterDescs.size()-1;
    fFilterDescs.clear();
    fireIntervalRemoved(this,0,iEnd);
  }


  public int size()
  {return fFilterDescs.size();}





  /**
   * An out-of-range index throws from List.remove before any event fires; the removed entry's
   * display string is returned.
   */
  public String remove(int i)
  {
    CFilterDesc filterDesc = (CFilterDesc) fFilterDescs.remove(i);
    fireIntervalRemoved(this,i,i);
    return filterDesc.getFilterStr();
  }



  public Object get(int i)
  {	return fFilterDescs.get(i);}

  public CFilterDesc getFilterDesc(int i)
  {	return (CFilterDesc) fFilterDescs.get(i);}


  /**
   * Reads an output recorded by an earlier application; for an Exclude filter, index 0 holds the
   * number of items in the returned row group.
   */
  public int outIntValue(int filtNum, int valNum)
  {	return getFilterDesc(filtNum).outIntValue(valNum);}

  public String getFilterStr(int i)
  {
    CFilterDesc filterDesc = getFilterDesc(i);
    return filterDesc.getFilterStr();
  }


  //Event generation
  public Object set(int i, Object aElement)
  {
    // aElement must be a CFilterDesc, because getElementAt and getFilterDesc cast whatever is
    // stored here.
    Object o = fFilterDescs.set(i,aElement);
	fireContentsChanged(this,i,i);
    return o;
  }






///////////////////////////////////////////////////





  List checkParams(int whichFilter, String aParamStrs[])
  {
      CGroup aGroup = null;
      List alParams = CMJAUtil.createList(4);

      switch(whichFilter)
      {
        case kPanel:
          aGroup = new CGroup(aParamStrs[0]);
          alParams.add(aGroup);
          return alParams;

        case kRatio:
        case kRank:

          // get number of features
          alParams.add(new Integer(aParamStrs[0]));
          return alParams;

        default:


         if(aParamStrs!=null)
         {
            for(int j=0;j<aParamStrs.length;j++)
            {
              alParams.add(new Float(aParamStrs[j]));
            }
            return alParams;
         }
      }
     return alParams;
  }


  // This is used when adding the params that are already values
  public String  addFilter(int whichFilter, List  aParams)
  {
      // Each value's toString becomes part of the display string while the values themselves are
      // kept as given, which is how a Ratio filter can carry its algorithm at index 1 and row
      // group at index 2.
      String aParamStrs[] = new String[aParams.size()];
      for(int i=0;i<aParamStrs.length;i++)
      {
        Object aParam = aParams.get(i);
        aParamStrs[i] = aParam.toString();
      }
      CFilterDesc filterDesc= new CFilterDesc(whichFilter,
                                              aParamStrs,aParams);
      add(filterDesc);
      return filterDesc.getFilterStr();
  }


  // This is used when adding the params that are values in strings
  public String  addFilter(int whichFilter, String aParamStrs[])
  {
      // The display string keeps the caller's strings exactly, while the descriptor holds the
      // parsed values.
      List  alParams = checkParams(whichFilter, aParamStrs);
      CFilterDesc filterDesc= new CFilterDesc(whichFilter,
                                              aParamStrs,alParams);
      add(filterDesc);
      return filterDesc.getFilterStr();
  }



  /**
   * With no parameters the display string is just the name, for example "Log10".
   */
  void addFilter(int whichFilter)
  {addFilter(whichFilter, (String[]) null);}


  /**
   * Float.toString output always parses back through checkParams; addFilter(kGlobalOffset, 1.5f)
   * shows as "GlobalOffset_1.5".
   */
  void addFilter(int whichFilter, float v1)
  {
    String aParamStrs[] = new String[1];
    aParamStrs[0] = Float.toString(v1);
    addFilter(whichFilter,aParamStrs);
  }


  /**
   * For example addFilter(kThreshold, 10f, 1000f) shows as "Threshold_10.0_1000.0".
   */
  void addFilter(int whichFilter, float v1, float v2)
  {
    String aParamStrs[] = new String[2];
    aParamStrs[0] = Float.toString(v1);
    aParamStrs[1] = Float.toString(v2);
    addFilter(whichFilter,aParamStrs);
  }


    void addFilter(int whichFilter, float v1, float v2, float v3)
  {
    String aParamStrs[] = new String[3];
    aParamStrs[0] = Float.toString(v1);
    aParamStrs[1] = Float.toString(v2);
    aParamStrs[2] = Float.toString(v3);
    addFilter(whichFilter,aParamStrs);
  }


   /**
    * Exclude reads its four values in this order: minimum fold, minimum difference, low count,
    * high count.
    */
   void addFilter(int whichFilter, float v1, float v2, float v3, float v4)
  {
    String aParamStrs[] = new String[4];
    aParamStrs[0] = Float.toString(v1);
    aParamStrs[1] = Float.toString(v2);
    aParamStrs[2] = Float.toString(v3);
    aParamStrs[3] = Float.toString(v4);
    addFilter(whichFilter,aParamStrs);
  }








  /**
   * Set only through setRowDependent and not derived from the filter list.
   */
  boolean  fRowDependent = false;

  public void  setRowDependent(boolean b)
  {fRowDependent = b;}

  public boolean  isRowDependent()
  {return fRowDependent;}


  public boolean  isRowDependent1()
  {
    int numFilters = size();
    boolean result = false;
    for(int i=0;i<numFilters;i++)
    {
      CFilterDesc filterDesc = (CFilterDesc) fFilterDescs.get(i);
      Assert.asssert(false);
      if(result)
        break;
    }
    return result;
  }




  // This can be operated in place for some of the filters
  public CDataset applyFilterInPlace(
                          int aInd,
                          CDataset aDataset,
                          boolean aUpdate)
  {
    CMatrix m1 = aDataset.getMatrix();
    CGroup aCols = aDataset.getPanels();
    CFilterDesc filterDesc = (CFilterDesc) fFilterDescs.get(aInd);
    List  lParams = filterDesc.getParams();
    float f0,f1;
    int numRows=0;

    switch (filterDesc.getWhichFilter())
    {
      case kThreshold:
        f0 = filterDesc.inFloatValue(0);
        f1 = filterDesc.inFloatValue(1);
        m1.setThresholds(f0,f1,aCols,aUpdate);
        break;

      case kRowNormalization:
        f0 = filterDesc.inFloatValue(0);
        f1 = filterDesc.inFloatValue(1);
        CMatrix.CNormParams normParams;
        normParams = m1.normalizeRows(f0,f1,aCols,aUpdate);
        // Outputs are appended on every run, so applying the same descriptor twice leaves two
        // entries.
        filterDesc.fOutParams.add(normParams);
        break;

      case kPanel:
        throw new IllegalStateException("There is no kPanel operation");

      case kTranspose:
        numRows = m1.Transpose(aCols,aUpdate);
        break;

      case kSampleColumns:
        m1.sampleColumns(aCols,aUpdate);
        break;

      case kGlobalOffset:
        f0 = filterDesc.inFloatValue(0);
        m1.shiftGlobalMin(f0,aCols,aUpdate);
        break;

      case kRowOffset:
        f0 = filterDesc.inFloatValue(0);
        m1.shiftRowMin(f0,aCols,aUpdate);
        break;

      case kScaleMin:
        m1.ScaleMin(aCols,aUpdate);
        break;

      case kLog10:
        m1.log10(aCols,aUpdate);
        break;

      case kExclude:
        float minFold = filterDesc.inFloatValue(0);
        float minDiff = filterDesc.inFloatValue(1);
        float numLow  = filterDesc.inFloatValue(2);
        float numHigh = filterDesc.inFloatValue(3);
        // excludeRows takes the counts before fold and difference, unlike the stored order.
        CGroup rowGroup = m1.excludeRows(numLow, numHigh, minFold, minDiff,
                                         aCols, aUpdate);
        // Stores the size of the returned row group, which outIntValue later reads back as an
        // Integer.
        filterDesc.fOutParams.add(new Integer(rowGroup.getNumItems()));
        break;

      case kBmsFreq:
        // Reuses minFold, minDiff and rowGroup declared in the Exclude case, since a switch shares
        // one scope across its cases.
        minFold = filterDesc.inFloatValue(0);
        minDiff = filterDesc.inFloatValue(1);
        float num        = filterDesc.inFloatValue(2);
        rowGroup = m1.bmsExcludeRows(num, minFold, minDiff, aCols, aUpdate);
        filterDesc.fOutParams.add(new Integer(rowGroup.getNumItems()));
        break;

      default:
          throw new IllegalArgumentException(
                      Integer.toString(filterDesc.getWhichFilter()) +
                      " is an unknown filter!");
    }

    return aDataset;
  }



  /**
   * Produces a dataset separate from aDataset: Panel clones it restricted to the stored group,
   * Ratio builds a ratio dataset, and other kinds clone it and then filter the clone in place.
   */
  public CDataset applyFilter(int aInd, CDataset aDataset)
  {
    CDataset  newDataset = null;
    CFilterDesc filterDesc = (CFilterDesc) fFilterDescs.get(aInd);
    int whichFilter = filterDesc.getWhichFilter();

    // ! This stuff needs to be cleaned up!

	  if(whichFilter == kPanel)
	  {
		  CGroup thePanels =  filterDesc.getInGroup(0);
		  newDataset = aDataset.deepClone(thePanels);
	  }

    else if (whichFilter == kRatio)
    {
      // A Ratio descriptor needs an Integer count, an IFeatureSelectorAlg and a CGroup at indexes
      // 0 to 2, which only the List overload of addFilter can supply.
      int numFeatures = filterDesc.inIntValue(0);
      IFeatureSelectorAlg fsAlg =  (IFeatureSelectorAlg) filterDesc.inValue(1);
      CGroup theRows =  (CGroup) filterDesc.inValue(2);

      CDataset.CRatioReturn ret =
            CDataset.createRatioDataset(aDataset, numFeatures, fsAlg);

      newDataset = ret.fDataset;
      // The selected indexes become this descriptor's output.
      filterDesc.fOutParams.add(ret.fInds);
    }
    else if (whichFilter == kRank)
    {
      int numFeatures = filterDesc.inIntValue(0);
      IFeatureSelectorAlg fsAlg =  (IFeatureSelectorAlg) filterDesc.inValue(1);
    }
    else
    {
      // Cloning first keeps the caller's dataset unchanged.
      newDataset = aDataset.deepClone();
      applyFilterInPlace(aInd, newDataset, true);
    }
    return newDataset;
  }






  // Applies the filters in order; the first one works on a copy of the dataset
  public CDataset applyFilters( CDataset aDataset)
  {
    CDataset newDataset = null;
    CFilterDesc filterDesc = null;

    if(size()>0)
    {
      filterDesc = (CFilterDesc) fFilterDescs.get(0);

// ! Print to a window, file, ...
      String filterStr = filterDesc.getFilterStr();
      CMJAUtil.debugPrintln("Applying: " + filterStr);
      newDataset = applyFilter(0, aDataset);
    }

    for(int i=1;i<size();i++)
    {
      filterDesc = (CFilterDesc) fFilterDescs.get(i);

// ! Print to a window, file, ...
      String filterStr = filterDesc.getFilterStr();
      CMJAUtil.debugPrintln("Applying: " + filterStr);
      int whichFilter = filterDesc.getWhichFilter();
      // Panel and Ratio filters must go through applyFilter because applyFilterInPlace throws for them.
      if(whichFilter == kPanel || whichFilter == kRatio)
        newDataset = applyFilter(i, newDataset);
      else
       newDataset = applyFilterInPlace(i, newDataset, true);
    }

    return newDataset;
  }






  public float[] applyFilters( float dataVec[])
  {
    CFilterDesc filterDesc = null;

    for(int i=1;i<size();i++)
    {
      filterDesc = (CFilterDesc) fFilterDescs.get(i);

// ! Print to a window, file, ...
      String filterStr = filterDesc.getFilterStr();
      CMJAUtil.debugPrintln("Applying: " + filterStr);
    }

    return dataVec;
  }




  public void  Dump()
  {
    ;
  }








   /**
    * Serializable so a descriptor can be written along with its values.
    */
   static class CFilterDesc implements Serializable
   {
     /**
      * Built as the name followed by each parameter string, joined with "_".
      */
     String fFilterStr;
     List fInParams;
     /**
      * Starts empty per descriptor and grows as the apply methods append results.
      */
     List fOutParams = CMJAUtil.createList(4);
     int  fWhichFilter;


     public CFilterDesc(int whichFilter, String aParamStrs[],
                        List  aParams)
     {
       StringBuffer  itemBuf = new StringBuffer(128);
       itemBuf.setLength(0);
       itemBuf.append(fFilterNames[whichFilter]);

       if(aParamStrs!=null)
       {
         for(int i=0;i<aParamStrs.length;i++)
         {
            itemBuf.append("_");
            itemBuf.append(aParamStrs[i]);
         }
       }

       fWhichFilter = whichFilter;
       fFilterStr = itemBuf.toString();
       fInParams = aParams;
     }


     public CFilterDesc(String s){
       StringTokenizer st1 = new StringTokenizer(s,"_");
       st1.nextToken(); //The name of the filter
     }



     public int getWhichFilter()
     {return fWhichFilter;}

     /**
      * Indexing by fWhichFilter means a kind outside 0 to 12 throws
      * ArrayIndexOutOfBoundsException.
      */
     public String getFilterName()
     {return fFilterNames[fWhichFilter];}


     public String getFilterAbbr()
     {return fFilterAbbrs[fWhichFilter];}


     public String getFilterStr()
     {	return fFilterStr;}


    public List  getParams()
    {return fInParams;}



    public Object getOutParam(int i)
    {
      return fOutParams.get(i);
    }

    public Object inValue(int i)
    {
      return fInParams.get(i);
    }

    /**
     * Throws ClassCastException if the stored value is not an Integer, for example when called on
     * a Threshold filter's Float values.
     */
    public int inIntValue(int i)
    {
      return ((Integer) fInParams.get(i)).intValue();
    }

    public float inFloatValue(int i)
    {
      return ((Float) fInParams.get(i)).floatValue();
    }

    public CGroup getInGroup(int i)
    {
      return (CGroup) fInParams.get(i);
    }

    public int outIntValue(int i)
    {
      return ((Integer) fOutParams.get(i)).intValue();
    }

    public float outFloatValue(int i)
    {
      return ((Float) fOutParams.get(i)).floatValue();
    }

   }






}
