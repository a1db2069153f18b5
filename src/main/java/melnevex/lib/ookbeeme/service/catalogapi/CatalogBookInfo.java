/*
 * Adds no members; gives the "books" section of CatalogInfo its own type with every CatalogInfo
 * field.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

public class CatalogBookInfo extends CatalogInfo {
}
