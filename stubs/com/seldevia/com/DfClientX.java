/* Stand-in for the client's factory: the local client, login info and operations. */
package com.seldevia.com;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.operations.DfCancelCheckoutOperation;
import com.seldevia.operations.DfCheckinOperation;
import com.seldevia.operations.DfDeleteOperation;
import com.seldevia.operations.DfExportOperation;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfExportOperation;

public class DfClientX implements IDfClientX {

	public DfClientX() {
	}

	public IDfExportOperation getExportOperation() throws DfException {
		return new DfExportOperation();
	}

	public IDfClient getLocalClient() throws DfException {
		return DfClient.getLocalClient();
	}

	public IDfLoginInfo getLoginInfo() throws DfException {
		return new DfLoginInfo();
	}

	public IDfCheckinOperation getCheckinOperation() throws DfException {
		return new DfCheckinOperation();
	}

	public IDfCancelCheckoutOperation getCancelCheckoutOperation() throws DfException {
		return new DfCancelCheckoutOperation();
	}

	public IDfDeleteOperation getDeleteOperation() throws DfException {
		return new DfDeleteOperation();
	}
}
