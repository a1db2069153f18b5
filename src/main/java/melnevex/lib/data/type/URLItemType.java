/*
 * Declares four named constants with no fields or methods, distinguished only by name and ordinal.
 */
package melnevex.lib.data.type;

public enum URLItemType {
	Book,
	Magazine,
	MagazineIssue,
	IssuesOfMagazine
}
