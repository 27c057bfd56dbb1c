package com.torranex.genecluster;

import java.io.File;

import javax.swing.table.AbstractTableModel;

/**
 * Writes one table as a job, in the format CBatchTableWriter uses for each table.
 */
class CTableWriter extends CBatchTableWriter {

	CTableWriter(String aHdr, AbstractTableModel aTm, File aFile) {
		// The header may be null, as it is from the path constructor.
		super(new AbstractTableModel[] {aTm}, aFile, new String[] {aHdr});
	}

	CTableWriter(AbstractTableModel aTm, String aPath) {
		this(null, aTm, new File(aPath));
	}
}
