/*
 * Declares a contract for checking, resolving and finding the route of a request, the first two
 * given a head member.
 */
package app.dispatch;

import route.Resolution;

public interface Dispatcher {
	boolean canDispatch(final request.Request request, final Member headMember) ;
	Resolution resolve(final request.Request request, final Member headMember) ;
	route.Route getRoute(final request.Request request) ;
}
