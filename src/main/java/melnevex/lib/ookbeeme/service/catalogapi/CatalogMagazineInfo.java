/*
 * Adds no members; gives the "magazines" section of CatalogInfo its own type with every
 * CatalogInfo field.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

public class CatalogMagazineInfo extends CatalogInfo {

}
