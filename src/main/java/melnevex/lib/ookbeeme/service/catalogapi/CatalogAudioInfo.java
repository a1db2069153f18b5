/*
 * Adds no members; gives the "audio" section of CatalogInfo its own type with every CatalogInfo
 * field.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

public class CatalogAudioInfo extends CatalogInfo {
}
