/*
 * Empty class with no fields or methods.
 */
package melnevex.lib.download;

public class DownloadPlaceholder
{
}
