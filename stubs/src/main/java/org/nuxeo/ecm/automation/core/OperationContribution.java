// Stand-in for the Nuxeo host: an <operation class="..."/> contribution.
package org.nuxeo.ecm.automation.core;

import org.nuxeo.common.xmap.annotation.XNode;
import org.nuxeo.common.xmap.annotation.XObject;

@XObject("operation")
public class OperationContribution {

    @XNode("@class")
    Class<?> type;
}
