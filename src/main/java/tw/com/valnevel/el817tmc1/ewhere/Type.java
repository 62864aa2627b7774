/*
 * Kinds of record; NoType means no group element set a kind.
 */
package tw.com.valnevel.el817tmc1.ewhere;

enum Type{
	NoType, QuickSpot, Tour, Collection, Dispatch, BusinessTrip,
}
