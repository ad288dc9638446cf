/* Stand-in for the client's factory interface. */
package com.seldevia.com;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfExportOperation;

public interface IDfClientX {
	IDfExportOperation getExportOperation() throws DfException;
	IDfClient getLocalClient() throws DfException;
	IDfLoginInfo getLoginInfo() throws DfException;
	IDfCheckinOperation getCheckinOperation() throws DfException;
	IDfCancelCheckoutOperation getCancelCheckoutOperation() throws DfException;
	IDfDeleteOperation getDeleteOperation() throws DfException;
}
