// Stand-in for the Nuxeo host: the navigation state of the conversation.
package org.nuxeo.ecm.platform.ui.web.api;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("navigationContext")
@Scope(ScopeType.CONVERSATION)
public class NavigationContext {
}
