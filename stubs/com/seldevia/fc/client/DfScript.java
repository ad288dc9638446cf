/*
 * Stand-in for the repository's DQL script tool: runs the statements of a
 * script file on a session, one after the other. A statement ends with a ';'
 * at the end of a line; lines starting with "--" are comments. ${script.dir}
 * in a statement stands for the script's folder.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DfScript {

	public static int run(IDfSession theSession, String thePath) throws DfException {
		File theFile = new File(thePath);
		int theCount = 0;
		try {
			BufferedReader theReader = new BufferedReader(new FileReader(theFile));
			try {
				StringBuffer theStatement = new StringBuffer();
				String theLine;
				while ((theLine = theReader.readLine()) != null) {
					if (theLine.trim().startsWith("--")) {
						continue;
					}
					theStatement.append(theLine).append('\n');
					if (theLine.trim().endsWith(";")) {
						IDfQuery theQuery = new DfQuery();
						theQuery.setDQL(theStatement.toString().replace("${script.dir}",
								theFile.getAbsoluteFile().getParent()));
						theQuery.execute(theSession, IDfQuery.DF_EXEC_QUERY).close();
						theStatement.setLength(0);
						theCount++;
					}
				}
			} finally {
				theReader.close();
			}
		} catch (IOException e) {
			throw new DfException(e);
		}
		return theCount;
	}
}
